// Stand-in for the payment SDK's gateway (com.norlaro.apppaysdk): checks the signed form and answers with a
// WeChat pay request; it takes no payment.
package com.shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.*;

/**
 * The gateway PFBAppPay.wxPay posts to (the manifest's "paygateway" meta-data). The merchant key is the manifest's
 * "apikey" meta-data (system property app.manifest, default src/main/AndroidManifest.xml). A good form gets
 * result_code SUCCESS and a pay_json for WeChat; a missing field or a wrong sign gets FAIL with a return_msg.
 */
final class PayGateway {
    static final String PATH = "/pay/gateway";
    private static final String[] REQUIRED = {"appid", "mch_id", "body", "openid", "out_trade_no", "total_fee", "notify_url",
            "sign"};

    static JSONObject answer(Map<String, String> form) {
        for (String field : REQUIRED)
            if (form.get(field) == null || form.get(field).isEmpty()) return fail("missing field " + field);
        String key = apiKey();
        if (!sign(form, key).equals(form.get("sign"))) return fail("sign does not match");
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", form.get("appid"));
        pay.put("partnerid", form.get("mch_id"));
        pay.put("prepayid", "wx" + Shop.md5(form.get("out_trade_no") + "|" + form.get("nonce_str")));
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("sign", sign(pay, key));
        return new JSONObject().fluentPut("return_code", "SUCCESS").fluentPut("result_code", "SUCCESS")
                .fluentPut("pay_json", JSON.toJSONString(pay));
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("return_code", "SUCCESS").fluentPut("result_code", "FAIL")
                .fluentPut("return_msg", msg);
    }

    /** Non-empty fields except sign, sorted by name, as k=v joined by &, then &key=KEY; MD5 in upper-case hex. */
    static String sign(Map<String, String> fields, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet())
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty())
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return Shop.md5(sb.append("key=").append(key).toString()).toUpperCase();
    }

    private static String apiKey() {
        String path = System.getProperty("app.manifest", "src/main/AndroidManifest.xml");
        try {
            NodeList meta = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
                    .getElementsByTagName("meta-data");
            for (int i = 0; i < meta.getLength(); i++) {
                Element m = (Element) meta.item(i);
                if ("apikey".equals(m.getAttribute("android:name"))) return m.getAttribute("android:value");
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the manifest " + path, e);
        }
        throw new IllegalStateException("no apikey meta-data in " + path);
    }
}
