/*
 * Drives a login screen where the user enters a mobile number, requests a verification code, then
 * signs in with that number and code. Both actions validate the number, then POST a Volley request
 * whose form parameters come from UrlUtil at send time, and react in the response listeners.
 * Requesting a code starts a CountDownTime that shows the remaining seconds on the code button and
 * keeps it unclickable. On a successful login the user id and mobile number are saved and
 * MainActivity is started. verfBT is shared by the click handling, the request callbacks and the
 * countdown.
 */
package com.ralrarix.cus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.AppManager;
import com.melvetix.activity.BaseFragmentActivity;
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
import com.ralrarix.cus.model.UserModel;
import com.ralrarix.cus.parser.UserParser;

import java.util.Map;

/**
 * <p>Title: LoginActivity</p>
 * <p>Description: 登录页</p>
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 手机号
     */
    private EditText phoneET;
    /**
     * 验证码
     */
    private EditText verfET;
    /**
     * 获取验证码
     */
    private Button verfBT;
    /**
     * 验证码倒计时
     */
    private CountDownTime countDownTime;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // A countdown still running stops with the screen.
        if (countDownTime != null) {
            countDownTime.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int initLayoutId() {
        return R.layout.login;
    }

    @Override
    protected void initView() {
        // verfBT is assigned here and then used by initEvent, so this must run before initEvent or
        // that setOnClickListener call throws a NullPointerException.
        phoneET = findViewById(R.id.phone_et);
        verfET = findViewById(R.id.verf_et);
        verfBT = findViewById(R.id.verf_bt);
        setTitle(findViewById(R.id.title_tv), getString(R.string.login));
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.confirm_bt).setOnClickListener(this);
        findViewById(R.id.common_back).setOnClickListener(this);
        verfBT.setOnClickListener(this);
    }

    @Override
    protected void setData() {

    }

    @Override
    public void onClick(View view) {
        // Only the three views registered in initEvent reach this switch; any other id falls
        // through and does nothing.
        switch (view.getId()) {
            case R.id.confirm_bt:
                login();
                break;
            case R.id.common_back:
                finish();
                break;
            case R.id.verf_bt:
                getSendAuthCode();
                break;
        }
    }

    //登录
    private void login() {
        // Checks run in order: empty number, number format, then empty code. Each failure shows a
        // toast and returns before any dialog or request is started.
        final String mobileno = phoneET.getText().toString();
        //判断输入内容是否合法
        if (StringUtil.isEmpty(mobileno)) {
            ToastUtil.showToast(LoginActivity.this, getString(R.string.mobile_no));
            return;
        } else if (!StringUtil.isMobile(mobileno)) {
            ToastUtil.showToast(LoginActivity.this, getString(R.string.mobile_regex));
            return;
        }
        final String verf = verfET.getText().toString();

        if (StringUtil.isEmpty(verf)) {
            ToastUtil.showToast(LoginActivity.this, getString(R.string.verf_null));
            return;
        }
        // Both the response and the error listener cancel this dialog, so every finished request
        // dismisses it.
        showProgressDialog(getString(R.string.requesting));
        URLData urlData = UrlConfigManager.findURL(this, "Logon");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response
                .Listener<String>() {
            @Override
            public void onResponse(String json) {
                cancelProgressDialog();
                // The parser's result is trusted to be a UserModel whenever the code equals
                // BaseParser.SUCCESS_CODE.
                BaseModel baseModel = UserParser.logonParser(json);
                //  请求结果
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    // The mobile number is stored under the key customer_u_photo, next to the user
                    // id.
                    AppUtil.saveParam("customer_u_id", ((UserModel) baseModel.getResult()).getUserId());
                    AppUtil.saveParam("customer_u_photo", mobileno);
                    //登录融云
                    MainActivity mainActivity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
                    if (mainActivity != null) {
                        finish();
                        mainActivity.loginRongIM();
                    }
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                } else {
                    // The server's message is shown when present; an empty message falls back to
                    // the generic server_error text.
                    ToastUtil.showToast(LoginActivity.this, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R
                            .string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                cancelProgressDialog();
                ToastUtil.showToast(LoginActivity.this, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body. mobileno and verf were read
                // at click time, so edits made while the request is in flight are not sent.
                return UrlUtil.getLogon(LoginActivity.this, mobileno, verf);
            }
        };
        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, DefaultRetryPolicy
         .DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 延迟时间
     */
    public final static int DELAY_TIME = 60010;

    /**
     * <p> 获取验证码 </p>
     */
    private void getSendAuthCode() {
        // Same number validation as login; no countdown starts and no request is sent if it fails.
        final String mobileno = phoneET.getText().toString();
        //判断输入内容是否合法
        if (StringUtil.isEmpty(mobileno)) {
            ToastUtil.showToast(LoginActivity.this, getString(R.string.mobile_no));
            return;
        } else if (!StringUtil.isMobile(mobileno)) {
            ToastUtil.showToast(LoginActivity.this, getString(R.string.mobile_regex));
            return;
        }
        //开始倒计时
        countDownTime = new CountDownTime(DELAY_TIME, 1000);
        countDownTime.start();
        // The button stays unclickable until the countdown's onFinish, so no second code request
        // can start during the countdown. The countdown starts before the request; a failed
        // request ends it at once.
        verfBT.setClickable(false);
        URLData urlData = UrlConfigManager.findURL(this, "SendAuthCode");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response
                .Listener<String>() {
            @Override
            public void onResponse(String json) {
                // Only the focus moves on success. The response body is not parsed, so the
                // countdown keeps running whatever the server answered.
                verfET.requestFocus();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No code was sent: the countdown ends, the button is enabled again and the
                // failure is shown.
                volleyError.printStackTrace();
                countDownTime.cancel();
                // cancel() does not invoke onFinish, so it is called directly to restore the
                // button's text and clickability.
                countDownTime.onFinish();
                ToastUtil.showToast(LoginActivity.this, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The literal "1" is passed as it stands alongside the number.
                return UrlUtil.getSendAuthCode(LoginActivity.this, mobileno, "1");
            }
        };
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000, DefaultRetryPolicy
                .DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Counts down on the code button of the enclosing activity, showing whole remaining seconds
     * and re-enabling the button when time runs out.
     */
    class CountDownTime extends CountDownTimer {


        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verfBT.setText(R.string.get_verf);
            verfBT.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59500 ms left shows "59", and 999 ms left shows "0".
            verfBT.setText(millisUntilFinished / 1000 + "");
        }
    }
}
