/*
 * Shows product subcategories as a row of buttons and keeps at most one of them marked selected,
 * tracking it in lastSelectedPosition. A tap goes through onClick to switchProductType, which
 * moves the selected mark and then tells the owning ShopFm to start again at page 1, update its
 * category views and load products for the chosen category id. The fragment must be a ShopFm,
 * because every switch casts it.
 */
package com.ralrarix.cus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.fragment.BaseFragment;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.ShopFm;
import com.ralrarix.cus.model.ProductTypeModel;

import java.util.ArrayList;

public class ProductChildTypeAdapter extends RecyclerView.Adapter<ProductChildTypeAdapter.ViewHolder> implements View.OnClickListener {

    private BaseFragment fragment;

    /**
     * -1 means nothing is selected yet. refresh() does not reset this value, so it can point past
     * the end of a new, shorter list.
     */
    public int lastSelectedPosition = -1;

    public ArrayList<ProductTypeModel> data;

    public ProductChildTypeAdapter(BaseFragment fragment, ArrayList<ProductTypeModel> data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化 ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_product_child_type_list_item, parent, false);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * 刷新数据列表
     *
     * @param data
     */
    public void refresh(ArrayList<ProductTypeModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * 切换商品分类
     *
     * @param position
     */
    public void switchProductType(int position) {
        // The bounds check skips clearing the old mark when the stored position no longer fits the
        // list.
        if (lastSelectedPosition > -1&&lastSelectedPosition<data.size()) {
            data.get(lastSelectedPosition).setIsSelected(false);
            notifyItemChanged(lastSelectedPosition);
        }
        data.get(position).setIsSelected(true);
        notifyItemChanged(position);
        lastSelectedPosition = position;

        ((ShopFm) fragment).setPageNumber(1);
        ((ShopFm) fragment).switchProductChildTypeView();
        ((ShopFm) fragment).switchHeatRankingChildTypeView();

        ((ShopFm) fragment).loadProduct(data.get(position).getId());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductTypeModel model = data.get(position);
        holder.productChildTypeTv.setText(model.getName());
        // The selected category gets the orange background and all the others get the gray one.
        if (model.isSelected()) {
            holder.productChildTypeTv.setBackgroundResource(R.drawable.shape_orange_btn);
        } else {
            holder.productChildTypeTv.setBackgroundResource(R.drawable.shape_gray_btn);
        }
        // The row position is passed to onClick through the container's tag.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                if (v.getTag() == null) {
                    return;
                }
                int position = (int) v.getTag();
                switchProductType(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView productChildTypeTv;
        private View itemContainer;

        public ViewHolder(View view) {
            super(view);
            productChildTypeTv = (TextView) view.findViewById(R.id.product_child_type_tv);
            itemContainer = view.findViewById(R.id.item_container);
        }
    }
}
