package com.ralrarix.cus.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.SliderLayout;
import com.melvetix.AppManager;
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
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.adapter.HomeProductTypeAdapter;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.model.ProductTypeModel;
import com.ralrarix.cus.parser.ProductParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView titleTv;
    private View searchBt;
    private View locationTipTv;
    private View downArrowIv;
    private View serviceNotOpenedView;
    private SliderLayout sliderLayout;
    private SuperRecyclerView homeSv;
    private ArrayList<ProductTypeModel> productTypeModelList = new ArrayList<>();
    private HomeProductTypeAdapter homeProductTypeAdapter;
    private int nullNum;

    @Override
    protected int initLayoutId() {
        return R.layout.home;
    }

    @Override
    protected void initView(View view) {
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        searchBt = view.findViewById(R.id.common_menu);
        locationTipTv = view.findViewById(R.id.location_tip_tv);
        downArrowIv = view.findViewById(R.id.down_arrow_iv);
        sliderLayout = (SliderLayout) view.findViewById(R.id.find_slider_sl);
        homeSv = (SuperRecyclerView) view.findViewById(R.id.home_product_sv);
        homeSv.setLayoutManager(new LinearLayoutManager(mainGroup));
        homeSv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        homeProductTypeAdapter = new HomeProductTypeAdapter(mainGroup, this, productTypeModelList, null);
        homeSv.setAdapter(homeProductTypeAdapter);
        serviceNotOpenedView = view.findViewById(R.id.service_not_opened_view);
    }

    @Override
    protected void initEvent(View view) {
        homeSv.setRefreshListener(this);
        searchBt.setOnClickListener(this);
        view.findViewById(R.id.location_container).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        if (StringUtil.isEmpty(AppUtil.getParam("customer_u_location_lat", ""))) {
            MainActivity activity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
            if (activity != null) {
                activity.getNearStore();
            }
        } else {
            loadData();
        }
    }


    public void goProductDetail(ProductModel productModel) {
        mainGroup.addFragment(new ProductDetailFm(), productModel);
    }

    public void showBannerWebView(String url) {
        mainGroup.addFragment(new BannerWebViewFm(), url);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_container:
            case R.id.switch_location_bt:
                if (mainGroup.isLogin()) {
                    mainGroup.addFragment(new AddressSwitchFm());
                } else {
                    startActivity(new Intent(mainGroup, LoginActivity.class));
                }
                break;
            case R.id.common_menu:
                mainGroup.addFragment(new ShopSearchFm());
                break;
        }
    }

    public void setLocationTitle(String title) {
        if (StringUtil.isEmpty(title)) {
            title = getString(R.string.please_selected);
            locationTipTv.setVisibility(View.GONE);
            downArrowIv.setVisibility(View.GONE);
        } else {
            locationTipTv.setVisibility(View.VISIBLE);
            downArrowIv.setVisibility(View.VISIBLE);
        }
        titleTv.setText(title);
    }

    public void loadData() {
        nullNum = 0;
        URLData urlData = UrlConfigManager.findURL(mainGroup, "ProductHomeList");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null && isAdded()) {
                    cancelProgressDialog();
                    BaseModel baseModel = ProductParser.productTypeParser(response);
                    if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                        serviceNotOpenedView.setVisibility(View.GONE);
                        if (baseModel.getResult() != null) {
                            productTypeModelList = (ArrayList<ProductTypeModel>) baseModel.getResult();
                            if (productTypeModelList == null || productTypeModelList.size() <= 0) {
                                nullNum += 1;
                                nearNotService();
                            }
                            homeProductTypeAdapter.refresh(productTypeModelList);
                        } else {
                            nullNum += 1;
                        }
                    } else {
                        nullNum += 1;
                        ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                    }
                    loadBanner();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()) {
                    nullNum += 1;
                    cancelProgressDialog();
                    error.printStackTrace();
                    // As after an answer: the pull ends, the failure is shown and the banners load.
                    homeSv.setRefreshing(false);
                    ToastUtil.showToast(mainGroup, getString(R.string.server_error));
                    loadBanner();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getProductHomeList(mainGroup);
            }
        };
        int socketTimeout = 30000; // 30秒
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    private void loadBanner() {

        URLData urlData = UrlConfigManager.findURL(mainGroup, "AdvertisementList");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null && isAdded()) {
                    cancelProgressDialog();
                    BaseModel baseModel = ProductParser.productAdvertisementList(response);
                    if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                        // The list shows again unless the products just said there is no service.
                        if (serviceNotOpenedView.getVisibility() != View.VISIBLE) {
                            homeSv.setVisibility(View.VISIBLE);
                        }
                        if (baseModel.getResult() != null) {
                            List bannerList = (ArrayList) baseModel.getResult();
                            if (bannerList == null || bannerList.size() == 0)
                                nullNum += 1;
                            homeProductTypeAdapter.updataBanner(bannerList);
                        } else {
                            nullNum += 1;
                        }
                    } else {
                        nullNum += 1;
                        ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                    }
                    if (nullNum > 1)
                        nearNotService();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()) {
                    cancelProgressDialog();
                    error.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getAdvertisementList(mainGroup);
            }
        };
        int socketTimeout = 30000; // 30秒
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    public void nearNotService() {
        serviceNotOpenedView.setVisibility(View.VISIBLE);
        homeSv.setVisibility(View.GONE);
    }
}
