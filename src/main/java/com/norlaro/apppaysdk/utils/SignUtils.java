/*
 * Supplies a device identifier, a random nonce and a request signature. requestParams builds the
 * signing text from the sorted params and apiKey, passes it to md5 and upper-cases the lowercase
 * hex that md5 returns. No method keeps state, so the calls may come in any order.
 */
package com.norlaro.apppaysdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SignUtils {

    /**
     * The IMEI when the app may read it, else the Android id, else "".
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // Reading the device id without the phone-state permission throws; that counts as no
            // id and falls through to the Android id.
            imei = null;
        }
        if (StringUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null, so callers can append the result directly.
        return imei == null ? "" : imei;
    }

    /**
     * A random 32-character nonce (a UUID without its dashes).
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The params plus their "sign": the non-empty params except sign, sorted by key, joined as
     * k1=v1&k2=v2, followed by &key=apiKey, MD5 in upper-case hex.
     */
    public static Map<String, String> requestParams(Map<String, String> params, String apiKey) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting fixes the order whatever the map's iteration order. For example, {b=2, a=1,
        // c="", sign=x} with apiKey K signs "a=1&b=2&key=K".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if ("sign".equals(key) || StringUtils.isEmpty(value)) {
                continue;
            }
            sb.append(key).append('=').append(value).append('&');
        }
        // The & left after the last pair joins it to key. When no pair is kept, the text is just
        // key=apiKey.
        sb.append("key=").append(apiKey);
        // A copy, so the caller's map is untouched and any old sign is overwritten.
        Map<String, String> signed = new HashMap<String, String>(params);
        signed.put("sign", md5(sb.toString()).toUpperCase());
        return signed;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first, then low, giving two lowercase hex digits per byte; the 16
                // digest bytes give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
