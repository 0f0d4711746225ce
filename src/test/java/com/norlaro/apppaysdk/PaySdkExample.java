package com.norlaro.apppaysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norlaro.apppaysdk.openapi.PFBAppPay;
import com.norlaro.apppaysdk.openapi.PayRequestOption;
import com.ralrarix.cus.wxapi.WXPayEntryActivity;
import com.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * A caller's part with the payment SDK: the back-end replacement (unless one already listens on the URL config's
 * port) serves the SDK's gateway that the manifest names; init, then wxPay with an order of its own. Prints the
 * WeChat pay request the gateway's answer produced and WeChat's answer (unpaid: there is no WeChat here).
 * Run: mvn test -Dtest=PaySdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkExample {

    @Test
    public void pay() throws Exception {
        ShopServer.startUnlessRunning("PaySdkExample");
        Application app = RuntimeEnvironment.getApplication();
        PFBAppPay.init(app);
        PFBAppPay.wxPay(new PayRequestOption(app).setApiKey(PFBAppPay.API_KEY).setMchId("10000100")
                .setBody("Example order").setOutTradeNo("EX" + System.currentTimeMillis()).setTotalFee("100")
                .setNotifyUrl("http://127.0.0.1/notify"));
        for (long end = System.currentTimeMillis() + 15000; shadowOf(app).peekNextStartedActivity() == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the gateway at " + PFBAppPay.PAY_GATEWAY + ": " + ShadowLog.getLogs());
            }
        }
        System.out.println("[PaySdkExample] WeChat pay request: " + ShadowLog.getLogsForTag("payJsonData").get(0).msg);
        Intent answer = shadowOf(app).getNextStartedActivity();
        System.out.println("[PaySdkExample] WeChat answered " + answer.getComponent().getShortClassName()
                + " errCode=" + answer.getIntExtra("_wxapi_baseresp_errcode", 0));
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("[PaySdkExample] the app then broadcast " + broadcast.getAction());
        }
    }
}
