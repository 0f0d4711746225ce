/*
 * Shows the shop home screen: top-level product categories, a grid of child categories for the
 * chosen one, and a paged, sortable product list. loadProductType fetches the categories, marks
 * the first as selected and starts both loadProduct and loadProductChildType for it. Sort changes,
 * pull-to-refresh and the load-more callback all lead back into loadProduct. The fields cid,
 * pageNumber, hasMore and sortType carry the current query between those calls, while
 * productRequestNo and pid let only the newest answer reach the screen. Opening either drop-down
 * panel (child types or sort) hides the other.
 */
package com.ralrarix.cus.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.ralrarix.cus.CartUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.adapter.ProductAdapter;
import com.ralrarix.cus.adapter.ProductChildTypeAdapter;
import com.ralrarix.cus.adapter.ProductTypeAdapter;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.model.ProductTypeModel;
import com.ralrarix.cus.parser.ProductParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/*
 * 商店主页 
 */
public class ShopFm extends BaseFragment implements OnClickListener, OnRefreshListener, OnMoreListener {
	private SuperRecyclerView productRv;
	/**
	 * 商品分类
	 */
	private RecyclerView productTypeRv;
	private RecyclerView productChildTypeRv;
	/**
	 * Given to the category adapter at construction; loadProductType later replaces this field
	 * with the parsed list and hands that new list to adapter.refresh.
	 */
	private ArrayList<ProductTypeModel> productTypeList= new ArrayList<ProductTypeModel>();
	/**
	 * Child categories of pid; once loaded, index 0 is always a synthetic "All" entry whose id is
	 * the current cid.
	 */
	private ArrayList<ProductTypeModel> productChildTypeList= new ArrayList<ProductTypeModel>();
	/**
	 * Replaced by each successful product response, so after a page load it holds only that page's
	 * items; refreshDataByProductId searches this list.
	 */
	private ArrayList<ProductModel> productList= new ArrayList<ProductModel>();
	private ProductTypeAdapter adapter;
	private ProductChildTypeAdapter childAdapter;
	private ProductAdapter productAdapter;
	/**
	 * Next page to ask the server for; reset to 1 by refresh and reload, and advanced only after a
	 * successful page that reports more.
	 */
	private int pageNumber=1;
	/**
	 * Gates onMoreAsked, so scrolling to the end sends no request once the server has said there
	 * are no further pages.
	 */
	private boolean hasMore = true;
	/**
	 * Number of the latest product request; only its answer is shown.
	 */
	private int productRequestNo;
	/**
	 * Category whose products are shown; while empty, reload paths start again from the category
	 * list instead of from products.
	 */
	private String cid;
	/**
	 * Parent id of the child-type request sent last; stale child-type responses are dropped by
	 * comparing against it.
	 */
	private String pid;
	private TextView titleTv;
	private View locationTipTv;
	private View downArrowIv;
	/**
	 * 所有商品切换方式
	 */
	private View allProductArrowIv;
	/**
	 * 切换容器
	 */
	private View allProductSwitchContainer;
	private View heatRankingIv;
	private View productChildTypeContainer;
	private View serviceNotOpenedView;
	private View heatRankingChildTypeContainer;
	private TextView selectHeatRankingTv;
	private TextView priceUpTv;
	private TextView priceDownTv;
	private TextView heatRankingTv;
	/**
	 * 排序类型</p>
	 * 0：默认</p>
	 * 1：价格升序</p>
	 * 2：价格降序
	 */
	private int sortType = 0;
	private View searchBt;
	@Override
	protected int initLayoutId() {
		return R.layout.shop;
	}

