package com.ralrarix.cus.map;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.cus.R;
import com.ralrarix.cus.adapter.MapPoiAdapter;
import com.ralrarix.cus.model.SelectLocationModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址位置
 * Started for a result by the address add/edit screens with the extra "CityName". It lists the
 * places around the user's fix (or, without a fix, around the city), looked up with Geocoder. A
 * tap on a place returns RESULT_OK with "positionX" (latitude), "positionY" (longitude) and
 * "address" (the place's name); the back button returns RESULT_CANCELED.
 */
public class SelectLocationMap extends BaseFragmentActivity
        implements View.OnClickListener, LocationSource, AMapLocationListener {

    private static final int MAX_PLACES = 10;

    private com.amap.api.maps2d.MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private RecyclerView poiRv;
    private MapPoiAdapter adapter;
    private String cityName;
    // Set by the first location answer, so the places are looked up only once.
    private boolean placesRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets the layout and runs initView, initEvent and setData.
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);// 显示定位层并触发定位
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.select_location_map;
    }

    @Override
    protected void initView() {
        mapView = (com.amap.api.maps2d.MapView) findViewById(R.id.map);
        poiRv = (RecyclerView) findViewById(R.id.poi_rv);
        poiRv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.common_back).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        cityName = getStringExtra("CityName");
        setTitle(findViewById(R.id.title_tv), cityName);
        adapter = new MapPoiAdapter(this, new ArrayList<SelectLocationModel>());
        poiRv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called by MapPoiAdapter when a place is tapped: the place is the result.
     */
    public void itemClick(SelectLocationModel model) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("positionX", String.valueOf(model.getLatitude()));
        dataIntent.putExtra("positionY", String.valueOf(model.getLongitude()));
        dataIntent.putExtra("address", model.getTitle());
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        deactivate();
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * The first answer decides: a fix (error code 0) is shown on the map and its surroundings are
     * listed; without one, the places are looked up around the city that was passed in.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener == null || amapLocation == null || placesRequested) {
            return;
        }
        placesRequested = true;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
        if (amapLocation.getErrorCode() == 0) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            loadPlaces(amapLocation);
        } else {
            loadPlaces(null);
        }
    }

    /**
     * Geocoder blocks on its service, so the lookup runs off the main thread and the rows are
     * added on it.
     */
    private void loadPlaces(final AMapLocation fix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SelectLocationModel> places = findPlaces(fix);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addData(places);
                    }
                });
            }
        }).start();
    }

    /**
     * Places around the fix, or around the city's own position when fix is null. A place without
     * a name or an address line is left out.
     */
    private List<SelectLocationModel> findPlaces(AMapLocation fix) {
        List<SelectLocationModel> places = new ArrayList<>();
        Geocoder geocoder = new Geocoder(this);
        try {
            double latitude;
            double longitude;
            if (fix != null) {
                latitude = fix.getLatitude();
                longitude = fix.getLongitude();
            } else {
                List<Address> city = geocoder.getFromLocationName(cityName, 1);
                if (city == null || city.isEmpty()) {
                    return places;
                }
                latitude = city.get(0).getLatitude();
                longitude = city.get(0).getLongitude();
            }
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, MAX_PLACES);
            if (addresses == null) {
                return places;
            }
            for (Address address : addresses) {
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                String title = address.getFeatureName() != null ? address.getFeatureName() : line;
                if (title == null) {
                    continue;
                }
                SelectLocationModel model = new SelectLocationModel();
                model.setTitle(title);
                model.setSnippet(line);
                model.setLatitude(address.hasLatitude() ? address.getLatitude() : latitude);
                model.setLongitude(address.hasLongitude() ? address.getLongitude() : longitude);
                places.add(model);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return places;
    }
}
