/*
 * Loads one order tab as a paged list, with one fragment per tab index. loadData posts the page
 * number and tab index to the "OrderList" URL and hands each answer to MyOrderAdapter with its
 * page number. The pagination flag in the answer either advances pageNum for the next
 * scroll-triggered load or sets hasMore to false. Pull-to-refresh, reLoadData and a successful
 * cancelPay all restart from page 1, and requestNo lets only the newest list request's answer
 * reach the adapter. orderDetail fetches one order and opens OrderPreActivity with its id, address
 * and products.
 */
package com.ralrarix.cus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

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
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.activity.OrderPreActivity;
import com.ralrarix.cus.adapter.MyOrderAdapter;
import com.ralrarix.cus.model.OrderDetailModel;
import com.ralrarix.cus.model.OrderModel;
import com.ralrarix.cus.parser.OrderDetailParser;
import com.ralrarix.cus.parser.OrderParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * pour : 我的订单子页面
 */

public class MyOrderItem extends BaseFragment implements OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private SuperRecyclerView recyclerView;
    private MyOrderAdapter adapter;
    /**
     * The adapter is given this same list object.
     */
    private ArrayList<OrderModel> orderModels = new ArrayList<OrderModel>();
    /**
     * The next page to ask for. It starts at 1 and moves on only when an answer says more pages
     * exist.
     */
    private int pageNum = 1;
    /**
     * Once false, scrolling to the end asks for nothing until a refresh or reload sets it back to
     * true.
     */
    private boolean hasMore = true;
    private int position;
    /**
     * Number of the latest list request; only its answer is shown.
     */
    private int requestNo;

    /**
     * The tab index is also kept in the arguments, so a page that the framework recreates through
     * the no-arg constructor gets it back in initView.
     */
    public static Fragment newInstance(int position) {
        MyOrderItem fragment = new MyOrderItem();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        fragment.setArguments(arguments);
        fragment.position = position;
        fragment.pageNum = 1;
        fragment.hasMore = true;
        return fragment;
    }

    @Override
    protected void initView(View view) {
        // getArguments() is null unless the fragment came from newInstance, so it must be created
        // that way.
        position = getArguments().getInt("position");
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.super_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        // Passing this fragment gives the adapter a way to reach the fragment's public calls.
        adapter = new MyOrderAdapter(mainGroup, this, orderModels);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View view) {
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
    }

    @Override
    public void onDestroyView() {
        // Taking the adapter off recycles every row, which stops the rows' countdowns.
        recyclerView.getRecyclerView().setAdapter(null);
        super.onDestroyView();
    }

    @Override
    protected void setData() {
        loadData(position);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.super_recyclerview_layout;
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The footer spinner is hidden at once, whether or not a next page is then requested.
        recyclerView.hideMoreProgress();
        if (hasMore) {
            loadData(position);
        }
    }

    @Override
    public void onRefresh() {
        // MyOrderDetailFm also calls this after a delete, to reload the list from page 1.
        pageNum = 1;
        hasMore = true;
        loadData(position);
    }

    /**
     * tabPosition is used for this request only. The position field stays as it was and is used for
     * later pages.
     */
    public void reLoadData(int tabPosition) {
        pageNum = 1;
        hasMore = true;
        loadData(tabPosition);
    }

    public void loadData(final int position) {
        // A request made after this one (a later page, a refresh or a reload) supersedes it, so a
        // page asked for twice is added once.
        final int no = ++requestNo;
        URLData urlData = UrlConfigManager.findURL(mainGroup, "OrderList");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops answers for a detached fragment and answers that have been superseded. For
                // example, page 2 goes out as request 3, and a pull-to-refresh then sends request
                // 4; when request 3's answer arrives, requestNo is 4, so the answer is ignored.
                if (getActivity() == null || !MyOrderItem.this.isAdded() || no != requestNo) {
                    return;
                }
                BaseModel baseModel = OrderParser.parser(response);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    ArrayList<OrderModel> orderModel = (ArrayList<OrderModel>) baseModel.getResult();
                    // pageNum still holds the page this answer was for, because it is advanced
                    // only after this call. For example, page 1 with more pages to come gives
                    // refresh(list, 1) and then pageNum becomes 2.
                    adapter.refresh(orderModel, pageNum);
                    if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                        pageNum++;
                    } else {
                        // A missing pagination block counts as the last page, and pageNum is left
                        // where it was.
                        hasMore = false;
                    }
                } else {
                    cancelProgressDialog();
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !MyOrderItem.this.isAdded() || no != requestNo) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it sends the request, so pageNum is read at that
                // moment. position here is the method's parameter, which hides the field of the
                // same name.
                return UrlUtil.getOrderList(mainGroup, "" + pageNum, "" + position);

            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    public void cancelPay(final String orderId) {
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "OrderCancel");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null || !MyOrderItem.this.isAdded()) {
                    return;
                }
                cancelProgressDialog();
                BaseModel baseModel = BaseParser.parser(response);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    // Reloads the current tab from page 1, so the cancelled order shows its new
                    // state.
                    reLoadData(position);
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !MyOrderItem.this.isAdded()) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.cancelOrder(mainGroup, orderId, "");
            }
        };
        // As elsewhere, one retry is made after a 30 s timeout, and the retry waits 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 订单 再来一单
     *
     * @param orderId
     */
    public void orderDetail(final String orderId) {
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "orderDetail");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null || !MyOrderItem.this.isAdded()) {
                    return;
                }
                cancelProgressDialog();
                BaseModel baseModel = OrderDetailParser.parser(response);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    // The answer is cast without a null check, and its id, address and product
                    // list go to the next screen as extras.
                    OrderDetailModel model= (OrderDetailModel) baseModel.getResult();
                    Intent intent = new Intent(mainGroup, OrderPreActivity.class);
                    intent.putExtra("OrderId", model.getId());
                    intent.putExtra("AddressModel",model.getAddress());
                    intent.putExtra("OrderPreProductList",model.getProducts());
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !MyOrderItem.this.isAdded()) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.orderDetail(mainGroup, orderId);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }
}
