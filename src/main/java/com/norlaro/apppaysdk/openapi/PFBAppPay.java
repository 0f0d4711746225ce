/*
 * Reads WeChat Pay settings from the app's manifest meta-data once, then posts a signed order to a
 * payment gateway and hands the prepay data it returns to the WeChat client. init must run before
 * wxPay, because it stores the Context and creates the registered IWXAPI that the wxPay callback
 * uses. wxPay sends the parameters built by PayRequestOption on a pool thread. The reply callback
 * builds a PayReq from the nested pay_json object only when result_code is SUCCESS; other replies
 * are just logged.
 */
package com.norlaro.apppaysdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.norlaro.apppaysdk.utils.AnsynHttpRequest;
import com.norlaro.apppaysdk.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PFBAppPay {
	/**
	 * Filled by init from the meta-data keys wxappid, apikey and paygateway; each stays null if
	 * its key or the whole meta-data bundle is absent.
	 */
	public static String WXPAY_APPID;
	public static String API_KEY;
	public static String PAY_GATEWAY;

	private static final String BASE_URL = "https://pay.example/gateway";
	private static final String DEBUG_URL = "https://test.pay.example/gateway";

	/**
	 * Makes repeated init calls no-ops, so the first Context and app id are the ones kept.
	 */
	private static boolean hasInit = false;
	private static Context mContext;
	private static IWXAPI wxapi;

	/**
	 * 初始化SDK，需要在调用pay方法之前先调用，否则pay方法会抛出异常
	 * 
	 * @param context Context
	 */
	public static void init(Context context) {
		if (!hasInit) {
			mContext = context;

			try {
				Bundle bundle = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
				if (null != bundle) {
					WXPAY_APPID = bundle.getString("wxappid");
					API_KEY= bundle.getString("apikey");
					PAY_GATEWAY = bundle.getString("paygateway");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}


			// Only wxappid is required. The exception fires before hasInit is set, so a later init
			// call can try again.
			if (StringUtils.isEmpty(WXPAY_APPID)) {
				throw new IllegalArgumentException("请在manifest文件中配置元数据wxappid");
			}
			wxapi = WXAPIFactory.createWXAPI(mContext, WXPAY_APPID);
			wxapi.registerApp(WXPAY_APPID);
			hasInit = true;
		}
	}

	public static void wxPay(PayRequestOption option) {
		String baseUrl = null;

		// The debug flag picks the test or production URL, but a non-empty paygateway meta-data
		// value overrides both; for example, debug true with paygateway set still posts to
		// paygateway.
		if(option.getDebugModel()){
			baseUrl = DEBUG_URL;
		}else{
			baseUrl = BASE_URL;
		}
		if (!StringUtils.isEmpty(PAY_GATEWAY)) {
			baseUrl = PAY_GATEWAY;
		}

		if (!hasInit) {
			throw new IllegalStateException("请在调用 pay 方法之前先初始化SunfundOpenApi");
		}

		// buildParams runs here on the caller's thread, so missing required fields throw
		// IllegalArgumentException before any request starts; isRetry false makes a blank reply go
		// to onError once.
		AnsynHttpRequest.requestByPost(mContext, baseUrl, option.buildParams(), false, new AnsynHttpRequest.ObserverCallBack() {

			@Override
			public void onError() {
			}

			@Override
			public void back(String back) {
				try {
					Log.i("JSON", back);
					JSONObject jsonObject = new JSONObject(back);
					String result_code = jsonObject.optString("result_code");
					// Any result_code other than exactly SUCCESS takes the else branch and only
					// logs return_msg.
					if (result_code != null && result_code.equals("SUCCESS")) {
						// getString throws when pay_json is missing; the catch below prints it and
						// no payment starts.
						String payJsonData = jsonObject.getString("pay_json");
						Log.i("payJsonData",payJsonData);
						if (StringUtils.isBlank(payJsonData)) return;

						JSONObject payJsonLoad = new JSONObject(payJsonData);
						PayReq req = new PayReq();
						// Each lowercase key of pay_json maps to one PayReq field; optString
						// leaves a missing key as an empty field rather than failing.
						req.appId = payJsonLoad.optString("appid");
						req.partnerId = payJsonLoad.optString("partnerid");
						req.prepayId = payJsonLoad.optString("prepayid");
						req.packageValue = payJsonLoad.optString("package");
						req.nonceStr = payJsonLoad.optString("noncestr");
						req.timeStamp = payJsonLoad.optString("timestamp");
						req.sign = payJsonLoad.optString("sign");
						// Runs on the worker thread and relies on the wxapi created in init.
						wxapi.sendReq(req);
					} else {
						String returnMsg = jsonObject.optString("return_msg");
						if (!StringUtils.isEmpty(returnMsg)) {
							 Log.i("return_msg",returnMsg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
