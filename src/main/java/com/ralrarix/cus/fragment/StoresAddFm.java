/*
 * Lists stores from the StoreSearch endpoint in a paged, pull-to-refresh list under the saved
 * customer address. createStore posts a store id to StoreCreate and, on success, marks that row as
 * collected. onRefresh resets paging and calls loadData, and onMoreAsked asks for the next page
 * while hasMore is set. pageNum, hasMore and dataList are shared between these calls and the
 * Volley callbacks, and replies that arrive after the fragment is detached are dropped.
 */
package com.ralrarix.cus.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.AppFragmentManager;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.adapter.AddStoreAdapter;
import com.ralrarix.cus.model.StoreModel;
import com.ralrarix.cus.parser.StoreParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 添加店铺
 */
public class StoresAddFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private TextView addressShow;// 地址
    private SuperRecyclerView recyclerView;// 列表
    private AddStoreAdapter adapter;
    /**
     * Next page to request; advanced only when a reply reports more pages and reset to 1 by
     * onRefresh.
     */
    private int pageNum = 1; // 默认第一页
    /**
     * Cleared when a reply has no pagination or reports no more, after which onMoreAsked stops
     * loading.
     */
    private boolean hasMore = true;// 默认有更多页面
    /**
     * Replaced on page 1 and appended to on later pages; it is handed to the adapter again after
     * every change.
     */
    private ArrayList<StoreModel> dataList = new ArrayList<>();

    @Override
    protected int initLayoutId() {
        return R.layout.add_shops;
    }

    @Override
    protected void initView(View parent) {
        setTitle(parent.findViewById(R.id.title_tv), getString(R.string.add_store));
        addressShow = (TextView) parent.findViewById(R.id.address_tv);
        recyclerView = (SuperRecyclerView) parent.findViewById(R.id.add_shops);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        adapter = new AddStoreAdapter(mainGroup, this, dataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View parent) {
        parent.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        parent.findViewById(R.id.address_item_layout).setOnClickListener(this);
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        // Shows the stored address, or an empty string when none is saved; it is shown once here
        // and not sent with the search.
        addressShow.setText(AppUtil.getParam("customer_u_location_address", ""));
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_item_layout:
                // 选择地址
                break;
        }
    }

    /**
     * 获取相关的商铺
     */
    public void loadData() {
        cancelProgressDialog();
        URLData urlData = UrlConfigManager.findURL(mainGroup, "StoreSearch");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null || !isAdded())
                    // getActivity()=null:是因为fragment没有依附于activity中
                    // 或者使用了remove、replace移除并销毁了
                    // !isAdded():Fragment已经onDestroy或者没有被add到Activity中时
                    return;

                cancelProgressDialog();
                BaseModel model = StoreParser.addStoreParser(s);
                // On an error code the server's message is toasted, or server_error when it is
                // empty, and the list and paging stay as they were.
                if (model.getCode() == BaseParser.SUCCESS_CODE) {
                    if (model.getResult() != null) {
                        // Page 1 replaces dataList and later pages add to it; createStore's
                        // position indexes into this list.
                        if (pageNum > 1)
                            dataList.addAll((ArrayList<StoreModel>) model.getResult());
                        else
                            dataList = (ArrayList<StoreModel>) model.getResult();
                        adapter.refresh(dataList);
                        // Missing pagination counts as the last page, e.g. page 3 with no
                        // pagination sets hasMore false, so onMoreAsked stops until onRefresh.
                        if (model.getPagination() != null && model.getPagination().isHasMore())
                            pageNum++;
                        else
                            hasMore = false;
                    }
                } else
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dropped once the fragment has left its activity, as the reply is.
                if (getActivity() == null || !isAdded())
                    return;
                cancelProgressDialog();
                volleyError.printStackTrace();
                // The error also shows a toast, unlike the search reply handling, which only
                // toasts on an error code.
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read when Volley builds the body; only the page number changes between requests,
                // sent as a string such as "2".
                return UrlUtil.getStoreSearchList(mainGroup, pageNum + "");
            }
        };
        // Timeout of 30000 ms with one retry; the multiplier of 1 makes the retry wait 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * 开通商铺
     */
    public void createStore(String storeId, final int position) {
        // position must still be a valid index into dataList when the reply arrives, because the
        // success path updates dataList.get(position).
        cancelProgressDialog();
        URLData urlData = UrlConfigManager.findURL(mainGroup, "StoreCreate");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null || !isAdded())
                    // getActivity()=null:是因为fragment没有依附于activity中
                    // 或者使用了remove、replace移除并销毁了
                    // !isAdded():Fragment已经onDestroy或者没有被add到Activity中时
                    return;

                cancelProgressDialog();
                // Only the code and message are used, so the generic parser is enough here.
                BaseModel model = BaseParser.parser(s);
                if (model.getCode() == BaseParser.SUCCESS_CODE) {
                    ToastUtil.showToast(mainGroup, getString(R.string.collectioned));
                    // The row's model is changed in place and only that position is redrawn, so
                    // the list keeps its scroll place.
                    dataList.get(position).setHasCollected(true);
                    adapter.refresh(dataList);
                    adapter.notifyItemChanged(position);

                    // 刷新我的商铺列表界面
                    MyCollectionShops fragment = (MyCollectionShops) AppFragmentManager.getAppManager().getStrackFragment(MyCollectionShops.class);
                    // The collection screen is refreshed only when AppFragmentManager hands back
                    // an instance; otherwise this step is skipped.
                    if(fragment != null)
                        fragment.onRefresh();
                } else
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null || !isAdded())
                    // getActivity()=null:是因为fragment没有依附于activity中
                    // 或者使用了remove、replace移除并销毁了
                    // !isAdded():Fragment已经onDestroy或者没有被add到Activity中时
                    return;

                cancelProgressDialog();
                volleyError.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.createStore(mainGroup, storeId);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the next reply replace dataList instead of appending to it.
        pageNum = 1;
        hasMore = true;
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The more-progress spinner is hidden before hasMore is checked, so it does not stay up
        // once the last page has loaded.
        recyclerView.hideMoreProgress();
        if (hasMore) {
            loadData();
        }
    }
}
