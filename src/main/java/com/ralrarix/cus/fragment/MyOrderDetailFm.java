/*
 * Shows one order's details and lets the user delete it. setData(Object...) stores the order id
 * and the list page the detail was opened from, and setData() then posts that id to the
 * "orderDetail" URL. On success, adaptationData fills the text views and the product list, and the
 * response handler sizes that list to fit its rows. The delete button asks for confirmation before
 * deleteOrder posts to "orderDelete"; a successful delete reloads the stored list page and pops
 * this screen off the back stack. Each network callback here returns early once the fragment is
 * detached, and otherwise hides the progress dialog that was shown when its request began.
 */
package com.ralrarix.cus.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.melvetix.view.InterceptTouchScrollview;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.adapter.OrderShowAdapter;
import com.ralrarix.cus.model.OrderDetailModel;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.parser.OrderDetailParser;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * pour :订单详情
 */

public class MyOrderDetailFm extends BaseFragment implements View.OnClickListener {
    private TextView orderNumber;
    private TextView receivingCode;
    private TextView orderTime;
    private TextView distributionTime;
    private TextView distributionMode;
    private TextView payMode;
    private TextView remarksInfo;
    private TextView receivingName;
    private TextView remarksPhoneNumber;
    private TextView deliveryAddress;
    private TextView productTotal;
    private TextView distributionState;
    private RecyclerView productRecyclerView;
    private RecyclerView stateRecyclerView;
    private OrderShowAdapter adapter;
    private InterceptTouchScrollview detailScrollview;
    private Button collection;
    /**
     * Set by setData(Object...) and read by both the initial load and the delete confirmation.
     */
    private String orderID;
    /**
     * The order list the detail was opened from (params[1]), reloaded after a delete.
     */
    private MyOrderItem myOrderItem;

