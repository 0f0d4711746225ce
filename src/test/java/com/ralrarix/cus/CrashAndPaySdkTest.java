package com.ralrarix.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.melvetix.util.AppUtil;
import com.norlaro.apppaysdk.openapi.PFBAppPay;
import com.norlaro.apppaysdk.openapi.PayRequestOption;
import com.norlaro.apppaysdk.utils.DbHelper;
import com.norlaro.apppaysdk.utils.SignUtils;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Crash reports saved and sent at the next start; the payment SDK's signed request over HTTP. */
public class CrashAndPaySdkTest extends AppTestBase {

    @Test
    public void crashIsSavedAndSentAtTheNextStart() throws Exception {
        File dir = new File(AppUtil.SAVE_PATH);
        List<String> before = Arrays.asList(dir.list());
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in the worker");
        }, "worker");
        worker.start();
        worker.join();
        List<String> saved = new ArrayList<>(Arrays.asList(dir.list()));
        saved.removeAll(before);
        assertEquals(1, saved.size());
        File report = new File(dir, saved.get(0));

        app().onCreate();   // the next start
        waitFor("the report on the server", () -> server.crashReports().stream()
                .anyMatch(r -> r.get("content").contains("IllegalStateException: boom in the worker")
                        && r.get("content").contains("thread=worker")));
        waitFor("the sent report removed", () -> !report.exists());
    }

    @Test
    public void paySdkSignsItsRequestAndPostsItOverHttp() throws Exception {
        // The sign rule, on a known example; empty values are left out.
        Map<String, String> example = new HashMap<>();
        example.put("appid", "wxd930ea5d5a258f4f");
        example.put("mch_id", "10000100");
        example.put("device_info", "1000");
        example.put("body", "test");
        example.put("nonce_str", "ibuaiVcKdpRxkhJA");
        example.put("attach", "");
        assertEquals("9A0A8659F005D6984697E2CA0A9CF3B7",
                SignUtils.requestParams(example, "192006250b4c09247ec02edce69f6a2d").get("sign"));

        // init read the manifest's meta-data at this start; the request carries it.
        PayRequestOption option = new PayRequestOption(app()).setApiKey(PFBAppPay.API_KEY).setMchId("10000100")
                .setBody("水果 & 蔬菜").setOutTradeNo("5001").setTotalFee("1250").setNotifyUrl("http://127.0.0.1/notify");
        Map<String, String> params = option.buildParams();
        assertEquals("YOUR_WECHAT_APP_ID", params.get("appid"));
        assertEquals(SignUtils.requestParams(params, "YOUR_PAY_API_KEY").get("sign"), params.get("sign"));

        // wxPay posts it to the manifest's gateway; the answer's pay request reaches WeChat, which answers unpaid.
        PFBAppPay.wxPay(option);
        waitFor("WeChat's answer", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertTrue(ShadowLog.getLogsForTag("payJsonData").get(0).msg.contains("\"partnerid\":\"10000100\""));
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> MainActivity.PAY_CANCEL.equals(i.getAction())));

        // Signed with another key: the gateway refuses it and WeChat is not called.
        PFBAppPay.wxPay(option.setApiKey("wrong"));
        waitFor("the refusal", () -> !ShadowLog.getLogsForTag("return_msg").isEmpty());
        assertEquals("sign does not match", ShadowLog.getLogsForTag("return_msg").get(0).msg);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // DbHelper's tables from DbConstants: the HTTP cache holds one row per url.
        SQLiteDatabase db = new DbHelper(app()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("url", "http://127.0.0.1/a");
        assertTrue(db.insert("http_cache", null, row) > 0);
        assertEquals(-1, db.insert("http_cache", null, row));
    }
}
