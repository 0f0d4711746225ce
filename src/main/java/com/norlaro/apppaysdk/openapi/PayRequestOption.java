/*
 * Collects the fields of one WeChat App pay order in a map, then validates and signs them for
 * PFBAppPay.wxPay. The constructor seeds fixed values (service type, trade type, CNY currency),
 * device-derived values and the appid read by PFBAppPay.init. init must therefore run first, or
 * appid is null and buildParams throws. Setters return this for chaining and overwrite any earlier
 * value for the same key.
 */
package com.norlaro.apppaysdk.openapi;

import android.content.Context;

import com.norlaro.apppaysdk.utils.SignUtils;
import com.norlaro.apppaysdk.utils.StringUtils;
import com.norlaro.apppaysdk.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class PayRequestOption {
	
	private Map<String, String> paramsMap;
	/**
	 * Set only through setApiKey and passed to SignUtils when signing; buildParams does not check
	 * it.
	 */
	private String apikey;
	/**
	 * Read by wxPay through getDebugModel to choose the test gateway URL.
	 */
	private boolean isDebugMode = false;
	
	public PayRequestOption(Context context) {
		paramsMap = new HashMap<String, String>();
		paramsMap.put("appid", PFBAppPay.WXPAY_APPID);
		paramsMap.put("service_type", "WECHAT_APP");
        paramsMap.put("spbill_create_ip", SystemUtils.getLocalIpAddress(context));
        paramsMap.put("device_info", SignUtils.getIMEI(context));
        // Created once per object, so calling buildParams twice on the same object reuses this
        // nonce.
        paramsMap.put("nonce_str", SignUtils.getUUID());
        paramsMap.put("fee_type", "CNY");
        paramsMap.put("trade_type", "APP");
	}

	public PayRequestOption setApiKey(String apikey){
		this.apikey = apikey;
		return this;
	}
	
	/**
	 * One value fills both mch_id and openid, which buildParams requires as two separate keys.
	 */
	public PayRequestOption setMchId(String mchId){
		paramsMap.put("mch_id", mchId);
		paramsMap.put("openid", mchId);
		return this;
	}

	/**
	 * 附加数据 非必要参数
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setAttach(String str) {
		paramsMap.put("attach", str);
		return this;
	}

	/**
	 * 商品描述 （必要参数）
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setBody(String str) {
		paramsMap.put("body", str);
		return this;
	}

	/**
	 * 商品详情 非必要参数
	 * @param str json
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setDetail(String str) {
		paramsMap.put("detail", str);
		return this;
	}

	/**
	 * 订单号 （必要参数）
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setOutTradeNo(String str) {
		paramsMap.put("out_trade_no", str);
		return this;
	}

	/**
	 * 支付总金额 （必要参数）
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setTotalFee(String str) {
		// Stored as given; nothing here checks that it is numeric.
		paramsMap.put("total_fee", str);
		return this;
	}

	/**
	 * 回调地址 （必要参数）
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setNotifyUrl(String url) {
		paramsMap.put("notify_url", url);
		return this;
	}

	/**
	 * 开始时间 非必要参数
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setStartTime(String startTime) {
		paramsMap.put("time_start", startTime);
		return this;
	}

	/**
	 * 结束时间 非必要参数
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setExpireTime(String expireTime) {
		paramsMap.put("time_expire", expireTime);
		return this;
	}

	/**
	 * 商品标记 非必要参数
	 * @return 当前 RequestOption 对象本身
	 */
	public PayRequestOption setGoodsTag(String goodsTag) {
		paramsMap.put("goods_tag", goodsTag);
		return this;
	}


	public PayRequestOption setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
		return this;
	}

	public boolean getDebugModel(){
		return isDebugMode;
	}
	public Map<String, String> buildParams() {
		checkParams("appid");
		checkParams("mch_id");
		checkParams("body");
		checkParams("openid");
		checkParams("out_trade_no");
		checkParams("total_fee");
		checkParams("notify_url");

		// Returns the map that SignUtils.requestParams builds from the collected fields and
		// apikey.
		return SignUtils.requestParams(paramsMap,apikey);
	}

	private void checkParams(String key) {
		// A key fails when it is absent or its value is empty; for example, never calling setBody
		// leaves body absent, and buildParams throws "必要参数 body 为空!".
		if (!paramsMap.containsKey(key) || StringUtils.isEmpty(paramsMap.get(key))) {
			throw new IllegalArgumentException("必要参数 " + key + " 为空!");
		}
	}

}