	@Override
	protected void initView(View root) {
		titleTv = (TextView) root.findViewById(R.id.title_tv);
		locationTipTv = root.findViewById(R.id.location_tip_tv);
		downArrowIv = root.findViewById(R.id.down_arrow_iv);
		productChildTypeContainer = root.findViewById(R.id.product_child_type_container);
		heatRankingChildTypeContainer = root.findViewById(R.id.heat_ranking_child_type_container);
		searchBt = root.findViewById(R.id.common_menu);
		allProductArrowIv = root.findViewById(R.id.all_product_arrow_iv);
		heatRankingIv = root.findViewById(R.id.heat_ranking_iv);
		allProductSwitchContainer = root.findViewById(R.id.all_product_switch_container);
		heatRankingTv = (TextView) root.findViewById(R.id.heat_ranking_tv);
		priceUpTv = (TextView) root.findViewById(R.id.price_up_tv);
		priceDownTv = (TextView) root.findViewById(R.id.price_down_tv);
		selectHeatRankingTv  = (TextView) root.findViewById(R.id.select_heat_ranking_tv);
		//----商品分类-----
		productTypeRv = (RecyclerView) root.findViewById(R.id.product_type_rv);
		LinearLayoutManager productTypeLm = new LinearLayoutManager(mainGroup);
		productTypeRv.setLayoutManager(productTypeLm);
		adapter = new ProductTypeAdapter(this,productTypeList);
		productTypeRv.setAdapter(adapter);
		//-----商品子分类--------------
		productChildTypeRv = (RecyclerView) root.findViewById(R.id.product_child_type_rv);
		GridLayoutManager productChildTypeLm = new GridLayoutManager(mainGroup, 3);
		productChildTypeRv.setLayoutManager(productChildTypeLm);
		childAdapter = new ProductChildTypeAdapter(this,productChildTypeList);
		productChildTypeRv.setAdapter(childAdapter);
		//----商品----------------
		productRv = (SuperRecyclerView) root.findViewById(R.id.product_rv);
		productRv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mainGroup);
		productRv.setLayoutManager(layoutManager);
		productAdapter = new ProductAdapter(mainGroup,this,productList);
		productRv.setAdapter(productAdapter);
		
