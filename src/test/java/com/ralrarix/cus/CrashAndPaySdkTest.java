package com.ralrarix.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.melvetix.util.AppUtil;
import com.norlaro.apppaysdk.openapi.PFBAppPay;
import com.norlaro.apppaysdk.openapi.PayRequestOption;
import com.norlaro.apppaysdk.utils.AnsynHttpRequest;
import com.norlaro.apppaysdk.utils.DbHelper;
import com.norlaro.apppaysdk.utils.SignUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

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
        Map<String, String> params = new PayRequestOption(app()).setApiKey(PFBAppPay.API_KEY).setMchId("10000100")
                .setBody("水果 & 蔬菜").setOutTradeNo("5001").setTotalFee("1250")
                .setNotifyUrl("http://127.0.0.1/notify").buildParams();
        assertEquals("YOUR_WECHAT_APP_ID", params.get("appid"));
        assertEquals(SignUtils.requestParams(params, "YOUR_PAY_API_KEY").get("sign"), params.get("sign"));

        // The form goes out over real HTTP and the answer comes back to the callback.
        Map<String, String> received = new ConcurrentHashMap<>();
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/gateway", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] answer = "{\"result_code\":\"FAIL\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        gateway.start();
        AtomicReference<String> back = new AtomicReference<>();
        try {
            AnsynHttpRequest.requestByPost(app(), "http://127.0.0.1:" + gateway.getAddress().getPort() + "/gateway",
                    params, false, new AnsynHttpRequest.ObserverCallBack() {
                        @Override
                        public void back(String json) {
                            back.set(json);
                        }

                        @Override
                        public void onError() {
                            back.set("error");
                        }
                    });
            waitFor("the gateway's answer", () -> back.get() != null);
        } finally {
            gateway.stop(0);
        }
        assertEquals("{\"result_code\":\"FAIL\"}", back.get());
        assertEquals(params, received);

        // DbHelper's tables from DbConstants: the HTTP cache holds one row per url.
        SQLiteDatabase db = new DbHelper(app()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("url", "http://127.0.0.1/a");
        assertTrue(db.insert("http_cache", null, row) > 0);
        assertEquals(-1, db.insert("http_cache", null, row));
    }
}
