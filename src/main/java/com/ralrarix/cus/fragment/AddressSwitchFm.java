/*
 * Lets the user pick the location the shop pages work from: either a saved delivery address or the
 * device's current position. The saved addresses load once from the AddressList entry into an
 * AddressAdapter created with the page name AddressSwitchFm. Either choice writes latitude,
 * longitude and an area name under the customer_u_location_* keys through AppUtil.saveParam. It
 * then pops this page and asks RefreshTask to refresh other pages. The position comes from an
 * AMapLocationClient that this page creates on each tap and destroys with the page.
 */
package com.ralrarix.cus.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.adapter.AddressAdapter;
import com.ralrarix.cus.model.AddressModel;
import com.ralrarix.cus.parser.AddressParser;
import com.ralrarix.cus.task.RefreshTask;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class AddressSwitchFm extends BaseFragment implements View.OnClickListener,AMapLocationListener {
    private SuperRecyclerView addressRv;
    private AddressAdapter adapter;
    private ArrayList<AddressModel> dataList = new ArrayList<AddressModel>();
    //声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected int initLayoutId() {
        return R.layout.address_switch;
    }

    @Override
    protected void initView(View parent) {
        setTitle(parent.findViewById(R.id.title_tv), getString(R.string.delivery_address));
        addressRv = (SuperRecyclerView) parent.findViewById(R.id.address_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainGroup);
        addressRv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        addressRv.setLayoutManager(layoutManager);
        // The adapter starts on the empty dataList and is filled only when the reply to loadData
        // calls adapter.refresh.
        adapter = new AddressAdapter(mainGroup, this, dataList,"AddressSwitchFm");
        addressRv.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View parent) {
        parent.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        parent.findViewById(R.id.curr_location_container).setOnClickListener(this);
        parent.findViewById(R.id.add_address_bt).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_bt:
                // Adding an address needs a signed-in user; otherwise the login screen is opened
                // and this page stays.
                if(mainGroup.isLogin()){
                    mainGroup.addFragment(new AddressAddFm());
                }else{
                    startActivity(new Intent(mainGroup,LoginActivity.class));
                }
                break;
            case R.id.curr_location_container:
                getCurrLocation();
                break;
        }
    }

    /**
     * A null model is ignored. Otherwise the saved address's coordinates and map area become the
     * current location, then the same refresh chain as a location fix runs, without the ShopCartFm
     * refresh.
     */
    public void addressItemClicked(AddressModel model) {
        if(model!=null){
            AppUtil.saveParam("customer_u_location_lat",model.getLatitude());
            AppUtil.saveParam("customer_u_location_lng",model.getLongitude());
            AppUtil.saveParam("customer_u_location_map_area",model.getMapArea());
            getFragmentManager().popBackStackImmediate();
            RefreshTask.refreshMainActivity();
            RefreshTask.refreshShopFm();
        }
    }

    public void loadData() {
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "AddressList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops a reply that arrives after the fragment is detached, when getString and
                // the views can no longer be used.
                if (getActivity() == null || isAdded() == false) {
                    return;
                }
                BaseModel baseModel = AddressParser.addressListParser(response);
                cancelProgressDialog();
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    // No refresh listener is set on this list, so this request runs once per call
                    // of setData().
                    dataList = ((ArrayList<AddressModel>) baseModel.getResult());
                    adapter.refresh(dataList);
                } else {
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
                ToastUtil.showToast(mainGroup,getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getU(mainGroup);
            }
        };
        // 30 s first timeout and one retry, whose timeout doubles to 60000 ms under Volley's
        // multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Each tap builds a new client, in place of the one of an earlier tap. With a 2000 ms interval
     * the client keeps reporting every 2 s until stopLocation() is called or the page closes.
     */
    private void getCurrLocation(){
        showProgressDialog(getString(R.string.loading));
        // Destroying the earlier client first keeps a single client delivering to
        // onLocationChanged.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        //初始化定位
        mlocationClient = new AMapLocationClient(mainGroup);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        // The page's client stops reporting when the page closes.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The dialog opened by getCurrLocation is closed on every callback, including failed fixes
        // and null locations.
        cancelProgressDialog();
        if(aMapLocation!=null){
            // A non-zero error code leaves the client running, so the next report 2 s later is
            // tried again while the page stays open.
            if (aMapLocation.getErrorCode() == 0) {
                // one fix is enough; stop further callbacks from popping the back stack again
                if (mlocationClient != null) {
                    mlocationClient.stopLocation();
                }
                //定位成功回调信息，设置相关消息
                AppUtil.saveParam("customer_u_location_lat",aMapLocation.getLatitude());
                AppUtil.saveParam("customer_u_location_lng",aMapLocation.getLongitude());
                // The point-of-interest name of the fix is stored as the area name, under the same
                // key that an address's getMapArea fills.
                AppUtil.saveParam("customer_u_location_map_area",aMapLocation.getPoiName());
                getFragmentManager().popBackStackImmediate();
                RefreshTask.refreshMainActivity();
                RefreshTask.refreshShopFm();
                RefreshTask.refreshShopCartFm();
            }
        }
    }
}
