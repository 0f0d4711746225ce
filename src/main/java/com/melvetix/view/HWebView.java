package com.melvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView the layouts use for web pages (product detail, about): JavaScript on, pages fitted
 * to the width, and links opened in this view rather than in a browser.
 */
public class HWebView extends WebView {

    public HWebView(Context context) {
        super(context);
        init();
    }

    public HWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient());
    }

    public WebView getWebView() {
        return this;
    }
}
