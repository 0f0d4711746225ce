/*
 * Collects a new address from a form and posts it to the AddressSubmit service. setData empties
 * both wheels and requests the city list; on success the city wheel is filled, its tag is set to 0
 * and areas for that city are requested, and each later city selection requests areas again.
 * Confirm buttons copy a wheel choice into the city or area field, while tapping the area field
 * opens a map screen whose result sets the area text and coordinates. The wheel tags and
 * liveCityTv's tag are the state the handlers share, so cities must load before a city can be
 * confirmed.
 */
package com.ralrarix.cus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;
import com.aigestudio.wheelpicker.view.WheelCurvedPicker;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.map.SelectLocationMap;
import com.ralrarix.cus.model.AcreModel;
import com.ralrarix.cus.model.CityModel;
import com.ralrarix.cus.parser.AddressParser;
import com.ralrarix.cus.task.RefreshTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressAddFm extends BaseFragment implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult for the map picker started from the area field.
     */
    private static final int SELECT_ADDRESS = 101;

    private EditText contactPersonEt;

    private EditText contactPhoneEt;

    private TextView liveCityTv;

    private TextView liveAcreTv;

    /**
     * Same order as the city wheel's entries, so wheel index i maps to cityModelList.get(i);
     * replaced on each successful load.
     */
    private ArrayList<CityModel> cityModelList;

    /**
     * Same order as the area wheel's entries and replaced on every area load, so it always holds
     * the areas of the last city whose reply was accepted.
     */
    private ArrayList<AcreModel> acreModelList;

    private WheelCurvedPicker cityWheel;

    private WheelCurvedPicker acreWheel;

    private View cityWheelContainer;

    private View acreWheelContainer;

    private RadioGroup sexRg;

    private EditText addressDescEt;

    /**
     * Sent as-is with the address; it and longitude stay "0.0" unless the map picker returns a
     * location.
     */
    private String latitude="0.0";

    private String longitude="0.0";

    @Override
    protected int initLayoutId() {
        return R.layout.address_add;
    }

    @Override
    protected void initView(View contentView) {
        contactPersonEt = (EditText) contentView.findViewById(R.id.contact_personal_et);
        contactPhoneEt = (EditText) contentView.findViewById(R.id.contact_phone_et);
        liveCityTv = (TextView) contentView.findViewById(R.id.live_city_tv);
        liveAcreTv = (TextView) contentView.findViewById(R.id.live_arce_tv);
        addressDescEt = (EditText) contentView.findViewById(R.id.address_desc_et);
        cityWheelContainer = contentView.findViewById(R.id.city_wheel_container);
        acreWheelContainer = contentView.findViewById(R.id.acre_wheel_container);
        cityWheel = (WheelCurvedPicker) contentView.findViewById(R.id.city_wheel);
        acreWheel = (WheelCurvedPicker) contentView.findViewById(R.id.acre_wheel);
        sexRg = (RadioGroup) contentView.findViewById(R.id.sex_rg);
        setTitle(contentView.findViewById(R.id.title_tv), getString(R.string.add_address));
    }

    @Override
    protected void setData() {
        // Both wheels start empty so nothing shows before the city list arrives.
        cityWheel.setData(new ArrayList<String>());
        acreWheel.setData(new ArrayList<String>());
        loadCity();
    }

    @Override
    protected void initEvent(View contentView) {
        contentView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        // The menu button submits the form.
        contentView.findViewById(R.id.common_menu).setOnClickListener(this);
        contentView.findViewById(R.id.city_confirm_tv).setOnClickListener(this);
        contentView.findViewById(R.id.acre_confirm_tv).setOnClickListener(this);
        contentView.findViewById(R.id.city_cancel_tv).setOnClickListener(this);
        contentView.findViewById(R.id.acre_cancel_tv).setOnClickListener(this);
        liveCityTv.setOnClickListener(this);
        liveAcreTv.setOnClickListener(this);
        cityWheelContainer.setOnClickListener(this);
        acreWheelContainer.setOnClickListener(this);

        cityWheel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int position, String data) {
                // The tag holds an index into cityModelList and stays null until the cities have
                // loaded. Every check of cityWheel.getTag() depends on this. Each selection also
                // starts a new area request.
                cityWheel.setTag(position);
                loadAcre(position);
            }
        });

        acreWheel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int position, String data) {
                // Read by the area confirm button as an index into acreModelList.
                acreWheel.setTag(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu:
                addressAdd();
                break;
            case R.id.live_city_tv:
                // The picker only opens once cities have loaded; before that a loading toast is
                // shown instead.
                if (cityModelList != null && cityModelList.size() > 0) {
                    if (cityWheelContainer.getVisibility() == View.GONE) {
                        //隐藏键盘
                        CommonUtil.setHideInputMethod(mainGroup);
                        cityWheelContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(mainGroup, getString(R.string.city_loading));
                }
                break;
            // A tap on the wheel container itself closes it without confirming, the same as
            // cancel.
            case R.id.acre_wheel_container:
                acreWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.city_wheel_container:
                cityWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.acre_confirm_tv:
                acreWheelContainer.setVisibility(View.GONE);
                // Before any areas have loaded the tag is null, so confirming only closes the wheel
                // and the text is left unchanged.
                if (acreWheel.getTag() != null) {
                    AcreModel acreModel = acreModelList.get((int) acreWheel.getTag());
                    liveAcreTv.setText(acreModel.getDistrictName());
                    liveAcreTv.setTag(acreModel);
                }
                break;
            case R.id.city_confirm_tv:
                cityWheelContainer.setVisibility(View.GONE);
                // The tag is the wheel's current city: the first one until the wheel reports a
                // selection, and null only before the cities have loaded.
                if (cityWheel.getTag() != null) {
                    // The confirmed CityModel stays on liveCityTv as its tag, which addressAdd
                    // later reads for the city id.
                    CityModel cityModel = cityModelList.get((int) cityWheel.getTag());
                    liveCityTv.setText(cityModel.getCityName());
                    liveCityTv.setTag(cityModel);
                }
                break;
            case R.id.acre_cancel_tv:
                acreWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.city_cancel_tv:
                cityWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.live_arce_tv:
                // The area field opens the map picker rather than the area wheel, and needs a city
                // name already shown.
                if (cityWheel.getTag() != null && cityModelList != null && cityModelList.size() > 0) {
                    if(StringUtil.isEmpty(liveCityTv.getText().toString())){
                        ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
                        return;
                    }
                    Intent intent = new Intent(mainGroup, SelectLocationMap.class);
                    intent.putExtra("CityName",liveCityTv.getText().toString());
                    // The shown city name goes in as CityName; the result comes back through
                    // onActivityResult with SELECT_ADDRESS.
                    startActivityForResult(intent,SELECT_ADDRESS);
                } else {
                    ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
                }
                break;
        }
    }

    /**
     * Checks run in this order, and the first failure shows a toast and returns before any
     * request. The city id comes from the confirmed city. The area is whatever text liveAcreTv shows,
     * either a district name or the map address.
     */
    private void addressAdd() {
        final String contactPerson = contactPersonEt.getText().toString();
        if (StringUtil.isEmpty(contactPerson)) {
            ToastUtil.showToast(mainGroup, getString(R.string.receiver_name_null));
            return;
        }
        final String contactPhone = contactPhoneEt.getText().toString();
        if (StringUtil.isEmpty(contactPhone)) {
            ToastUtil.showToast(mainGroup, getString(R.string.contact_phone_number_null));
            return;
        }
        if (!StringUtil.isMobile(contactPhone)) {
            ToastUtil.showToast(mainGroup, getString(R.string.mobile_regex));
            return;
        }
        // Only the city confirm button sets this tag, so loading cities alone still leaves it
        // null.
        if (liveCityTv.getTag() == null) {
            ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
            return;
        } else {
            // Accepts a district name or a map address, whichever was put in the field last.
            if(StringUtil.isEmpty(liveAcreTv.getText().toString())){
                ToastUtil.showToast(mainGroup, getString(R.string.live_acre_null));
                return;
            }
            final String liveCity = ((CityModel) liveCityTv.getTag()).getId();
            final String liveArce = liveAcreTv.getText().toString();
            final String addressDesc = addressDescEt.getText().toString();
            if (StringUtil.isEmpty(addressDesc)) {
                ToastUtil.showToast(mainGroup, getString(R.string.please_address_desc_null));
                return;
            }
            // getCheckedRadioButtonId gives -1 when nothing is checked, and findViewById(-1)
            // returns null, which the next check catches.
            final RadioButton radio=(RadioButton)sexRg.findViewById(sexRg.getCheckedRadioButtonId());

            if(radio==null){
                ToastUtil.showToast(mainGroup, getString(R.string.call_null));
                return;
            }

            showProgressDialog(getString(R.string.submiting));
            URLData urlData = UrlConfigManager.findURL(mainGroup, "AddressSubmit");
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                    urlData.getUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A reply that arrives after the fragment has left its activity is dropped,
                    // since getString needs the fragment attached.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    // The reply is parsed before the dialog closes; a non-success code shows the
                    // server message, or a generic error when that is empty.
                    BaseModel baseModel = BaseParser.parser(response);
                    cancelProgressDialog();
                    if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                        ToastUtil.showToast(mainGroup, getString(R.string.address_add_success));
                        // Both address screens are told to refresh, then this fragment is popped
                        // off the back stack at once.
                        RefreshTask.refreshAddressFm();
                        RefreshTask.refreshAddressSwitchFm();
                        getFragmentManager().popBackStackImmediate();
                    } else {
                        ToastUtil.showToast(mainGroup,
                                StringUtil.isEmpty(baseModel.getMessage()) ?
                                        getString(R.string.server_error) : baseModel.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    error.printStackTrace();
                    cancelProgressDialog();
                    ToastUtil.showToast(mainGroup, getString(R.string.server_error));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the POST body, so it sends the values
                    // captured by the checks above; the sex value is the checked radio button's
                    // tag.
                    return UrlUtil.getAddressSubmit(mainGroup, "0", liveCity,
                            liveArce, radio.getTag().toString(),
                            contactPerson, contactPhone,
                            addressDesc,latitude,longitude);
                }
            };
            // 30000 ms timeout, one retry, multiplier 1.0; Volley adds timeout × multiplier before
            // retrying, so the second try waits 60000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            BaseApplication.getInstance().getRequestQueue().add(stringRequest);
        }
    }

    private void loadCity() {
        // On success the parsed list replaces cityModelList and loadCitySuccess fills the wheel; a
        // failure only shows a toast and leaves the wheel empty.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "CityList");
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                BaseModel baseModel = AddressParser.cityListParser(response);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    cityModelList = (ArrayList<CityModel>) baseModel.getResult();
                    loadCitySuccess();
                } else {
                    ToastUtil.showToast(mainGroup,
                            StringUtil.isEmpty(baseModel.getMessage()) ?
                                    getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getCityList(mainGroup, "");
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private void loadCitySuccess() {
        // An empty list leaves the wheel blank, and tapping the city field keeps showing the
        // loading toast.
        if (cityModelList != null && cityModelList.size() > 0) {
            List<String> cityModelStringList = new ArrayList<>();
            for (CityModel cityModel : cityModelList) {
                cityModelStringList.add(cityModel.getCityName());
            }
            cityWheel.setData(cityModelStringList);
            // The wheel starts on the first city, as if it had been selected.
            cityWheel.setTag(0);
            loadAcre(0);
        }
    }

    /**
     * parentIndex is the city's wheel index, captured so a late reply can be matched against the
     * current selection.
     */
    private void loadAcre(final int parentIndex) {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "ArceList");
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a city that is no longer selected is dropped.
                if (getActivity() == null || !isAdded() || !Integer.valueOf(parentIndex).equals(cityWheel.getTag())) {
                    return;
                }
                BaseModel baseModel = AddressParser.acreListParser(response);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    acreModelList = (ArrayList<AcreModel>) baseModel.getResult();
                    loadAcreSuccess();
                } else {
                    ToastUtil.showToast(mainGroup,
                            StringUtil.isEmpty(baseModel.getMessage()) ?
                                    getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The city id is read from cityModelList at the captured index when the body is
                // built.
                return UrlUtil.getAcreList(mainGroup,
                        cityModelList.get(parentIndex).getId());
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private void loadAcreSuccess() {
        if (acreModelList != null && acreModelList.size() > 0) {
            List<String> acreModelStringList = new ArrayList<>();
            for (AcreModel acreModel : acreModelList) {
                acreModelStringList.add(acreModel.getDistrictName());
            }
            acreWheel.setData(acreModelStringList);
            // The wheel starts on the first area, so an index of another city's areas is not kept.
            acreWheel.setTag(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled map leaves the coordinates and area text
        // unchanged.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode){
                    case SELECT_ADDRESS:
                        // positionX becomes latitude and positionY longitude; the returned address
                        // replaces the area text that addressAdd sends.
                        latitude=data.getStringExtra("positionX");
                        longitude=data.getStringExtra("positionY");
                        String address=data.getStringExtra("address");
                        liveAcreTv.setText(address);
                        break;
                }
                break;
        }
    }
}
