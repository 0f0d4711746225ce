/*
 * Edits one saved address: setData(Object...) receives the AddressModel, and setData() copies its
 * fields into the form and starts the city-list request. When the cities arrive, the saved city is
 * matched by name and the area list for it is requested; scrolling the city wheel requests areas
 * again. Tapping the area text opens a map activity, whose result sets the coordinates and area
 * text. The menu button validates the form and posts an update, and the delete button posts a
 * delete after confirmation; on success both refresh the address screens and pop this fragment.
 * Selections are shared between handlers through view tags: wheels hold an Integer position, and
 * liveCityTv holds the chosen CityModel.
 */
package com.ralrarix.cus.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.aigestudio.wheelpicker.core.AbstractWheelPicker;
import com.aigestudio.wheelpicker.view.WheelCurvedPicker;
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
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.map.SelectLocationMap;
import com.ralrarix.cus.model.AcreModel;
import com.ralrarix.cus.model.AddressModel;
import com.ralrarix.cus.model.CityModel;
import com.ralrarix.cus.parser.AddressParser;
import com.ralrarix.cus.task.RefreshTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Views are bound in initView and listeners in initEvent. Network replies come back through Volley
 * callbacks, and each callback first checks that the fragment is still attached.
 */
public class AddressEditFm extends BaseFragment implements View.OnClickListener {
    /**
     * onActivityResult matches this code to tell the map's result apart from other results.
     */
    private static final int SELECT_ADDRESS = 101;// 请求定位地点
    /**
     * Null until the CityList response is parsed. Index i lines up with row i of cityWheel,
     * because loadCitySuccess builds the wheel's names in list order.
     */
    private ArrayList<CityModel> cityModelList;
    /**
     * Replaced by every area response, and indexed by the Integer stored in acreWheel's tag.
     */
    private ArrayList<AcreModel> acreModelList;
    private EditText contactPersonEt;
    private EditText contactPhoneEt;
    private RadioGroup sexRg;
    private RadioButton sexM;
    private RadioButton sexF;
    private TextView liveCityTv;
    private TextView liveAcreTv;
    private EditText addressDescEt;
    private Button delete;
    /**
     * Overlay panels holding the wheels. A tap on a panel's own background hides it, just as its
     * cancel button does.
     */
    private View cityWheelContainer;
    private View acreWheelContainer;
    /**
     * Each wheel's tag holds the last selected position as an Integer. A null tag means nothing
     * has been selected or preselected yet.
     */
    private WheelCurvedPicker cityWheel;
    private WheelCurvedPicker acreWheel;
    /**
     * These defaults are overwritten in setData() from the saved model and again by a map result.
     */
    private String latitude = "0.0";//纬度
    private String longitude = "0.0";//经度
    /**
     * The address being edited. Its id is sent by both submit and delete, and its city and
     * district names drive the wheel preselection.
     */
    private AddressModel addressModel;

    @Override
    protected void initView(View v) {
        setTitle(v.findViewById(R.id.title_tv), getString(R.string.edit_address));
        delete = (Button) v.findViewById(R.id.delete_address);
        contactPersonEt = (EditText) v.findViewById(R.id.contact_personal_et);
        contactPhoneEt = (EditText) v.findViewById(R.id.contact_phone_et);
        liveCityTv = (TextView) v.findViewById(R.id.live_city_tv);
        liveAcreTv = (TextView) v.findViewById(R.id.live_arce_tv);
        addressDescEt = (EditText) v.findViewById(R.id.address_desc_et);
        cityWheelContainer = v.findViewById(R.id.city_wheel_container);
        acreWheelContainer = v.findViewById(R.id.acre_wheel_container);
        sexRg = (RadioGroup) v.findViewById(R.id.sex_rg);
        sexM = (RadioButton) v.findViewById(R.id.sex_m);
        sexF = (RadioButton) v.findViewById(R.id.sex_f);
        cityWheel = (WheelCurvedPicker) v.findViewById(R.id.city_wheel);
        acreWheel = (WheelCurvedPicker) v.findViewById(R.id.acre_wheel);
    }

