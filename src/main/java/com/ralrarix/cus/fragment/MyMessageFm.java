/*
 * Shows the customer's messages in two tabs, user and system, each with its own list, adapter,
 * page counter and more-pages flag. The starting tab comes from the String passed to
 * setData(Object...), which must run before the view setup: "2" opens the system tab and anything
 * else opens the user tab. Both lists load their first page as soon as the data is set. switchTab
 * marks the shown list by setting Boolean tags on the two recyclers, and the shared refresh and
 * load-more callbacks read those tags to choose which list's paging to reset or advance.
 */
package com.ralrarix.cus.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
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
import com.ralrarix.cus.adapter.MyMessageAdapter;
import com.ralrarix.cus.model.MessageModel;
import com.ralrarix.cus.parser.MessageParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * @description: 我的消息
 */
public class MyMessageFm extends BaseFragment implements View.OnClickListener, OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView userMessage, systemMessage;
    private SuperRecyclerView userRecyclerView, systemRecyclerView;
    private MyMessageAdapter userAdapter, systemAdapter;
    private ArrayList<MessageModel> userData, systemData;
    /**
     * Next page for each tab. Each counter grows only when a response reports more pages, and
     * returns to 1 when that tab is refreshed.
     */
    private int userPageNum = 1, systemPageNum = 1;
    /**
     * Cleared when a tab's response reports no further pages; load-more for that tab then does
     * nothing until the tab is refreshed.
     */
    private boolean userHasMore = true, systemHasMore = true;
    /**
     * Tab selector set by setData(Object...); if it is still null here, setData() throws on
     * equals.
     */
    private String type;

    @Override
    protected int initLayoutId() {
        return R.layout.my_message;
    }

    @Override
    protected void initView(View view) {
        userMessage = (TextView) view.findViewById(R.id.user_message);
        systemMessage = (TextView) view.findViewById(R.id.system_message);
        userRecyclerView = (SuperRecyclerView) view.findViewById(R.id.user_recycler);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        systemRecyclerView = (SuperRecyclerView) view.findViewById(R.id.system_recycler);
        systemRecyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        userMessage.setText(getString(R.string.user_message));
        systemMessage.setText(getString(R.string.system_message));
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        userMessage.setOnClickListener(this);
        systemMessage.setOnClickListener(this);
        userRecyclerView.setOnMoreListener(this);
        // This fragment is the listener for both lists, so onRefresh and onMoreAsked must use the
        // tags to find out which list fired.
        userRecyclerView.setRefreshListener(this);
        systemRecyclerView.setOnMoreListener(this);
        systemRecyclerView.setRefreshListener(this);
    }

    @Override
    protected void setData() {
        // switchTab must run before either list can ask for a refresh or more items. Those
        // callbacks unbox the recycler tags, and a missing tag would throw.
        if (type.equals("2")) {
            switchTab(R.id.system_message);
        } else {
            switchTab(R.id.user_message);
        }
        userAdapter = new MyMessageAdapter(mainGroup, this, userData);
        userRecyclerView.setAdapter(userAdapter);
        systemAdapter = new MyMessageAdapter(mainGroup, this, systemData);
        systemRecyclerView.setAdapter(systemAdapter);
        // Both tabs load their first page now, whichever one is shown.
        loadUserMessage();
        loadSystemMessage();
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        type = (String) objects[0];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_message:
            case R.id.system_message:
                switchTab(v.getId());
                break;
        }
    }

    /**
     * Shows one list and hides the other, and tags the shown recycler true and the hidden one
     * false. The selected header gets the white background and orange text, and the other gets the
     * transparent background and white text. An id other than the two tabs changes nothing.
     */
    private void switchTab(int id) {
        switch (id) {
            case R.id.user_message: {
                userRecyclerView.setVisibility(View.VISIBLE);
                systemRecyclerView.setVisibility(View.GONE);
                // These tags are the only record of the active tab that the list callbacks read.
                userRecyclerView.setTag(true);
                systemRecyclerView.setTag(false);
                userMessage.setBackgroundResource(R.drawable.shape_title_left_background_white);
                userMessage.setTextColor(getResources().getColor(R.color.orange));
                systemMessage.setBackgroundResource(R.drawable.shape_title_right_background_transparent);
                systemMessage.setTextColor(getResources().getColor(R.color.white));
                break;
            }
            case R.id.system_message: {
                userRecyclerView.setVisibility(View.GONE);
                systemRecyclerView.setVisibility(View.VISIBLE);
                userRecyclerView.setTag(false);
                systemRecyclerView.setTag(true);
                userMessage.setBackgroundResource(R.drawable.shape_title_left_background_transparent);
                userMessage.setTextColor(getResources().getColor(R.color.white));
                systemMessage.setBackgroundResource(R.drawable.shape_title_right_background_white);
                systemMessage.setTextColor(getResources().getColor(R.color.orange));
                break;
            }
        }
    }


    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // Routes to the user list only when its tag is true and the system tag is false; every
        // other combination goes to the system list.
        if ((boolean) userRecyclerView.getTag() && !(boolean) systemRecyclerView.getTag()) {
            userRecyclerView.hideMoreProgress();
            if (userHasMore) {
                loadUserMessage();
            }
        } else {
            systemRecyclerView.hideMoreProgress();
            if (systemHasMore) {
                loadSystemMessage();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Example: on the system tab, systemPageNum goes back to 1 and systemHasMore to true
        // before reloading, while the user tab's paging is untouched.
        if ((boolean) userRecyclerView.getTag() && !(boolean) systemRecyclerView.getTag()) {
            userPageNum = 1;
            userHasMore = true;
            loadUserMessage();
        } else {
            systemPageNum = 1;
            systemHasMore = true;
            loadSystemMessage();
        }
    }

    private void loadUserMessage() {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "MessageList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = MessageParser.parser(response);
                if (getActivity() != null && isAdded()) {
                    if (model.getCode() == BaseParser.SUCCESS_CODE) {
                        ArrayList data = (ArrayList) model.getResult();
                        // A null or empty page leaves userPageNum and userHasMore as they were and
                        // only redraws the list.
                        if (data != null && data.size() > 0) {
                            // The adapter receives the page number before it is advanced below, so
                            // it is the number of the page just received.
                            userAdapter.refresh(data, userPageNum);
                            if (model.getPagination() != null && model.getPagination().isHasMore()) {
                                userPageNum++;
                            } else {
                                userHasMore = false;
                            }
                        } else {
                            userAdapter.notifyDataSetChanged();
                        }
                    } else {
                        userAdapter.notifyDataSetChanged();
                        cancelProgressDialog();
                        ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()) {
                    userAdapter.notifyDataSetChanged();
                    cancelProgressDialog();
                    error.printStackTrace();
                    ToastUtil.showToast(mainGroup, getString(R.string.server_error));
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // "1" asks for user messages; the page number is read when Volley builds the body.
                return UrlUtil.getMessageList(mainGroup, "1", userPageNum + "");
            }
        };

        // 30-second timeout with one retry, the same policy as the system request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Mirrors loadUserMessage for the system tab: the same endpoint, with its own page counter,
     * more-pages flag and adapter.
     */
    private void loadSystemMessage() {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "MessageList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = MessageParser.parser(response);
                if (getActivity() != null && isAdded()) {
                    if (model.getCode() == BaseParser.SUCCESS_CODE) {
                        ArrayList data = (ArrayList) model.getResult();
                        if (data != null && data.size() > 0) {
                            systemAdapter.refresh(data, systemPageNum);
                            if (model.getPagination() != null && model.getPagination().isHasMore()) {
                                systemPageNum++;
                            } else {
                                systemHasMore = false;
                            }
                        } else {
                            systemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        systemAdapter.notifyDataSetChanged();
                        cancelProgressDialog();
                        ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()) {
                    systemAdapter.notifyDataSetChanged();
                    cancelProgressDialog();
                    error.printStackTrace();
                    ToastUtil.showToast(mainGroup, getString(R.string.server_error));
                }
            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // "2" selects system messages, the same value that opens this tab in setData.
                return UrlUtil.getMessageList(mainGroup, "2", systemPageNum + "");
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
