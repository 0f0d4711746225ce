/*
 * Maps endpoint keys to full addresses read from an XML resource. findURL loads the whole file
 * into a map on its first call and answers every later call from that map; it is synchronized, so
 * concurrent first calls load the file only once.
 */
package com.melvetix.net;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.melvetix.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the URL config res/xml/url_config.xml:
 * {@code <UrlConfig Host="http://host:port"><Node Key="..." Expires="0" NetType="post" Url="/path"/>...}
 * A node's address is Host + Url. The file is read once and kept.
 */
public class UrlConfigManager {

    private static Map<String, URLData> urlMap;

    public static synchronized URLData findURL(Context context, String key) {
        if (urlMap == null) {
            urlMap = loadUrlConfig(context);
        }
        // An unknown key gives null.
        return urlMap.get(key);
    }

    private static Map<String, URLData> loadUrlConfig(Context context) {
        Map<String, URLData> map = new HashMap<String, URLData>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.url_config);
        try {
            String host = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("UrlConfig".equals(parser.getName())) {
                        // Nodes met before the UrlConfig tag get the path alone, since host starts
                        // empty.
                        host = parser.getAttributeValue(null, "Host");
                    } else if ("Node".equals(parser.getName())) {
                        URLData urlData = new URLData();
                        urlData.setUrl(host + parser.getAttributeValue(null, "Url"));
                        // A repeated Key keeps the last node read.
                        map.put(parser.getAttributeValue(null, "Key"), urlData);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A failed load leaves urlMap null, so the next call reads the file again.
            throw new IllegalStateException("url_config.xml cannot be read", e);
        } catch (IOException e) {
            throw new IllegalStateException("url_config.xml cannot be read", e);
        } finally {
            parser.close();
        }
        return map;
    }
}
