/*
 * Shows the shops the customer has saved as a paged, pull-to-refresh list, and lets them pick one
 * as their location or delete several at once. setData fires the first StoreList request and
 * attaches the adapter; onMoreAsked fetches later pages, and onRefresh goes back to page 1.
 * pageNum and isHasMore are shared by these callbacks and by the response handler, which advances
 * or stops them. Edit mode, switched from the menu, shows the delete and select-all bar; the
 * adapter reports the selected ids, which pass through a confirmation dialog to deleteShops, and a
 * successful delete reloads from page 1 and leaves edit mode.
 */
package com.ralrarix.cus.fragment;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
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
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.adapter.MyCollectionShopsAdapter;
import com.ralrarix.cus.model.MyCollectionShopsModel;
import com.ralrarix.cus.parser.MyCollectionShopsParser;
import com.ralrarix.cus.task.RefreshTask;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * @description:我收藏的商家
 */
public class MyCollectionShops extends BaseFragment implements View.OnClickListener, OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private SuperRecyclerView recyclerView;
    /**
     * Holds the loaded shops. A page-1 response swaps in the parsed list object itself rather than
     * copying into this one, and later pages append to whichever list is current.
     */
    private ArrayList<MyCollectionShopsModel> dataList = new ArrayList<>();
    private MyCollectionShopsAdapter adapter;
    private TextView saveOrEdit;
    private Button addShop;
    private RelativeLayout editMenu;
    private LinearLayout allSelect;
    private Button allSelectButton;
    /**
     * True while the list is in edit mode; setEditState reads the current value to decide which
     * way to switch.
     */
    private boolean isEdit = false;
    /**
     * Mirrors the select-all button, so each tap flips it from its last shown state.
     */
    private boolean isAllSelect = false;
    /**
     * Next page to request. getParams reads it when Volley builds the body, so it must already
     * point at the wanted page when loadData runs. It starts at 1 and only grows when the server
     * reports more pages.
     */
    private int pageNum = 1;
    /**
     * Cleared when a response says there are no further pages; onMoreAsked then stops loading
     * until onRefresh sets it back.
     */
    private boolean isHasMore = true;

    @Override
    protected int initLayoutId() {
        return R.layout.my_collection_shops;
    }

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.my_shop));
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.super_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        saveOrEdit = (TextView) view.findViewById(R.id.common_menu_tv);
        editMenu = (RelativeLayout) view.findViewById(R.id.edit_menu_layout);
        allSelect = (LinearLayout) view.findViewById(R.id.all_select);
        allSelectButton = (Button) view.findViewById(R.id.all_select_button);
        addShop = (Button) view.findViewById(R.id.add_shops_bt);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.add_shops_bt).setOnClickListener(this);
        view.findViewById(R.id.common_menu).setOnClickListener(this);
        view.findViewById(R.id.delete_shops).setOnClickListener(this);
        view.findViewById(R.id.all_select).setOnClickListener(this);
        // The fragment is both the pull-to-refresh and the load-more listener, so onRefresh and
        // onMoreAsked share pageNum.
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        saveOrEdit.setText(getString(R.string.edit));
        // loadData only queues the request, and Volley delivers the response later on the main
        // thread, so the adapter created below exists by the time the handler calls refreshData.
        loadData();
        adapter = new MyCollectionShopsAdapter(mainGroup, this, dataList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called with a tapped shop. It stores the shop's latitude, longitude and display name as the
     * customer location, pops this screen off the back stack at once, then runs the RefreshTask
     * calls. A null model does nothing.
     */
    public void collectionShopItemClicked(MyCollectionShopsModel model) {
        if (model != null) {
            AppUtil.saveParam("customer_u_location_lat", model.getLatitude());
            AppUtil.saveParam("customer_u_location_lng", model.getLongitude());
            AppUtil.saveParam("customer_u_location_map_area", model.getShowName());
            getFragmentManager().popBackStackImmediate();
            RefreshTask.goShopFm();
            RefreshTask.refreshMainActivity();
            RefreshTask.refreshShopFm();
            RefreshTask.refreshShopCartFm();
        }
    }

    /**
     * Records the select-all state and swaps the button between its selected and unselected
     * backgrounds.
     */
    public void setAllSelectButton(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
        if (isAllSelect) {
            allSelectButton.setBackgroundResource(R.drawable.shape_orange_selected_btn);
        } else {
            allSelectButton.setBackgroundResource(R.drawable.shape_orange_no_select_btn);
        }
    }

    /**
     * Takes the current edit flag and switches to the opposite mode. True leaves edit mode: the
     * Edit label and add button show and the menu hides. False enters it: Done and the menu show,
     * and the add button becomes invisible but keeps its space.
     */
    private void setEditState(boolean editState) {
        if (editState) {
            isEdit = false;
            adapter.setIsEdit(isEdit);
            saveOrEdit.setText(getString(R.string.edit));
            editMenu.setVisibility(View.GONE);
            addShop.setVisibility(View.VISIBLE);
        } else {
            isEdit = true;
            adapter.setIsEdit(isEdit);
            saveOrEdit.setText(getString(R.string.done));
            editMenu.setVisibility(View.VISIBLE);
            addShop.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu:
                // Passing the current flag toggles the mode: from false this enters edit mode,
                // from true it leaves it.
                setEditState(isEdit);
                break;
            case R.id.all_select:
                // Flips the flag first, so the adapter and the button both receive the new state.
                isAllSelect = !isAllSelect;
                adapter.setAllSelect(isAllSelect);
                setAllSelectButton(isAllSelect);
                break;
            case R.id.delete_shops:
                // An empty id string means nothing is selected, so only a toast is shown and no
                // dialog opens.
                String ids = adapter.getSelectedId();
                if (!StringUtil.isEmpty(ids)) {
                    new AlertDialogWrapper.Builder(mainGroup)
                            .setTitle(R.string.title_tip)
                            .setMessage(R.string.shop_delete_confirm)
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // The delete is sent only after the user confirms; cancelling
                                    // just closes the dialog.
                                    deleteShops(ids);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    ToastUtil.showToast(mainGroup, R.string.no_selected);
                }
                break;
            case R.id.add_shops_bt:
                mainGroup.addFragment(new StoresAddFm());
                break;
        }
    }

    public void loadData() {
        cancelProgressDialog();
        // Looks up the StoreList endpoint by key; the page number is added later in getParams.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "StoreList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skips all handling once the fragment has left its activity, because
                        // getString and the views would no longer be usable.
                        if (getActivity() != null && isAdded()) {
                            cancelProgressDialog();
                            BaseModel model = MyCollectionShopsParser.getStoreListParser(response);
                            if (model.getCode() == BaseParser.SUCCESS_CODE) {
                                if (model.getResult() != null) {
                                    // Page 1 replaces the list and later pages add to it. A null
                                    // result leaves the list and the paging state as they were.
                                    if (pageNum > 1) {
                                        dataList.addAll((ArrayList) model.getResult());
                                    } else {
                                        dataList = (ArrayList) model.getResult();
                                    }
                                    adapter.refreshData(dataList);
                                    // Example: with pageNum 1 and hasMore true, page 1 loads and
                                    // pageNum moves to 2 for the next onMoreAsked. A missing
                                    // pagination block or hasMore false keeps pageNum as it is and
                                    // clears isHasMore.
                                    if (model.getPagination() != null && model.getPagination().isHasMore()) {
                                        pageNum++;
                                    } else {
                                        isHasMore = false;
                                    }
                                }
                            } else {
                                // Falls back to the generic server error text when the server
                                // sends no message.
                                ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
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
                // pageNum is read here, when the body is built, so the value sent is the one
                // current at send time.
                return UrlUtil.getStoreList(mainGroup, pageNum + "");
            }
        };
        // 30-second timeout with one retry. Volley grows the retry's timeout by the timeout times
        // the multiplier, so the second try gets 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    public void deleteShops(final String ids) {
        // Whichever callback runs while the fragment is still attached closes this dialog.
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "StoreDelete");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            cancelProgressDialog();
                            BaseModel model = BaseParser.parser(response);
                            if (model.getCode() == BaseParser.SUCCESS_CODE) {
                                // Reloads from page 1.
                                onRefresh();
                                ToastUtil.showToast(mainGroup, R.string.done);
                                // Passing true takes the screen out of edit mode after the delete.
                                setEditState(true);
                            } else {
                                ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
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
                // ids is the string from the adapter, sent unchanged.
                return UrlUtil.deleteStore(mainGroup, ids);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    public void onRefresh() {
        // Resets paging, so the next response replaces the list instead of appending to it.
        pageNum = 1;
        isHasMore = true;
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // Hides the footer spinner first, so it never stays up when there is nothing more to load.
        recyclerView.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }
}
