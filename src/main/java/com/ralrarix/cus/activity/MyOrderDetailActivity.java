/*
 * Shows one order's details. setData reads the ORDER_ID extra and posts it to the orderDetail
 * endpoint through the app-wide Volley queue. On a success code, the parsed OrderDetailModel fills
 * the text views and the product list. The id kept in orderID is shared with the delete flow: the
 * delete button starts it only after the user confirms in a dialog, and the screen closes once the
 * server reports success. Both requests show a progress dialog first, and both their response and
 * error callbacks dismiss it before doing anything else.
 */
package com.ralrarix.cus.activity;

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
import com.melvetix.activity.BaseFragmentActivity;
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
 * 我的订单详情
 */
public class MyOrderDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RecyclerView stateRecyclerView;
    private InterceptTouchScrollview detailScrollview;

    private Button collection;
    /**
     * Set once in setData from the intent and read again by the delete confirmation, so a delete
     * targets the order this screen loaded.
     */
    private String orderID;
    /**
     * Rebuilt on every successful load around the product list of the new OrderDetailModel.
     */
    private OrderShowAdapter adapter;
    private TextView orderNumber;//订单编号
    private TextView receivingCode;//提货码
    private TextView orderTime;//下单时间
    private TextView distributionTime;//配送时间
    private TextView distributionMode;//配送方式
    private TextView distributionState;
    private TextView payMode;//付款方式
    private TextView remarksInfo;//备注信息
    private TextView receivingName;//配送姓名
    private TextView remarksPhoneNumber;//手机号码
    private TextView deliveryAddress;//配送地址

    private RecyclerView productRecyclerView;
    private TextView productTotal;


    @Override
    protected int initLayoutId() {
        return R.layout.my_order_detail;
    }

    /**
     * adaptationData writes to these views when a response arrives, so they have to be bound
     * before any load finishes.
     */
    @Override
    protected void initView() {
        stateRecyclerView = (RecyclerView) findViewById(R.id.order_detail_recyclerView);
        detailScrollview = (InterceptTouchScrollview) findViewById(R.id.scrollview);
        orderNumber = (TextView) findViewById(R.id.order_number);
        receivingCode = (TextView) findViewById(R.id.receiving_code);
        orderTime = (TextView) findViewById(R.id.order_time);
        distributionTime = (TextView) findViewById(R.id.distribution_time);
        distributionMode = (TextView) findViewById(R.id.distribution_mode);
        payMode = (TextView) findViewById(R.id.pay_mode);
        remarksInfo = (TextView) findViewById(R.id.remarks_info);
        receivingName = (TextView) findViewById(R.id.receiving_name);
        remarksPhoneNumber = (TextView) findViewById(R.id.remarks_phone_number);
        deliveryAddress = (TextView) findViewById(R.id.delivery_address);

        productRecyclerView = (RecyclerView) findViewById(R.id.product_rv);
        productTotal = (TextView) findViewById(R.id.product_total_tv);
    }

    /**
     * All three clicks go to onClick, which tells them apart by view id.
     */
    @Override
    protected void initEvent() {
        findViewById(R.id.common_back).setOnClickListener(this);
        findViewById(R.id.common_menu_tv).setOnClickListener(this);
        findViewById(R.id.delete_order).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // getStringExtra gives null when the extra is missing, and that null is then passed on as
        // the order id in the request parameters.
        orderID = getIntent().getStringExtra("ORDER_ID");
        loadOrderDetaiData(orderID);
    }

    //获取数据后适配数据
    private void adaptationData(OrderDetailModel orderDetailModel) {
        // getAddress() is dereferenced three times below, so a model without an address throws
        // before the product list is set up.
        orderNumber.setText(orderDetailModel.getNumber());
        receivingCode.setText(orderDetailModel.getTakenCode());
        orderTime.setText(orderDetailModel.getCreateDate());
        remarksInfo.setText(orderDetailModel.getRemark());
        receivingName.setText(orderDetailModel.getAddress().getContactPerson());
        remarksPhoneNumber.setText(orderDetailModel.getAddress().getContactPhone());
        deliveryAddress.setText(orderDetailModel.getAddress().getDetailAddress());

        ArrayList<ProductModel> list = orderDetailModel.getProducts();
        adapter = new OrderShowAdapter(list);
        // A new layout manager is attached on every load, together with the new adapter.
        productRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        productRecyclerView.setAdapter(adapter);

        // "0.00" always prints two decimals and a leading zero, so 12.5 shows as "12.50" and 0.5
        // shows as "0.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The amount string goes through Double.valueOf, so a non-numeric value throws
        // NumberFormatException instead of showing a price.
        productTotal.setText("￥" + decimalFormat.format(Double.valueOf(orderDetailModel.getTotalAmount())));
        productTotal.setTextColor(Color.RED);
    }


    /**
     * orderId is the order id passed in from setData.
     */
    public void loadOrderDetaiData(final String orderId) {
        // The dialog stays up until one of the two callbacks below dismisses it.
        showProgressDialog(getString(R.string.loading));
        // The endpoint is looked up by its key "orderDetail" in the URL configuration rather than
        // hard-coded.
        URLData urlData = UrlConfigManager.findURL(this, "orderDetail");

        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                BaseModel<OrderDetailModel> baseModel = OrderDetailParser.parser(s);
                // A success code with a null result only dismisses the dialog, leaving the views
                // as they were.
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    if (baseModel.getResult() != null) {
                        OrderDetailModel orderDetailModel = baseModel.getResult();
                        adaptationData(orderDetailModel);

                        //配置列表高度
                        int height = CommonUtil.dip2px(MyOrderDetailActivity.this, 67) * orderDetailModel.getProducts().size();
                        // The list gets a fixed height of 67dp per product, converted to pixels;
                        // for example, three products give dip2px(67) × 3. This runs after
                        // adaptationData, so the adapter already holds the same list whose size is
                        // used here.
                        ViewGroup.LayoutParams layoutParams = productRecyclerView.getLayoutParams();
                        layoutParams.height = height;
                    }

                } else {
                    // The server's message is shown when it has one; otherwise the generic
                    // server_error text is used.
                    ToastUtil.showToast(MyOrderDetailActivity.this, (StringUtil.isEmpty(baseModel.getMessage())) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                // Network and HTTP failures land here, not in onResponse, so the user only sees
                // the generic error text.
                volleyError.printStackTrace();
                ToastUtil.showToast(MyOrderDetailActivity.this, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, using the orderId captured
                // by this method.
                return UrlUtil.orderDetail(MyOrderDetailActivity.this, orderId);
            }
        };
        // A 30000 ms timeout with one retry; the backoff multiplier of 1 gives the retry the same
        // 30000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // Volley delivers both callbacks on the main thread, which lets them touch views and show
        // toasts directly.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 删除订单
     */
    public void deleteOrder(final String orderID) {
        // Called only from the confirmation dialog's positive button, with the id loaded in
        // setData.
        showProgressDialog(getString(R.string.loading));
        URLData urlData = UrlConfigManager.findURL(this, "orderDelete");

        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                // Only the code and message are read here, so the generic BaseParser is enough and
                // no result model is needed.
                BaseModel baseModel = BaseParser.parser(s);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    ToastUtil.showToast(MyOrderDetailActivity.this, getString(R.string.done));
                    // Closing the activity on success keeps the user from staying on a screen for
                    // an order that no longer exists.
                    finish();
                } else {
                    ToastUtil.showToast(MyOrderDetailActivity.this, (StringUtil.isEmpty(baseModel.getMessage())) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                volleyError.printStackTrace();
                ToastUtil.showToast(MyOrderDetailActivity.this, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.orderDetail(MyOrderDetailActivity.this, orderID);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }


    @Override
    public void onClick(View v) {
        // Only the three ids registered in initEvent reach this switch; any other view id falls
        // through without action.
        switch (v.getId()) {
            case R.id.common_back:
                finish();
                break;
            case R.id.common_menu_tv:
                // The intent comes entirely from MQIntentBuilder with its defaults; no order data
                // is added to it.
                MQIntentBuilder builder = new MQIntentBuilder(this);
                Intent intent = builder.build();
                startActivity(intent);
                break;
            case R.id.delete_order:
                // The dialog has only a positive button, so dismissing it in any other way leaves
                // the order untouched.
                new AlertDialogWrapper.Builder(this)
                        .setTitle(R.string.title_tip)
                        .setMessage(R.string.shop_delete_order)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteOrder(orderID);
                            }
                        })
                        .show();
                break;
        }
    }
}
