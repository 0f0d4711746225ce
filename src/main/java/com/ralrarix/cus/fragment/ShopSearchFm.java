/*
 * Shows a search page that first offers quick picks (hot-search category tags from the server and
 * cached keyword tags) and then swaps to a two-column product grid once a search reply arrives.
 * The keyboard's search action, a hot tag tap (sets cid) and a history tag tap (fills the text
 * box) all go through onRefresh, which resets paging and calls loadProduct. Scrolling to the end
 * calls onMoreAsked for the next page. kw, cid, pageNumber and hasMore carry the search state
 * between these calls and the Volley callbacks, and a keyword search with results is saved to the
 * history.
 */
package com.ralrarix.cus.fragment;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cunoraz.tagview.OnTagClickListener;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.R;
import com.ralrarix.cus.SearchUtil;
import com.ralrarix.cus.adapter.ProductMultAdapter;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.model.ProductTypeModel;
import com.ralrarix.cus.model.SearchKeyModel;
import com.ralrarix.cus.parser.ProductParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class ShopSearchFm extends BaseFragment implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		OnMoreListener {
	private EditText searchKey;
	private TagView hotSearchTagV; // 热搜
	private TagView historyTagV; // 搜索历史
	private View quickSearchContainer; // 快速搜索容器
	private TextView searchHistoryShowTv; // 搜索历史
	private SuperRecyclerView productRv;
	/**
	 * Last hot-search result; a tapped tag's position indexes this list, so its order must match
	 * the order the tags were added in loadData.
	 */
	private ArrayList<ProductTypeModel> hotSearchList; // 热搜标签
	/**
	 * Reused between loads: cleared and refilled rather than recreated.
	 */
	private ArrayList<Tag> tagList; // 热搜
	private ArrayList<Tag> historySearchTags;
	/**
	 * Last history read from SearchUtil's cache; a tapped history tag's position indexes this
	 * list.
	 */
	private ArrayList<SearchKeyModel> searchKeyModelList;
	private int borderSize; // 间隙边框尺寸
	private int radius; // 半径
	private int textSize; // 标签大小
	/**
	 * Replaced by each reply's page in loadProduct; the adapter starts with this empty list.
	 */
	private ArrayList<ProductModel> productList = new ArrayList<>();
	private ProductMultAdapter adapter;
	/**
	 * Next page to request: starts at 1, reset by onRefresh, advanced only after a reply reports
	 * more pages.
	 */
	private int pageNumber = 1;
	/**
	 * Cleared when a reply has no pagination or reports no more; onMoreAsked loads nothing while
	 * it is false.
	 */
	private boolean hasMore = true;
	/**
	 * Overwritten from the text box at the start of every loadProduct.
	 */
	private String kw; // 搜索关键字
	/**
	 * Set only by a hot tag tap and cleared only by the common_menu button, so it stays in the
	 * request across later keyword searches.
	 */
	private String cid; // 分类Id

	@Override
	protected int initLayoutId() {
		return R.layout.shop_search;
	}

	@Override
	protected void initView(View parent) {
		searchKey = (EditText) parent.findViewById(R.id.title_edit);
		hotSearchTagV = (TagView) parent.findViewById(R.id.hot_search_tagv);
		historyTagV = (TagView) parent.findViewById(R.id.search_history_tagv);
		quickSearchContainer = parent
				.findViewById(R.id.quick_search_container);
		searchHistoryShowTv = (TextView) parent
				.findViewById(R.id.search_history_show_tv);
		productRv = (SuperRecyclerView) parent.findViewById(R.id.product_rv);

		productRv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
		productRv.setLayoutManager(new GridLayoutManager(mainGroup, 2));
		adapter = new ProductMultAdapter(mainGroup, this, productList);
		productRv.setAdapter(adapter);
	}

	@Override
	protected void initEvent(View parent) {
		parent.findViewById(R.id.common_menu).setOnClickListener(this);
		searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search action starts a query; returning false leaves the event
						// unconsumed, so the system's default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// 回车发生时

							// 查询
							onRefresh();
						}
						return false;
					}
				});

		hotSearchTagV.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(Tag tag, int position) {
				// 按分类
				if (hotSearchList != null && hotSearchList.size() > position) {
					// The bounds check stops a tap from indexing past hotSearchList; the category
					// is picked by tap position, which works because loadData builds one tag per
					// item in list order.
					cid = hotSearchList.get(position).getId();
					onRefresh();
				}
			}
		});

		historyTagV.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(Tag tag, int position) {
				// 按照搜索关键字
				if (searchKeyModelList != null
						&& searchKeyModelList.size() > position) {
					// loadProduct reads the keyword back from the text box, so setText is what
					// actually carries it into the request.
					kw = searchKeyModelList.get(position).getSearchKey();
					searchKey.setText(kw);
					onRefresh();
				}
			}
		});

		productRv.setRefreshListener(this);
		productRv.setOnMoreListener(this);
	}

	@Override
	protected void setData() {
		// The tag geometry must exist before any tag is built: loadSearchHistory builds tags right
		// away, loadData in its reply.
		radius = CommonUtil.dip2px(mainGroup, 25); // 圆角半径
		borderSize = CommonUtil.dip2px(mainGroup, 0.3f); // 边框大小
		textSize = CommonUtil.dip2px(mainGroup, 12);

		loadData();
		loadSearchHistory();
	}

	/**
	 * 前往商品详情
	 * 
	 * @param productModel
	 */
	public void goProductDetail(ProductModel productModel) {
		ProductDetailFm frg = new ProductDetailFm();
		frg.setData(productModel);
		mainGroup.addFragment(frg, productModel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Acts in two steps: while results are shown it goes back to the quick-search view and
		// clears keyword, category and text; when that view is already visible it pops the back
		// stack.
		case R.id.common_menu:
			// 显示搜索条件,隐藏搜索结果
			if (quickSearchContainer.getVisibility() == View.GONE) {
				quickSearchContainer.setVisibility(View.VISIBLE);
				productRv.setVisibility(View.GONE);
				kw = null;
				cid = null;
				searchKey.setText("");
			} else {
				getFragmentManager().popBackStackImmediate();
			}
			break;
		}
	}

	/**
	 * Used for pull-to-refresh and for every new search; restarting at page 1 makes the next reply
	 * be handed to the adapter as page 1.
	 */
	@Override
	public void onRefresh() {
		// 下拉刷新
		pageNumber = 1;
		hasMore = true;
		loadProduct();
	}

	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
		// The spinner is hidden before hasMore is checked, so it does not stay up after the last
		// page; only onRefresh sets hasMore back.
		productRv.hideMoreProgress();
		if (hasMore)
			loadProduct();
	}

	/**
	 * 加载热搜和分类
	 */
	public void loadData() {
		// 加载
		showProgressDialog(getString(R.string.loading));
		URLData urlData = UrlConfigManager.findURL(mainGroup, "HotSearch");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				urlData.getUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (getActivity() == null || !isAdded())
							// getActivity()=null:是因为fragment没有依附于activity中
							// 或者使用了remove、replace移除并销毁了
							// !isAdded():Fragment已经onDestroy或者没有被add到Activity中时
							return;
						cancelProgressDialog();
						BaseModel baseModel = ProductParser
								.productHotSearch(response);
						// On an error code the server's message is shown, or the generic
						// server_error text when that message is empty; the tags stay as they
						// were.
						if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
							if (baseModel.getResult() != null) {
								// 加载热搜列表
								hotSearchList = (ArrayList<ProductTypeModel>) baseModel
										.getResult();

								if (hotSearchList != null
										&& hotSearchList.size() > 0) {
									if (tagList != null) {
										tagList.clear();
									} else
										tagList = new ArrayList<>();

									// One tag per item, in list order, so a tap position maps
									// straight back to hotSearchList.
									for (ProductTypeModel item : hotSearchList) {
										Tag tag = new Tag(item.getName());
										tag.radius = radius;// 圆角
										tag.layoutBorderSize = borderSize; // 边框
										tag.tagTextColor = Color
												.parseColor("#666666");
										// Alpha 00 makes the tag background transparent, so only
										// the grey border and text show.
										tag.layoutColor = Color
												.parseColor("#00000000"); // 标签背景
										tag.layoutBorderColor = Color
												.parseColor("#999999"); // 边框颜色
										tag.layoutColorPress = Color
												.parseColor("#999999");
										tagList.add(tag);
									}
									hotSearchTagV.addTags(tagList);
								}
							}
						} else
							ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only closes the dialog; no message is shown and the hot
						// tags stay empty.
						error.printStackTrace();
						cancelProgressDialog();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return UrlUtil.get(mainGroup);
			}
		};
		// Volley timeout of 30000 ms, one retry, backoff multiplier 1: the retry's timeout grows
		// by 30000 × 1, so it waits 60000 ms before onErrorResponse.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * 搜索商品
	 */
	public void loadProduct() {
		// 加载
		kw = searchKey.getText().toString();
		// Nothing is sent when the box and cid are both empty, e.g. search pressed on an empty box
		// with no hot tag chosen.
		if (StringUtil.isEmpty(kw) && StringUtil.isEmpty(cid))
			return;
		URLData urlData = UrlConfigManager.findURL(mainGroup,
				"ProductSearch");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				urlData.getUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (getActivity() == null || !isAdded())
							// getActivity()=null:是因为fragment没有依附于activity中
							// 或者使用了remove、replace移除并销毁了
							// !isAdded():Fragment已经onDestroy或者没有被add到Activity中时
							return;
						// Any reply that arrives while attached, even one with an error code,
						// swaps the quick-search view for the grid.
						quickSearchContainer.setVisibility(View.GONE);
						productRv.setVisibility(View.VISIBLE);
						BaseModel baseModel = ProductParser
								.productParser(response);
						if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
							if (baseModel.getResult() != null) {
								// 加载商品列表
								productList = (ArrayList<ProductModel>) baseModel
										.getResult();
								// Called before pageNumber is advanced, so the adapter gets the
								// page number this reply was requested for.
								adapter.refresh(productList, pageNumber);
								if (baseModel.getPagination() != null
										&& baseModel.getPagination()
												.isHasMore())
									pageNumber++;
								else
									hasMore = false;

								// Only keyword searches that found at least one product are saved;
								// a category-only search has an empty kw and is not recorded.
								if (productList != null
										&& productList.size() > 0
										&& !StringUtil.isEmpty(kw)) {
									// 保存搜索词
									SearchKeyModel searchKeyModel = new SearchKeyModel();
									searchKeyModel.setSearchKey(kw);
									SearchUtil.addSearchKeyHistory(searchKeyModel);
									// Rebuilds the history tags so the new keyword shows the next
									// time the quick-search view is opened.
									loadSearchHistory();
									// 隐藏键盘
									CommonUtil.setHideInputMethod(mainGroup);
								}
							} else {
								// A null result leaves productList and paging as they were and
								// only redraws the grid.
								adapter.notifyDataSetChanged();
							}
						} else {
							adapter.notifyDataSetChanged();
							ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if (getActivity() == null || !isAdded())
							return;
						// The pull ends and the failure is shown.
						productRv.setRefreshing(false);
						ToastUtil.showToast(mainGroup, getString(R.string.server_error));
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the body, so kw, cid and pageNumber are
				// read at send time; an empty cid is sent as "0".
				return UrlUtil.getProductSearch(mainGroup, kw, StringUtil.isEmpty(cid) ? "0" : cid, pageNumber + "", "0");
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * 加载搜索历史
	 */
	public void loadSearchHistory() {
		// Rebuilt from the cache on each call, with tags in cache order so a tap position indexes
		// searchKeyModelList.
		searchKeyModelList = SearchUtil.getSearchKeyCache();
		if (searchKeyModelList != null && searchKeyModelList.size() > 0) {
			if (historySearchTags != null) {
				historySearchTags.clear();
			} else
				historySearchTags = new ArrayList<>();

			searchHistoryShowTv.setVisibility(View.VISIBLE);
			historyTagV.setVisibility(View.VISIBLE);
			for (SearchKeyModel item : searchKeyModelList) {
				Tag tag = new Tag(item.getSearchKey());
				tag.radius = radius;// 圆角
				tag.layoutBorderSize = borderSize; // 边框
				tag.tagTextColor = Color.parseColor("#666666");
				tag.layoutColor = Color.parseColor("#00000000"); // 标签背景
				tag.layoutBorderColor = Color.parseColor("#999999"); // 边框颜色
				tag.layoutColorPress = Color.parseColor("#999999");
				historySearchTags.add(tag);
			}
			historyTagV.addTags(historySearchTags);
		} else {
			// With an empty or null cache the label and tag view are hidden together.
			searchHistoryShowTv.setVisibility(View.GONE);
			historyTagV.setVisibility(View.GONE);
		}
	}
}
