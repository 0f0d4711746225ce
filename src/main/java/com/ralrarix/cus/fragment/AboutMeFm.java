/*
 * Shows a fixed about page in an embedded web view under a title bar, with the back button wired
 * to the base fragment's shared back handler.
 */
package com.ralrarix.cus.fragment;

import android.view.View;

import com.melvetix.fragment.BaseFragment;
import com.melvetix.view.HWebView;
import com.ralrarix.cus.R;

public class AboutMeFm extends BaseFragment {

    public static final String ABOUT_URL="http://www.shop.example/aboutus.html";

    private HWebView webView;

    @Override
    protected int initLayoutId() {
        return R.layout.about_me;
    }

    @Override
    protected void initView(View contentView) {
        webView=(HWebView) contentView.findViewById(R.id.about_hweb);
        setTitle(contentView.findViewById(R.id.title_tv), getString(R.string.about_me));
        // The page loads once, when the view is built.
        webView.getWebView().loadUrl(ABOUT_URL);
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void initEvent(View contentView) {
        contentView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }
}
