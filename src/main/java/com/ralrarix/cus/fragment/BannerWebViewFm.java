/*
 * Shows a web page whose address is passed as the first argument of setData(Object...), inside the
 * about_me layout with the web view's bottom margin removed.
 */
package com.ralrarix.cus.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.melvetix.fragment.BaseFragment;
import com.melvetix.view.HWebView;
import com.ralrarix.cus.R;

public class BannerWebViewFm extends BaseFragment {
    private HWebView webView;
    private String loadUrl;

    @Override
    protected int initLayoutId() {
        return R.layout.about_me;
    }

    @Override
    protected void initView(View parent) {
        webView = (HWebView) parent.findViewById(R.id.about_hweb);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.bottomMargin=0;
        webView.setLayoutParams(layoutParams);
        // loadUrl must be set before the view is built; otherwise a null address is loaded.
        webView.getWebView().loadUrl(loadUrl);
    }

    @Override
    protected void initEvent(View parent) {
        parent.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }

    @Override
    protected void setData() {

    }

    @Override
    public void setData(Object... data) {
        super.setData(data);
        if (data != null && data.length > 0) {
            // The cast throws ClassCastException if the first argument is not a String.
            loadUrl = (String) data[0];
        }
    }
}
