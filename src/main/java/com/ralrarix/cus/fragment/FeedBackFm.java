/*
 * Sends user feedback, a title and a body, to the server entry named FeedBack and closes the page
 * when the server accepts it. The submit button checks that both fields are non-empty, title
 * first, before feedBack() posts them. The header menu, labelled with the service line text, opens
 * the activity built by MQIntentBuilder.
 */
package com.ralrarix.cus.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.Map;

public class FeedBackFm extends BaseFragment implements View.OnClickListener{
    private EditText feedTitle, feedContent;
    private TextView menu;

    @Override
    protected int initLayoutId() {
        return R.layout.feed_back;
    }

    @Override
    protected void initView(View parent) {
        setTitle(parent.findViewById(R.id.title_tv), getString(R.string.feedback));
        feedTitle = (EditText) parent.findViewById(R.id.feed_title);
        feedContent = (EditText) parent.findViewById(R.id.feed_content);
        menu = (TextView) parent.findViewById(R.id.common_menu_tv);
        menu.setText(R.string.service_line);
    }

    @Override
    protected void initEvent(View parent) {
        parent.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        parent.findViewById(R.id.feed_submit).setOnClickListener(this);
        parent.findViewById(R.id.common_menu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_submit:
                // Only the first empty field is reported; the content is checked only once the
                // title passes.
                if (judgmentString(feedTitle.getText().toString())) {
                    ToastUtil.showToast(mainGroup, R.string.title_donot_null);
                } else if (judgmentString(feedContent.getText().toString())) {
                    ToastUtil.showToast(mainGroup, R.string.content_donot_null);
                } else {
                    feedBack();
                }
                break;
            case R.id.common_menu:
                startActivity(new MQIntentBuilder(mainGroup).build());
                break;
        }
    }

    private boolean judgmentString(String s) {
        // Emptiness is whatever StringUtil.isEmpty decides; no trimming is done here, so the test
        // sees the raw field text.
        return StringUtil.isEmpty(s);
    }

    @Override
    protected void setData() {

    }

    private void feedBack() {
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "FeedBack");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel baseModel = BaseParser.parser(response);
                // A reply after the fragment is detached is dropped, since getFragmentManager and
                // getString need an attached fragment.
                if (getActivity() == null || isAdded() == false) {
                    return;
                }
                cancelProgressDialog();
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    cancelProgressDialog();
                    // On success the page closes without a toast, leaving the user on the page
                    // below.
                    getFragmentManager().popBackStackImmediate();
                } else {
                    ToastUtil.showToast(mainGroup,StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || isAdded() == false) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                // Network failures and timeouts show only the generic text; the fields keep their
                // content, so the user can submit again.
                ToastUtil.showToast(mainGroup,getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The field text is read when Volley builds the request body, not when submit was
                // tapped, so edits made before the request is sent go into it.
                return UrlUtil.sendFeedBack(mainGroup,feedTitle.getText().toString(),feedContent.getText().toString());
            }
        };
        // 30 s timeout and one retry; Volley's multiplier of 1.0 raises the retry's timeout to
        // 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
