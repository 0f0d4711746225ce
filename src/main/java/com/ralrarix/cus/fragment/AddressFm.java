/*
 * Shows the user's delivery addresses in a pull-to-refresh list filled from the server entry named
 * AddressList. setData(Object...) records the page the list was opened from. setData() then builds
 * the adapter with that page name and starts the first load, and each pull repeats the same POST.
 * The add button stacks AddressAddFm, and returnSelectedAddress hands a chosen address back to a
 * ShopCartFm on the back stack before closing this page.
 */
package com.ralrarix.cus.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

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
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.adapter.AddressAdapter;
import com.ralrarix.cus.model.AddressModel;
import com.ralrarix.cus.parser.AddressParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class AddressFm extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private SuperRecyclerView superRv;
    private AddressAdapter adapter;
    private ArrayList<AddressModel> dataList = new ArrayList<AddressModel>();
    private Button addAddressBt;
    /**
     * Page name handed to AddressAdapter; it is captured only when the adapter is built in
     * setData(), so a value set later does not reach the adapter.
     */
    private String toPage;

    @Override
    protected int initLayoutId() {
        return R.layout.address;
    }

    @Override
    protected void initView(View parent) {
        setTitle(parent.findViewById(R.id.title_tv),getString(R.string.delivery_address));
        addAddressBt = (Button) parent.findViewById(R.id.add_address_bt);
        superRv = (SuperRecyclerView) parent.findViewById(R.id.super_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainGroup);
        superRv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        superRv.setLayoutManager(layoutManager);
    }

    @Override
    protected void initEvent(View parent) {
        parent.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        addAddressBt.setOnClickListener(this);
        superRv.setRefreshListener(this);
    }

    @Override
    protected void setData() {
        // toPage must already be set here; if setData(Object...) has not run, the adapter receives
        // null as its page name.
        adapter = new AddressAdapter(mainGroup, this, dataList,toPage);
        superRv.setAdapter(adapter);
        loadData();
    }

    // the first argument names the page this list was opened from
    @Override
    public void setData(Object... data) {
        super.setData(data);
        if (data != null && data.length > 0) {
            // toString() is used, so any non-null object is accepted; a null first element throws
            // NullPointerException.
            toPage = data[0].toString();
        }
    }

    public void returnSelectedAddress(AddressModel model) {
        // Looks up a ShopCartFm instance held by AppFragmentManager; when none is found, the
        // address is dropped and this page stays open.
        ShopCartFm strackFragment = (ShopCartFm) AppFragmentManager.getAppManager().getStrackFragment(ShopCartFm.class);
        if (strackFragment != null) {
            strackFragment.returnSelectedAddress(model);
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_bt:
                mainGroup.addFragment(new AddressAddFm());
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull reruns the whole load, including the progress dialog.
        loadData();
    }

    public void loadData() {
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "AddressList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity, when getString
                // and the views can no longer be used, so such a reply is dropped.
                if (getActivity() == null || isAdded() == false) {
                    return;
                }
                BaseModel baseModel = AddressParser.addressListParser(response);
                cancelProgressDialog();
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    // The parsed list replaces the field rather than being merged, so a refresh
                    // shows exactly the addresses the server sent.
                    dataList = ((ArrayList<AddressModel>) baseModel.getResult());
                    adapter.refresh(dataList);
                } else {
                    // The list is unchanged, so the pull is ended here. Falls back to the generic
                    // server error text when the server sends an empty message.
                    superRv.setRefreshing(false);
                    ToastUtil.showToast(mainGroup,StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || isAdded() == false) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                superRv.setRefreshing(false);
                ToastUtil.showToast(mainGroup,getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so the form fields from
                // UrlUtil.getU are gathered at send time.
                return UrlUtil.getU(mainGroup);
            }
        };
        // 30 s timeout and one retry; with Volley's backoff multiplier of 1.0, the retry's timeout
        // grows to 30000 + 30000 × 1.0 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