		//-----停止服务区域
		serviceNotOpenedView = root.findViewById(R.id.service_not_opened_view);
	}

	@Override
	protected void initEvent(View root) {
		//所有商品切换
		allProductSwitchContainer.setOnClickListener(this);
		//搜索
		searchBt.setOnClickListener(this);
		//----商品---------
		productRv.setRefreshListener(this);
		productRv.setOnMoreListener(this);
		//选择地址
		root.findViewById(R.id.location_container).setOnClickListener(this);
		root.findViewById(R.id.switch_location_bt).setOnClickListener(this);
		//----- 排序div --------
		root.findViewById(R.id.heat_ranking_rl).setOnClickListener(this);
		//-----热度-----
		root.findViewById(R.id.heat_ranking_tv).setOnClickListener(this);
		//-----价格升序-----
		root.findViewById(R.id.price_up_tv).setOnClickListener(this);
		//-----价格降序-----
		root.findViewById(R.id.price_down_tv).setOnClickListener(this);
		
	}

	@Override
	protected void setData() {
	}

	/**
	 * 通用切换商品分类菜单
	 * @param model
	 */
	public void switchProductType(ProductTypeModel model){
		// No match leaves the selection unchanged; the loop stops at the first type whose id
		// equals the model's cid.
		if(model != null && productTypeList != null && productTypeList.size() > 0){
			int size = productTypeList.size();
			for (int i=0;i<size;i++) {
				ProductTypeModel productTypeModel = productTypeList.get(i);
				if(model.getCid().equals(productTypeModel.getId())){
					adapter.switchProductType(i);
					return;
				}
			}
		}
	}
	/**
	 * 设置页码
	 * @param pageNumber
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * 跳转到商品详情 
	 */
	public void goProductDetail(ProductModel model){
		// Opens the detail screen through the host, passing the tapped product along with the new
		// fragment.
		mainGroup.addFragment(new ProductDetailFm(),model);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the switch button and the location bar lead to address selection, sending a
			// logged-out user to the login screen instead.
			case R.id.switch_location_bt:
				if(mainGroup.isLogin()){
					mainGroup.addFragment(new AddressSwitchFm());
				}else{
					startActivity(new Intent(mainGroup,LoginActivity.class));
				}
				break;
			case R.id.location_container:
				if(mainGroup.isLogin()){
					mainGroup.addFragment(new AddressSwitchFm());
				}else{
					startActivity(new Intent(mainGroup,LoginActivity.class));
				}
				break;
			// Closes the sort panel first so that only one drop-down can be open, then toggles the
			// child-type panel and its arrow.
			case R.id.all_product_switch_container:
				heatRankingChildTypeContainer.setVisibility(View.GONE);
				heatRankingIv.setBackgroundResource(R.mipmap.gray_arrow_down);
				if(productChildTypeContainer.getVisibility() == View.GONE){
					productChildTypeContainer.setVisibility(View.VISIBLE);
					allProductArrowIv.setBackgroundResource(R.mipmap.gray_arrow_up);
				}else{
					productChildTypeContainer.setVisibility(View.GONE);
					allProductArrowIv.setBackgroundResource(R.mipmap.gray_arrow_down);
				}
				break;
			case R.id.common_menu:
				mainGroup.addFragment(new ShopSearchFm());
				break;
			// Toggles the sort panel after closing the child-type panel, then recolours the three
			// options so the current sortType is highlighted.
			case R.id.heat_ranking_rl:
				productChildTypeContainer.setVisibility(View.GONE);
				allProductArrowIv.setBackgroundResource(R.mipmap.gray_arrow_down);
				if(heatRankingChildTypeContainer.getVisibility() == View.GONE){
					heatRankingChildTypeContainer.setVisibility(View.VISIBLE);
					heatRankingIv.setBackgroundResource(R.mipmap.gray_arrow_up);
				}else{
					heatRankingChildTypeContainer.setVisibility(View.GONE);
					heatRankingIv.setBackgroundResource(R.mipmap.gray_arrow_down);
				}
				//排序
				showSort();
				break;
			case R.id.heat_ranking_tv:
				// sortType is set before reloadData because the product request reads it when it
				// is sent; tapping the option already in use only closes the panel, with no new
				// request.
				if(sortType != 0){
					sortType = 0;
					//重新刷新数据
					reloadData();
				}
				sortType = 0;
				heatRankingChildTypeContainer.setVisibility(View.GONE);
				heatRankingIv.setBackgroundResource(R.mipmap.gray_arrow_down);
				selectHeatRankingTv.setText(getString(R.string.heat_ranking));
				break;
			case R.id.price_up_tv:
				if(sortType != 1){
					sortType = 1;
					//重新刷新数据
					reloadData();
				}
				sortType = 1;
				heatRankingChildTypeContainer.setVisibility(View.GONE);
				heatRankingIv.setBackgroundResource(R.mipmap.gray_arrow_down);
				selectHeatRankingTv.setText(getString(R.string.price_up));
				
				break;
			case R.id.price_down_tv:
				if(sortType != 2){
					sortType = 2;
					//重新刷新数据
					reloadData();
				}
				sortType = 2;
				heatRankingChildTypeContainer.setVisibility(View.GONE);
				heatRankingIv.setBackgroundResource(R.mipmap.gray_arrow_down);
				selectHeatRankingTv.setText(getString(R.string.price_down));
				break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Resets paging so loadProduct asks for page 1 of the current category with the current
		// sort.
		pageNumber = 1;
		hasMore = true;
		loadProduct(cid);
	}
	
	/**
	 * 排序显示
	 */
	private void showSort(){
		// Highlights the option matching sortType in orange and greys the other two; any value
		// other than 0, 1 or 2 leaves the colours as they were.
		switch (sortType) {
			case 0:
				heatRankingTv.setTextColor(getResources().getColor(R.color.orange));
				priceUpTv.setTextColor(getResources().getColor(R.color.gray1));
				priceDownTv.setTextColor(getResources().getColor(R.color.gray1));
				break;
			case 1:
				priceUpTv.setTextColor(getResources().getColor(R.color.orange));
				heatRankingTv.setTextColor(getResources().getColor(R.color.gray1));
				priceDownTv.setTextColor(getResources().getColor(R.color.gray1));
				break;
			case 2:
				priceDownTv.setTextColor(getResources().getColor(R.color.orange));
				heatRankingTv.setTextColor(getResources().getColor(R.color.gray1));
				priceUpTv.setTextColor(getResources().getColor(R.color.gray1));
				break;
		}
	}
	
	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
		// The more-progress indicator is hidden at once; with hasMore false this callback does
		// nothing else.
		productRv.hideMoreProgress();
		if(hasMore){
			loadProduct(cid);
		}
	}
	/**
	 * 重新加载数据 清除所有的数据 从第1页开始加载
	 */
	public void reloadData(){
		//清空列表
		if(productList != null){
			productList.clear();
		}
		hasMore = true;
		pageNumber = 1;
		// With no category chosen yet there is nothing to reload, so the category list is fetched,
		// and its success path loads the first category's products.
		if(!StringUtil.isEmpty(cid)){
			loadProduct(cid);
		}else{
			loadProductType();
		}
	}
	/**
	 * 滚动到指定的商品分类tab位置
	 * @param pos  当前分类的位置
	 */
	public void scrollToPosition(int pos) {
		// smoothScrollToPosition scrolls until the given item is visible, so asking for pos + 1
		// also brings the tab after the chosen one into view; for example pos 2 scrolls to index
		// 3.
		productTypeRv.smoothScrollToPosition(pos + 1);
	}
	/**
	 * 隐藏商品子分类视图
	 */
	public void switchProductChildTypeView() {
		productChildTypeContainer.setVisibility(View.GONE);
	}
	/**
	 * 隐藏商品排序视图
	 */
	public void switchHeatRankingChildTypeView() {
		heatRankingChildTypeContainer.setVisibility(View.GONE);
	}
	/**
	 * 设置标题显示
	 * @param title
	 */
	public void setLocationTitle(String title){
		// An empty title shows the "please select" text and hides the tip and arrow. A later
		// non-empty title sets the text and shows them again.
		if(StringUtil.isEmpty(title)){
			//没有地址需要提示选择
			title = getString(R.string.please_selected);
			locationTipTv.setVisibility(View.GONE);
			downArrowIv.setVisibility(View.GONE);
		}else{
			locationTipTv.setVisibility(View.VISIBLE);
			downArrowIv.setVisibility(View.VISIBLE);
		}
		titleTv.setText(title);
	}
	
	/**
	 * 加载商品分类
	 */
	public void loadProductType(){
		// Uses the same endpoint as loadProductChildType and differs from it only in the argument
		// given to getProductTypeList.
		URLData categoryListUrl = UrlConfigManager.findURL(mainGroup,"CategoryList");
		StringRequest categoryListRequest = new StringRequest(Method.POST, categoryListUrl.getUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A response can arrive after the fragment has been detached, when getString and
				// the views can no longer be used, so it is discarded.
				if(getActivity() == null || !isAdded()){
					return;
				}
				BaseModel model = ProductParser.productTypeParser(response);
				if (model.getCode() == BaseParser.SUCCESS_CODE) {
					if(model.getResult() != null){
						//隐藏停止服务区域
						serviceNotOpenedView.setVisibility(View.GONE);
						productTypeList = (ArrayList<ProductTypeModel>) model.getResult();
						if(productTypeList != null && productTypeList.size() > 0){
							// The first category is selected by default and both its products and
							// its child types are requested right away, so cid is set before the
							// child-type answer builds its "All" entry from it.
							productTypeList.get(0).setIsSelected(true);
							loadProduct(productTypeList.get(0).getId());
							loadProductChildType(productTypeList.get(0).getId());
						}
						adapter.refresh(productTypeList);
					}
				} else {
					ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage())?getString(R.string.server_error):model.getMessage());
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if(getActivity() != null && isAdded()){
					ToastUtil.showToast(mainGroup, getString(R.string.server_error));
				}
			}
		}){
			protected Map<String,String> getParams() throws AuthFailureError {
				return UrlUtil.getProductTypeList(mainGroup,"0");
			};
		};
		// 30-second timeout with one retry, so a request is attempted at most twice before the
		// error listener runs; all three loaders use this same policy.
		categoryListRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BaseApplication.getInstance().getRequestQueue().add(categoryListRequest);
	}
	/**
	 * 加载商品子分类
	 */
	public void loadProductChildType(final String pid){
		// Recorded before sending so that a later call, for another parent, makes this request's
		// answer stale.
		this.pid = pid;
		if(productChildTypeList != null){
			productChildTypeList.clear();
			// The panel is hidden while the list is empty and the new answer is pending.
			productChildTypeContainer.setVisibility(View.GONE);
		}
		URLData categoryListUrl = UrlConfigManager.findURL(mainGroup,"CategoryList");
		StringRequest categoryListRequest = new StringRequest(Method.POST, categoryListUrl.getUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(getActivity() == null || !isAdded()){
					return;
				}
				// Only the answer for the category asked last is shown, in place of any shown before.
				if(!pid.equals(ShopFm.this.pid)){
					return;
				}
				BaseModel model = ProductParser.productTypeParser(response);
				if (model.getCode() == BaseParser.SUCCESS_CODE) {
					if(model.getResult() != null){
						// Cleared again here because answers for the same pid can overlap; without
						// it the entries would be appended twice.
						productChildTypeList.clear();
						ProductTypeModel productTypeModel = new ProductTypeModel();
						productTypeModel.setIsSelected(false);
						// The "All" entry carries the current cid, so choosing it shows the whole
						// parent category rather than one child.
						productTypeModel.setId(cid);
						productTypeModel.setName(getString(R.string.all));
						productChildTypeList.add(productTypeModel);
						productChildTypeList.addAll((ArrayList<ProductTypeModel>) model.getResult());
						childAdapter.refresh(productChildTypeList);
					}
				} else {
					ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage())?getString(R.string.server_error):model.getMessage());
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if(getActivity() != null && isAdded()){
					ToastUtil.showToast(mainGroup, getString(R.string.server_error));
				}
			}
		}){
			protected Map<String,String> getParams() throws AuthFailureError {
				return UrlUtil.getProductTypeList(mainGroup,pid);
			};
		};
		categoryListRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BaseApplication.getInstance().getRequestQueue().add(categoryListRequest);
	}
	/**
	 * 加载商品
	 */
	public void loadProduct(final String cid){
		// Every call starts from an empty list, including load-more calls for page 2 and beyond.
		if(productList != null){
			productList.clear();
		}
		// Stored so that onRefresh, onMoreAsked and the reload methods can repeat the query for
		// the same category.
		this.cid = cid;
		//全部按钮切换箭头朝下
		allProductArrowIv.setBackgroundResource(R.mipmap.gray_arrow_down);
		// A request made after this one (another category, sort, refresh or page) supersedes it.
		final int requestNo = ++productRequestNo;
		URLData productSearchUrl = UrlConfigManager.findURL(mainGroup,"ProductSearch");
		StringRequest findProductRequest = new StringRequest(Method.POST, productSearchUrl.getUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(getActivity() == null || !isAdded() || requestNo != productRequestNo){
					return;
				}
				productRv.hideProgress();
				BaseModel model = ProductParser.productParser(response);
				if (model.getCode() == BaseParser.SUCCESS_CODE) {
					if(model.getResult() != null){
						productList = (ArrayList<ProductModel>) model.getResult();
						productAdapter.refresh(productList,pageNumber);
						// Only a first page scrolls the list back to the top; later pages keep the
						// user's scroll position.
						if(pageNumber == 1){
							//第一次加载数据滚动到第一条数据
							if(productList != null && productList.size() > 0){
								productRv.getRecyclerView().smoothScrollToPosition(0);
							}
						}
						// Example: page 1 arrives with pagination reporting more, so pageNumber
						// becomes 2 and the next onMoreAsked requests page 2; a missing pagination
						// object counts as no more pages.
						if(model.getPagination() != null && model.getPagination().isHasMore()){
							hasMore = true;
							pageNumber++;
						}else{
							hasMore = false;
						}
					}
				} else {
					ToastUtil.showToast(mainGroup, StringUtil.isEmpty(model.getMessage())?getString(R.string.server_error):model.getMessage());
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if(getActivity() == null || !isAdded() || requestNo != productRequestNo){
					return;
				}
				productRv.hideProgress();
				// Stops the pull-to-refresh spinner so a failed refresh does not leave it
				// spinning.
				productRv.setRefreshing(false);
				ToastUtil.showToast(mainGroup, getString(R.string.server_error));
			}
		}){
			protected Map<String,String> getParams() throws AuthFailureError {
				// pageNumber and sortType are read here, when the queue builds the request body,
				// not when loadProduct was called; cid is the value captured by the call.
				return UrlUtil.getProductSearch(mainGroup,"",cid,pageNumber+"",sortType+"");
			};
		};
		findProductRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BaseApplication.getInstance().getRequestQueue().add(findProductRequest);
	}
	
	/**
	 * 根据商品Id刷新数据
	 */
	public void refreshDataByProductId(ProductModel productModel){
		// Without a product to match, or with an empty list, it falls back to reloading the
		// deepest level already known: products of cid, else the child types of pid, else the
		// category list.
		if(productModel == null || productList == null || productList.isEmpty()){
			if(!StringUtil.isEmpty(cid)){
				loadProduct(cid);
			}else if(!StringUtil.isEmpty(pid)){
				loadProductChildType(pid);
			}else{
				loadProductType();
			}
			CartUtil.refreshBarCardCount();
			return;
		}
		int size = productList.size();
		// Only the first product with a matching id takes the new selected count; the list is not
		// re-fetched, so the scroll position and the other items stay as they are.
		for (int i=0;i<size;i++) {
			ProductModel tempProductModel = productList.get(i);
			if(tempProductModel.getId().equals(productModel.getId())){
				tempProductModel.setSelectNum(productModel.getSelectNum());
				break;
			}
		}
		if(productAdapter != null){
			productAdapter.notifyDataSetChanged();
		}
		// The cart badge count is refreshed on both paths.
		CartUtil.refreshBarCardCount();
	}
	/**
	 * 刷新商品数据
	 */
	public void refreshProductData() {
		// Unlike reloadData this does not clear the list itself; loadProduct clears it when it
		// starts.
		pageNumber = 1;
		hasMore = true;
		if(!StringUtil.isEmpty(cid)){
			loadProduct(cid);
		}else{
			loadProductType();
		}
	}
	
	/**
	 * 显示附近未开通服务提示
	 */
	public void nearNotService(){
		//显示停止服务区域
		serviceNotOpenedView.setVisibility(View.VISIBLE);
	}
	
	

}
