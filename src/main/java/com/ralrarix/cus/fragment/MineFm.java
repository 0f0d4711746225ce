package com.ralrarix.cus.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melvetix.AppManager;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.model.MessageModel;
import com.ralrarix.cus.parser.MessageParser;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineFm extends BaseFragment implements View.OnClickListener {
    private TextView phoneNum;
    private SimpleDraweeView head;
    private ImageView unread;
    private ImageView payment;
    private ImageView receivables;
    private ImageView evaluate;
    private ImageView refund;
    private List<MessageModel> unReadList;

    @Override
    protected int initLayoutId() {
        return R.layout.mine;
    }

    @Override
    protected void initView(View view) {
        phoneNum = (TextView) view.findViewById(R.id.phone_num);
        head = (SimpleDraweeView) view.findViewById(R.id.head);
        unread = (ImageView) view.findViewById(R.id.unread);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.set).setOnClickListener(this);
        view.findViewById(R.id.message).setOnClickListener(this);
        view.findViewById(R.id.show_my_order).setOnClickListener(this);
        view.findViewById(R.id.item_payment_container).setOnClickListener(this);
        view.findViewById(R.id.item_receivables_container).setOnClickListener(this);
        view.findViewById(R.id.item_evaluate_container).setOnClickListener(this);
        view.findViewById(R.id.item_refund_container).setOnClickListener(this);
        view.findViewById(R.id.item_ads_container).setOnClickListener(this);
        view.findViewById(R.id.item_shop_container).setOnClickListener(this);
        view.findViewById(R.id.item_coupon_container).setOnClickListener(this);
        view.findViewById(R.id.item_community_container).setOnClickListener(this);
        view.findViewById(R.id.item_service_line_container).setOnClickListener(this);
        view.findViewById(R.id.item_feedback_container).setOnClickListener(this);
        view.findViewById(R.id.item_share_container).setOnClickListener(this);
        view.findViewById(R.id.item_help_container).setOnClickListener(this);
        unread.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        phoneNum.setText(AppUtil.getParam("customer_u_photo", ""));
        loadMessage(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set:
                mainGroup.addFragment(new SetFm());
                break;
            case R.id.show_my_order:
                mainGroup.addFragment(new MyOrderFm(), 0);
                break;
            case R.id.unread:
            case R.id.message:
                showUnreadTag(false);
                mainGroup.addFragment(new MyMessageFm(), unReadList == null ? "1" : unReadList.get(0).getType());
                break;
            case R.id.item_payment_container:
                mainGroup.addFragment(new MyOrderFm(), 1);
                break;
            case R.id.item_receivables_container:
                mainGroup.addFragment(new MyOrderFm(), 2);
                break;
            case R.id.item_evaluate_container:
                mainGroup.addFragment(new MyOrderFm(), 3);
                break;
            case R.id.item_ads_container:
                mainGroup.addFragment(new AddressFm());
                break;
            case R.id.item_shop_container:
                mainGroup.addFragment(new MyCollectionShops());
                break;
            case R.id.item_service_line_container:
                Intent intent = new MQIntentBuilder(mainGroup).build();
                startActivity(intent);
                break;
            case R.id.item_feedback_container:
                mainGroup.addFragment(new FeedBackFm());
                break;
            case R.id.item_share_container:
                share();
                break;
            case R.id.item_help_container:
                mainGroup.addFragment(new HelpFm());
                break;
        }
    }

    private void loadMessage(final int type) {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "MessageList");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null && isAdded()) {
                    BaseModel baseModel = MessageParser.parser(response);
                    if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                        ArrayList<MessageModel> list = (ArrayList<MessageModel>) baseModel.getResult();
                        if (list != null && list.size() > 0) {
                            if (type == 1) {
                                if (hasUnread(list)) {
                                    showUnreadTag(true);
                                    unReadList = list;
                                } else {
                                    loadMessage(2);
                                }
                            } else {
                                if (hasUnread(list)) {
                                    showUnreadTag(true);
                                    unReadList = list;
                                } else {
                                    showUnreadTag(false);
                                }
                            }
                        } else {
                            if (type == 1) {
                                loadMessage(2);
                            } else {
                                showUnreadTag(false);
                            }
                        }
                    } else {
                        cancelProgressDialog();
                        ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()) {
                    cancelProgressDialog();
                    error.printStackTrace();
                    ToastUtil.showToast(mainGroup, getString(R.string.server_error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getMessageList(mainGroup, type + "", "1");
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    private boolean hasUnread(ArrayList<MessageModel> list) {
        if (list == null || list.size() <= 0)
            return false;
        for (MessageModel temp :
                list) {
            if (temp.getIsRead().equals("false")) {
                return true;
            }
        }
        return false;
    }

    private void showUnreadTag(boolean isShow) {
        if (isShow) {
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
        MainActivity activity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (activity != null) {
            activity.setMessageTag(isShow);
            activity.refreshCardCount();
        }
    }

    private void share() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.app_name));
        oks.setText(getString(R.string.share_text));
        oks.setImageUrl("http://img.example/share_icon.png");
        oks.setUrl("http://app.example/download");
        oks.setComment(getString(R.string.app_name));
        oks.setSite(getString(R.string.app_name));
        oks.show(mainGroup);
    }
}