    @Override
    protected void initEvent(View v) {
        v.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        v.findViewById(R.id.common_menu).setOnClickListener(this);
        v.findViewById(R.id.city_confirm_tv).setOnClickListener(this);
        v.findViewById(R.id.acre_confirm_tv).setOnClickListener(this);
        v.findViewById(R.id.city_cancel_tv).setOnClickListener(this);
        v.findViewById(R.id.acre_cancel_tv).setOnClickListener(this);
        delete.setOnClickListener(this);
        liveCityTv.setOnClickListener(this);
        liveAcreTv.setOnClickListener(this);

        cityWheelContainer.setOnClickListener(this);
        acreWheelContainer.setOnClickListener(this);

        // Each city selection stores its position and sends its own area request. When several
        // cities are scrolled past, whichever response is handled last sets acreModelList.
        cityWheel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                cityWheel.setTag(position);
                loadAcre(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        acreWheel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // Only the position is stored; acre_confirm_tv turns it into an AcreModel.
                acreWheel.setTag(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void setData() {
        // Both wheels start blank until their lists arrive from the server.
        cityWheel.setData(new ArrayList<String>());
        acreWheel.setData(new ArrayList<String>());
        loadCity();//加载城市
        // Delete relies on addressModel's id, which deleteAddress sends.
        delete.setVisibility(View.VISIBLE);
        // Each null getter is mapped to an empty string before it reaches a text view.
        if (addressModel != null) {
            contactPersonEt.setText(addressModel.getContactPerson() == null ? "" : addressModel.getContactPerson());
            contactPhoneEt.setText(addressModel.getPhone() == null ? "" : addressModel.getPhone());
            liveCityTv.setText(addressModel.getCityName() == null ? "" : addressModel.getCityName());
            liveAcreTv.setText(addressModel.getMapArea() == null ? "" : addressModel.getMapArea());
            addressDescEt.setText(addressModel.getDetailAddress() == null ? "" : addressModel.getDetailAddress());
            // The coordinates are copied without null mapping and are submitted unchanged unless
            // the map returns new ones.
            latitude = addressModel.getLatitude();
            longitude = addressModel.getLongitude();
            // Only "M" or "F" checks a button. With any other value both stay unchecked, so
            // addressEdit stops with the call_null toast until one is picked.
            if ("M".equals(addressModel.getGender())) {
                sexM.setChecked(true);
            } else if ("F".equals(addressModel.getGender())) {
                sexF.setChecked(true);
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.address_add;
    }

    @Override
    public void setData(Object... args) {
        super.setData(args);
        // args[0] must be an AddressModel. Empty args or another type throws here.
        addressModel = (AddressModel) args[0];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu:
                addressEdit();
                break;
            // If the city wheel has no tag, confirm only closes the panel. Otherwise the CityModel
            // at that position is shown and stored on liveCityTv's tag, where addressEdit looks
            // for it.
            case R.id.city_confirm_tv:
                cityWheelContainer.setVisibility(View.GONE);
                if (cityWheel.getTag() != null) {
                    CityModel cityModel = cityModelList.get((Integer) cityWheel.getTag());
                    liveCityTv.setText(cityModel.getCityName());
                    liveCityTv.setTag(cityModel);
                }
                break;
            // The stored AcreModel tag is not what addressEdit reads; it submits liveAcreTv's
            // text.
            case R.id.acre_confirm_tv:
                acreWheelContainer.setVisibility(View.GONE);
                if (acreWheel.getTag() != null) {
                    AcreModel acreModel = acreModelList.get((Integer) acreWheel.getTag());
                    liveAcreTv.setText(acreModel.getDistrictName());
                    liveAcreTv.setTag(acreModel);
                }
                break;
            // Cancel and the backdrop taps only hide the panels. Wheel tags and any area request
            // already sent by scrolling stay as they are, so a later confirm uses the last
            // scrolled position.
            case R.id.city_cancel_tv:
                cityWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.acre_cancel_tv:
                acreWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.city_wheel_container:
                cityWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.acre_wheel_container:
                acreWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.delete_address:
                // The delete request is sent only from the positive button, after the dialog is
                // dismissed.
                new AlertDialogWrapper.Builder(mainGroup)
                        .setTitle(R.string.title_tip)
                        .setMessage(R.string.address_delete_confirm)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                deleteAddress();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
                break;
            case R.id.live_city_tv:
                // The wheel opens only after the city list has arrived and only when it is hidden.
                // The keyboard is closed first so it does not cover the panel.
                if (cityModelList != null && cityModelList.size() > 0) {
                    if (cityWheelContainer.getVisibility() == View.GONE) {
                        CommonUtil.setHideInputMethod(mainGroup);
                        cityWheelContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(mainGroup, getString(R.string.city_loading));
                }
                break;
            case R.id.live_arce_tv:
                // Picking an area needs a city wheel position, whether picked or preselected, a
                // loaded city list and non-empty city text. The city name goes to the map activity
                // as the "CityName" extra.
                if (cityWheel.getTag() == null || cityModelList == null || cityModelList.size() <= 0) {
                    ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
                } else {
                    if (StringUtil.isEmpty(liveCityTv.getText().toString())) {
                        ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
                    } else {
                        Intent intent = new Intent(mainGroup, SelectLocationMap.class);
                        intent.putExtra("CityName", liveCityTv.getText().toString());
                        startActivityForResult(intent, SELECT_ADDRESS);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for SELECT_ADDRESS is handled. "positionX" becomes latitude and
        // "positionY" becomes longitude. The returned address text replaces liveAcreTv's text,
        // which is what submit sends as the area.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_ADDRESS) {
            latitude = data.getStringExtra("positionX");
            longitude = data.getStringExtra("positionY");
            String address = data.getStringExtra("address");
            liveAcreTv.setText(address);
        }
    }

    /**
     * Checks run in this order: name, phone present, phone passes isMobile, city tag, area text,
     * description, gender. The first failure shows its toast and returns before any request is
     * built.
     */
    private void addressEdit() {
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
        if (liveCityTv.getTag() == null) {
            ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
            return;
        }
        if (StringUtil.isEmpty(liveAcreTv.getText().toString())) {
            ToastUtil.showToast(mainGroup, getString(R.string.live_acre_null));
            return;
        }
        // The city id comes from the city confirmed into liveCityTv's tag (or the saved one).
        final String liveCity = ((CityModel) liveCityTv.getTag()).getId();
        final String addressAcre = liveAcreTv.getText().toString();
        final String addressDesc = addressDescEt.getText().toString();
        if (StringUtil.isEmpty(addressDesc)) {
            ToastUtil.showToast(mainGroup, getString(R.string.please_address_desc_null));
            return;
        }
        // getCheckedRadioButtonId gives -1 when nothing is checked, and findViewById then returns
        // null.
        final RadioButton radioButton = (RadioButton) sexRg.findViewById(sexRg.getCheckedRadioButtonId());
        if (radioButton == null) {
            //提示选改性别
            ToastUtil.showToast(mainGroup, getString(R.string.call_null));
            return;
        }
        // The progress dialog is closed in both callbacks, but only after the attached check
        // passes.
        showProgressDialog(getString(R.string.submiting));
        // The endpoint is looked up by the key "AddressSubmit" through UrlConfigManager.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "AddressSubmit");
        StringRequest request = new StringRequest(
                Request.Method.POST,
                urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // getString, mainGroup toasts and getFragmentManager all need an attached
                        // fragment, so a late reply is dropped.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        BaseModel model = BaseParser.parser(response);
                        cancelProgressDialog();
                        // On success both address screens are asked to refresh before this
                        // fragment pops itself off the back stack. Any other code shows the server
                        // message, or server_error when that message is empty.
                        if (model.getCode() == BaseParser.SUCCESS_CODE) {
                            ToastUtil.showToast(mainGroup, getString(R.string.address_change_success));
                            RefreshTask.refreshAddressFm();
                            RefreshTask.refreshAddressSwitchFm();
                            getFragmentManager().popBackStackImmediate();
                        } else {
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                            return;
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
                // getParams runs when Volley sends the request, so the captured field values are
                // used as they were at submit time. The checked radio button's tag is sent as the
                // gender value, and the latitude and longitude are the saved ones if no map point
                // was picked.
                return UrlUtil.getAddressSubmit(mainGroup, addressModel.getId(), liveCity, addressAcre, radioButton.getTag().toString(), contactPerson, contactPhone, addressDesc, latitude, longitude);
            }
        };
        // Volley's DefaultRetryPolicy(30000, 1, 1f) allows one retry, and the multiplier of 1
        // doubles the timeout. The first attempt waits 30000 ms and the retry waits 30000 + 30000
        // = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // The request goes onto the application-wide queue held by BaseApplication.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends the CityList request with an empty string argument. On a failure code or error,
     * cityModelList stays null, so tapping the city text keeps showing the city_loading toast.
     */
    private void loadCity() {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "CityList");
        StringRequest request = new StringRequest(
                Request.Method.POST,
                urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        BaseModel model = AddressParser.cityListParser(response);
                        if (model.getCode() == BaseParser.SUCCESS_CODE) {
                            // The cast relies on cityListParser putting an ArrayList of CityModel
                            // into the result.
                            cityModelList = (ArrayList<CityModel>) model.getResult();
                            loadCitySuccess();
                        } else {
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                            return;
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
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The names are built in list order, so wheel position i is cityModelList.get(i). For example,
     * if the saved name matches the third name, position 2 is tagged on the wheel, CityModel 2
     * goes onto liveCityTv's tag and its areas are requested. The loop stops at the first match.
     */
    private void loadCitySuccess() {
        if (cityModelList != null && cityModelList.size() > 0) {
            List<String> cityList = new ArrayList<>();
            for (CityModel model : cityModelList) {
                cityList.add(model.getCityName());
            }
            cityWheel.setData(cityList);
            //初始化加载城市的区域
            for (int position = 0; position < cityList.size(); position++) {
                // addressModel must already be set through setData(Object...), because it is read
                // here without a null check. The stored city is matched by name; with no match the
                // tags stay null and submit is refused until a city is picked.
                if (addressModel.getCityName() != null && addressModel.getCityName().equals(cityList.get(position))) {
                    cityWheel.setTag(position);
                    liveCityTv.setTag(cityModelList.get(position));
                    loadAcre(position);
                    return;
                }
            }
        }
    }

    /**
     * cityPosition is captured, and getParams reads cityModelList at send time to turn it into the
     * city id for the ArceList request.
     */
    private void loadAcre(final int cityPosition) {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "ArceList");
        StringRequest request = new StringRequest(
                Request.Method.POST,
                urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        BaseModel model = AddressParser.acreListParser(response);
                        if (model.getCode() == BaseParser.SUCCESS_CODE) {
                            // This replaces the previous city's area list, so acreWheel positions
                            // from before now refer to the new list.
                            acreModelList = (ArrayList<AcreModel>) model.getResult();
                            loadAcreSuccess();
                        } else {
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                            return;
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
                return UrlUtil.getAcreList(mainGroup, cityModelList.get(cityPosition).getId());
            }
        };
        // This uses the same 30 s timeout and single retry as the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Same name matching as for cities, but against the saved district name. A match only tags
     * acreWheel; liveAcreTv keeps the text set from getMapArea.
     */
    private void loadAcreSuccess() {
        if (acreModelList != null && acreModelList.size() > 0) {
            List<String> acreList = new ArrayList<>();
            for (AcreModel model : acreModelList) {
                acreList.add(model.getDistrictName());
            }
            acreWheel.setData(acreList);
            for (int position = 0; position < acreList.size(); position++) {
                // addressModel is dereferenced here too, so it must be set before any area
                // response arrives.
                if (addressModel.getDistrictName() != null && addressModel.getDistrictName().equals(acreList.get(position))) {
                    acreWheel.setTag(position);
                    return;
                }
            }
        }
    }

    /**
     * Only the address id is sent. A success triggers the same refresh and back-stack pop as a
     * successful edit, and a failure leaves the form open with a toast.
     */
    private void deleteAddress() {
        showProgressDialog(getString(R.string.submiting));
        URLData urlData = UrlConfigManager.findURL(mainGroup, "DeleteAddress");
        StringRequest request = new StringRequest(
                Request.Method.POST,
                urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        BaseModel model = BaseParser.parser(response);
                        cancelProgressDialog();
                        if (model.getCode() == BaseParser.SUCCESS_CODE) {
                            ToastUtil.showToast(mainGroup, getString(R.string.address_delete_success));
                            RefreshTask.refreshAddressFm();
                            RefreshTask.refreshAddressSwitchFm();
                            getFragmentManager().popBackStackImmediate();
                        } else {
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                            return;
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
                return UrlUtil.deleteAddress(mainGroup, addressModel.getId());
            }
        };
        // The retry policy is the same as for submit, so a slow delete can be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }
}
