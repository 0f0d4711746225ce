/*
 * Receives the WeChat Pay result. WeChat starts this activity, and handleIntent on the IWXAPI
 * calls back onResp. For pay responses, errCode 0, -1 and -2 each send a broadcast carrying the
 * ORDER_ID read from AppUtil and show a toast: buy_success, pay_fail or pay_cancel. The activity
 * then finishes.
 */
package com.ralrarix.cus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melvetix.util.AppUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest result when the running activity is
		// reused, and the new intent is then handled the same way.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("wxpay", "onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付的响应类型
		if (resp.getType() == 5) {
			int code = resp.errCode;
			
			switch (code) {
			case 0:
				Intent intent = new Intent();
  			    intent.setAction("com.ralrarix.cus.buy_success");
  			    intent.putExtra("ORDER_ID", AppUtil.getParam("ORDER_ID", ""));
  			    sendBroadcast(intent);
				Toast.makeText(this, "支付成功！", Toast.LENGTH_SHORT).show();
				break;
				
			case -1:
				intent = new Intent();
  			    intent.setAction("com.ralrarix.cus.pay_fail");
  			    intent.putExtra("ORDER_ID", AppUtil.getParam("ORDER_ID", ""));
  			    sendBroadcast(intent);
				Toast.makeText(this, "包名、签名或appid不匹配", Toast.LENGTH_SHORT).show();
				break;
				
			case -2:
				intent = new Intent();
  			    intent.setAction("com.ralrarix.cus.pay_cancel");
  			    intent.putExtra("ORDER_ID", AppUtil.getParam("ORDER_ID", ""));
  			    sendBroadcast(intent);
				Toast.makeText(this, "您取消了本次支付！", Toast.LENGTH_SHORT).show();
				break;
				
			// Other error codes send no broadcast and show no toast, but still finish the
			// activity.
			default:
				break;
			}
            
   			finish();
		}
	}
}
