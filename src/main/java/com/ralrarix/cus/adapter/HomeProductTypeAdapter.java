/*
 * Feeds a home-screen RecyclerView whose first row is an auto-cycling image banner and whose other
 * rows each show one product type with a three-column grid of its products. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all treat position 0 as the banner, so row n shows data
 * element n-1. The banner list and the type list are held separately: updataBanner rebinds only
 * row 0, while refresh swaps the type list and redraws everything. A slide click opens product
 * detail through the host HomeFm, and a row's more link hands its type to RefreshTask.goShopFm.
 */
package com.ralrarix.cus.adapter;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.CommonUtil;
import com.ralrarix.cus.CartUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.HomeFm;
import com.ralrarix.cus.model.BannerModel;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.model.ProductTypeModel;
import com.ralrarix.cus.task.RefreshTask;

import java.util.ArrayList;
import java.util.List;

public class HomeProductTypeAdapter extends RecyclerView.Adapter<HomeProductTypeAdapter.ViewHolder> implements View.OnClickListener{
	private BaseFragmentActivity mainGroup;
	private BaseFragment fragment;
	public List<BannerModel> bannerData;
	public ArrayList<ProductTypeModel> data;
	/**
	 * View-type codes returned by getItemViewType; BODY is simply the value after BANNER.
	 */
	private final static int BANNER = 1;
	private final static int BODY = BANNER + 1;
	public HomeProductTypeAdapter(BaseFragmentActivity mainGroup,BaseFragment fragment,ArrayList<ProductTypeModel> data,List<BannerModel> bannerData){
		this.mainGroup = mainGroup;
		this.fragment = fragment;
		this.data = data;
		this.bannerData = bannerData;
	}
	