    @Override
    protected void initView(View view) {
        stateRecyclerView = (RecyclerView) view.findViewById(R.id.order_detail_recyclerView);
        detailScrollview = (InterceptTouchScrollview) view.findViewById(R.id.scrollview);
        orderNumber = (TextView) view.findViewById(R.id.order_number);
        receivingCode = (TextView) view.findViewById(R.id.receiving_code);
        orderTime = (TextView) view.findViewById(R.id.order_time);
        distributionTime = (TextView) view.findViewById(R.id.distribution_time);
        distributionMode = (TextView) view.findViewById(R.id.distribution_mode);
        payMode = (TextView) view.findViewById(R.id.pay_mode);
        remarksInfo = (TextView) view.findViewById(R.id.remarks_info);
        receivingName = (TextView) view.findViewById(R.id.receiving_name);
        remarksPhoneNumber = (TextView) view.findViewById(R.id.remarks_phone_number);
        deliveryAddress = (TextView) view.findViewById(R.id.delivery_address);
        productRecyclerView = (RecyclerView) view.findViewById(R.id.product_rv);
        productTotal = (TextView) view.findViewById(R.id.product_total_tv);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.common_menu_tv).setOnClickListener(this);
        view.findViewById(R.id.delete_order).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // Uses the id stored by setData(Object...). If that was not called first, orderID is still
        // null and the null id goes into the request parameters.
        loadOrderDetaiData(orderID);
    }

    /**
     * params[0] must be the order id as a String and params[1] the MyOrderItem. Missing params
     * throw ArrayIndexOutOfBoundsException, and any other type throws ClassCastException.
     */
    @Override
    public void setData(Object... params) {
        super.setData(params);
        orderID = (String) params[0];
        myOrderItem = (MyOrderItem) params[1];
    }

    @Override
    protected int initLayoutId() {
        return R.layout.my_order_detail;
    }

    /**
     * 数据适配
     *
     * @param orderModel
     */
    private void adaptationData(OrderDetailModel orderModel) {
        // The order must carry an address, because three of the lines below dereference
        // getAddress() without a check.
        orderNumber.setText(orderModel.getNumber());
        receivingCode.setText(orderModel.getTakenCode());
        orderTime.setText(orderModel.getCreateDate());
        remarksInfo.setText(orderModel.getRemark());
        receivingName.setText(orderModel.getAddress().getContactPerson());
        remarksPhoneNumber.setText(orderModel.getAddress().getContactPhone());
        deliveryAddress.setText(orderModel.getAddress().getDetailAddress());
        ArrayList<ProductModel> productModels = orderModel.getProducts();
        // A new adapter is built on each load, so a reload shows only the latest product list and
        // none of the earlier rows.
        adapter = new OrderShowAdapter(productModels);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        productRecyclerView.setAdapter(adapter);
        // "0.00" always prints two decimals and keeps a zero integer part: 12.3 shows as ￥12.30,
        // and 0.5 shows as ￥0.50.
        DecimalFormat df = new DecimalFormat("0.00");
        productTotal.setText("￥" + df.format(Double.valueOf(orderModel.getTotalAmount())));
        productTotal.setTextColor(Color.RED);
    }

    public void loadOrderDetaiData(final String id) {
        // This dialog is hidden by whichever callback runs. It stays up only if the fragment has
        // been detached by then.
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "orderDetail");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers the answer on the main thread even after the user has left the
                // screen. Calling getString or touching views on a detached fragment would throw,
                // so late answers are dropped.
                if (getActivity() == null || !MyOrderDetailFm.this.isAdded()) {
                    return;
                }
                cancelProgressDialog();
                // OrderDetailParser wraps the answer in a BaseModel whose result is an
                // OrderDetailModel.
                BaseModel baseModel = OrderDetailParser.parser(response);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    // A success code with no result leaves the views as they were laid out, and no
                    // toast is shown.
                    if (baseModel.getResult() != null) {
                        OrderDetailModel orderDetailModel = (OrderDetailModel) baseModel.getResult();
                        adaptationData(orderDetailModel);
                        // Gives the list a fixed height of 67dp per product. For example, 3
                        // products at a density where dip2px turns 67 into 134 give 402 px, so
                        // every row is laid out in full instead of being scrolled inside the list.
                        int size = orderDetailModel.getProducts().size() * CommonUtil.dip2px(mainGroup, 67);

                        ViewGroup.LayoutParams layoutParams = productRecyclerView.getLayoutParams();
                        // This changes the existing params object in place, and the new height
                        // takes effect on the next layout pass.
                        layoutParams.height = size;
                    }
                } else {
                    // Prefers the server's own message and falls back to the generic server error
                    // text when that message is empty.
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !MyOrderDetailFm.this.isAdded()) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.orderDetail(mainGroup, id);
            }
        };
        // The first attempt waits 30 s. Volley then retries once, and with a backoff multiplier of
        // 1 the retry's timeout doubles to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // The request goes on the application-wide queue, and both listeners run on the main
        // thread.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Uses the same progress, guard and retry pattern as the detail load, but posts to the
     * "orderDelete" URL.
     */
    public void deleteOrder(final String id) {
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "orderDelete");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null || !MyOrderDetailFm.this.isAdded()) {
                    return;
                }
                cancelProgressDialog();
                // Only the code and message are needed here, so the plain BaseParser is used.
                BaseModel baseModel = BaseParser.parser(response);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    // The list the detail was opened from is reloaded from page 1.
                    myOrderItem.onRefresh();
                    ToastUtil.showToast(mainGroup, getString(R.string.done));
                    // Removes this screen at once, so the user lands back on the list that was
                    // just told to refresh.
                    getFragmentManager().popBackStackImmediate();
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !MyOrderDetailFm.this.isAdded()) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.orderDetail(mainGroup, id);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        // The chat button and the delete button share this listener.
        switch (v.getId()) {
            case R.id.common_menu_tv:
                // Opens the chat screen whose intent is built by the Meiqia SDK's MQIntentBuilder.
                Intent intent = new MQIntentBuilder(mainGroup).build();
                startActivity(intent);
                break;
            case R.id.delete_order:
                // Only the positive button sends the delete; the negative button just closes the
                // dialog.
                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(mainGroup).setTitle(R.string.title_tip).setMessage(R.string.shop_delete_order).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOrder(orderID);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }
}
