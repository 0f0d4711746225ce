/*
 * Help page that shows a customer service phone number and opens the dialer on it when its row is
 * tapped.
 */
package com.ralrarix.cus.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.melvetix.fragment.BaseFragment;
import com.ralrarix.cus.R;

public class HelpFm extends BaseFragment implements View.OnClickListener {
    private TextView phoneNum;

    @Override
    protected int initLayoutId() {
        return R.layout.help;
    }

    @Override
    protected void initView(View parent) {
        setTitle(parent.findViewById(R.id.title_tv), getString(R.string.help));
        phoneNum = (TextView) parent.findViewById(R.id.service_photo_num);
    }

    @Override
    protected void initEvent(View parent) {
        parent.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        parent.findViewById(R.id.service_photo_num_layout).setOnClickListener(this);
        parent.findViewById(R.id.common_problem).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The number is inserted into the phone_service format string; the same literal is dialled
        // in onClick, so both must change together.
        phoneNum.setText(String.format(getString(R.string.phone_service), "10000000000"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_photo_num_layout:
                goCallPhone("10000000000");
                break;
        }
    }

    private void goCallPhone(String phoneStr) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call,
        // so no call permission is needed.
        Intent callPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneStr));
        callPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callPhone);
    }
}
