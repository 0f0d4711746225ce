/*
 * Marked deprecated, this adapter is built to hold one row containing a nested RecyclerView that
 * lists product types through HomeProductTypeAdapter. Because getItemCount returns 0, a
 * RecyclerView using it shows no rows and never asks it to create or bind one.
 * setProductTypeModelList only stores the list and signals a data change.
 */
package com.ralrarix.cus.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.CommonUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.model.ProductTypeModel;

import java.util.ArrayList;

@Deprecated
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<ProductTypeModel> productTypeModelList;
    private BaseFragmentActivity mainGroup;
    private BaseFragment fragment;


    public HomeAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
    }

    public void setProductTypeModelList(ArrayList<ProductTypeModel> productTypeModelList) {
        this.productTypeModelList = productTypeModelList;
        notifyDataSetChanged();
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { // 创建一个View
        View view = null;
        // The row layout is inflated only when the product type list has entries.
        if (this.productTypeModelList != null && !this.productTypeModelList.isEmpty()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_recycler_view, parent, false);
        }
        // 创建一个ViewHolder
        HomeAdapter.ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeAdapter.ViewHolder holder, final int position) { // 绑定ViewHolder

        if (productTypeModelList != null) {
            // A fresh layout manager and a fresh HomeProductTypeAdapter are set up on every bind,
            // wrapping the same shared list.
            holder.homeProductRv.setLayoutManager(new LinearLayoutManager(mainGroup));
            HomeProductTypeAdapter homeProductTypeAdapter = new HomeProductTypeAdapter(mainGroup, this.fragment, this.productTypeModelList, null);
            // The nested list is given a height of 288 dp per product type, so every type fits
            // without the inner list scrolling. For example, 3 types give 864 dp, converted to
            // pixels.
            int h = CommonUtil.dip2px(mainGroup, 288);
            int totalHeight = h * this.productTypeModelList.size();
            ViewGroup.LayoutParams params = holder.homeProductRv.getLayoutParams();
            // The height is written into the existing layout params before the adapter is
            // attached.
            params.height = totalHeight;
            holder.homeProductRv.setAdapter(homeProductTypeAdapter);
        }

    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so every click falls through to the default case.
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    public int getItemCount() { // 返回Item总条数
        // Zero rows regardless of the stored list.
        return 0;
    }

    // 内部类，继承自ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView homeProductRv;

        public ViewHolder(View itemView) { // itemView 是 RecyclerView Item的最外层容器
            super(itemView);
            homeProductRv = (RecyclerView) itemView.findViewById(R.id.home_product_rv);
        }
    }

}