	@Override
	public HomeProductTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
		View view;
		ViewHolder holder;
		if (viewType == BANNER){
			view = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_home, container, false);
			// The holder is cached in the view's tag; when no ViewHolder is found there, a new one
			// is built and stored.
			holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new HomeProductTypeAdapter.ViewHolder(view);
				view.setTag(holder);
			}
		}else {
			view = LayoutInflater.from(container.getContext()).inflate(R.layout.home_product_type_list_item, container, false);
			holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new HomeProductTypeAdapter.ViewHolder(view);
				view.setTag(holder);
			}
		}
		return holder;
	}
	@Override
	public void onBindViewHolder(HomeProductTypeAdapter.ViewHolder holder, int position) {
		// Row 0 is the banner; any other row is a product type, offset by one to skip the banner.
		if (position == 0){
			// One ViewHolder class serves both layouts, and findViewById leaves absent views null,
			// so the banner field is checked before use.
			if (holder.banner != null){
				LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) holder.banner.getLayoutParams();
				bannerParams.width = CommonUtil.getScreenWidth(mainGroup);
				// Height keeps a 16:9 ratio using integer division, e.g. a 1080 px wide screen
				// gives 1080 * 9 / 16 = 607 px.
				bannerParams.height = CommonUtil.getScreenWidth(mainGroup) * 9 / 16;
				holder.banner.setLayoutParams(bannerParams);
				if (bannerData != null){
					bindBannerData(holder.banner);
				}
			}
		}else{
			// Position 1 reads data index 0, position 2 reads index 1, and so on.
			ProductTypeModel data = this.data.get(position -1);
			holder.productTypeTv.setText(data.getCname());
			// A fresh three-column grid manager and product adapter are built on every bind, so a
			// recycled row never keeps the previous type's products.
			holder.productRv.setLayoutManager(new GridLayoutManager(mainGroup,3));
			HomeProductAdapter adapter = new HomeProductAdapter(mainGroup,fragment,data.getProducts());
			holder.productRv.setAdapter(adapter);
			// The row's model rides on the more link's tag so onClick can recover which type was
			// tapped.
			holder.moreTv.setTag(data);
			holder.moreTv.setOnClickListener(this);
		}


	}
	
	public void refresh(ArrayList<ProductTypeModel> dataList){
		this.data = dataList;
		notifyDataSetChanged();
	}
	/**
	 * Only redraws; the held lists are left as they are.
	 */
	public void qikong(){
		notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_tv:
			ProductTypeModel productTypeModel = (ProductTypeModel) v.getTag();
			// The model comes from the tag set in onBindViewHolder.
			RefreshTask.goShopFm(productTypeModel);
			break;

		default:
			break;
		}
		
	}

	@Override
	public int getItemCount() {
		// Starts at 1 for the banner row, so a null or empty type list still yields the banner
		// alone; three types give four rows.
		int count = 1;
		if (data != null){
			count += data.size();
		}
		return count;
	}

	static public class ViewHolder extends RecyclerView.ViewHolder {
		private SliderLayout banner;
		private View itemContainer;
		private TextView productTypeTv;
		private RecyclerView productRv;
		private TextView moreTv;

		public ViewHolder(View view) {
			super(view);
			banner= (SliderLayout) view.findViewById(R.id.find_slider_sl);
			productTypeTv= (TextView) view.findViewById(R.id.product_type_tv);
			itemContainer = view.findViewById(R.id.item_container);
			productRv= (RecyclerView) view.findViewById(R.id.product_rv);
			moreTv= (TextView) view.findViewById(R.id.more_tv);
		}
	}
	
	private void bindBannerData(SliderLayout banner) {
		int count = bannerData.size();
		// Old slides are cleared first so rebinding after updataBanner does not stack copies.
		banner.removeAllSliders();
		for (int i = 0; i < count; i++) {
			BannerModel bannerModel = bannerData.get(i);
			// Each banner's product fields are copied into a ProductModel so a slide click passes
			// the same type that product rows use.
			ProductModel model = new ProductModel();
			model.setId(bannerModel.getId());
			model.setName(bannerModel.getName());
			model.setActualPrice(bannerModel.getActualPrice());
			model.setOriginalPrice(bannerModel.getOriginalPrice());
			model.setSpecification(bannerModel.getSpecification());
			model.setStockOnHand(bannerModel.getStockOnHand());
			model.setIsCanBuy(bannerModel.isCanBuy());
			model.setIsBogo(bannerModel.isBogo());
			model.setIsChoice(bannerModel.isChoice());
			model.setImgUrl(bannerModel.getImgUrl());
			model.setProductDetail(bannerModel.getProductDetail());
			TextSliderView textSliderView = new TextSliderView(mainGroup);
			// The slide shows the advert image, not the product image copied above.
			textSliderView
					.image(bannerModel.getAdveimg())
					.setScaleType(BaseSliderView.ScaleType.CenterCrop)
					.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
						@Override
						public void onSliderClick(BaseSliderView slider) {
							// Slide clicks do nothing unless the host fragment is a HomeFm.
							// The detail starts from the cart's count, as the list rows do.
							if (fragment instanceof HomeFm) {
								ProductModel product = slider.getBundle().getParcelable("ProductModel");
								product.setSelectNum(CartUtil.getProductSelectNumById(product.getId()));
								((HomeFm) fragment).goProductDetail(product);
							}
						}
					});
			// The bundle must be attached before getBundle is used; the click listener reads the
			// "ProductModel" entry back from it.
			textSliderView.bundle(new Bundle());
			textSliderView.getBundle()
					.putParcelable("ProductModel", model);
			// The id must be numeric text, or Integer.parseInt throws NumberFormatException and
			// binding stops.
			textSliderView.getBundle()
					.putInt("ID", Integer.parseInt(bannerModel.getId()));
			textSliderView.getBundle().putInt("position", i);

			banner.addSlider(textSliderView);
		}
		banner.setPresetTransformer(SliderLayout.Transformer.Default);
		banner.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		// Slides cycle every 5000 milliseconds.
		banner.setDuration(5000L);
		banner.setEnabled(true);
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0){
			return BANNER;
		}else{
			return BODY;
		}
	}

	public void updataBanner(List<BannerModel> bannerData) {
		this.bannerData = bannerData;
		// Only row 0 is rebound, so the product-type rows keep their views.
		notifyItemChanged(0);
	}
}
