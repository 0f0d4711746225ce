/*
 * Shows product types as a RecyclerView list and highlights the rows whose model is flagged
 * selected. Clicks are handed to the hosting shop fragment. onBindViewHolder stores each row's
 * position as a tag on its container, and onClick reads that tag back. switchProductType then
 * moves the selected flag, rebinds the two changed rows, and asks ShopFm to scroll and reload
 * products and child types for the chosen type id.
 */
package com.ralrarix.cus.adapter;

import android.graphics.Color;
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

public class ProductTypeAdapter extends RecyclerView.Adapter<ProductTypeAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Kept by reference from the caller, not copied; the selected flag lives in these models, so
     * the highlight survives rebinding.
     */
    public ArrayList<ProductTypeModel> data;

    private BaseFragment fragment;

    /**
     * Index of the row last flagged selected; because it starts at 0, the first switch also clears
     * item 0's flag.
     */
    public int lastSelectedPosition = 0;

    public ProductTypeAdapter(BaseFragment fragment, ArrayList<ProductTypeModel> data) {
        this.fragment = fragment;
        this.data = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView productTypeTv;
        private View selectedV;
        private View itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            productTypeTv = (TextView) itemView.findViewById(R.id.product_type_tv);
            selectedV = itemView.findViewById(R.id.selected_v);
            itemContainer = itemView.findViewById(R.id.item_container);
        }
    }

    @Override
    public ProductTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.shop_product_type_list_item, parent, false);
        // The holder is cached as the view's tag and reused if one is already there.
        ProductTypeAdapter.ViewHolder viewHolder = (ProductTypeAdapter.ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ProductTypeAdapter.ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Replaces the list and redraws every row but keeps lastSelectedPosition, which is why
     * switchProductType range-checks it.
     */
    public void refresh(ArrayList<ProductTypeModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void switchProductType(int position) {
        // The range check covers a list that shrank after refresh, or an index of -1.
        if (lastSelectedPosition > -1 && lastSelectedPosition < data.size()) {
            data.get(lastSelectedPosition).setIsSelected(false);
            notifyItemChanged(lastSelectedPosition);
        }
        // position itself is not checked, so it must lie within 0..size-1.
        data.get(position).setIsSelected(true);
        notifyItemChanged(position);
        // The casts below need the host to be a ShopFm; the page number goes back to 1 before both
        // loads so the products restart for the new type id.
        lastSelectedPosition = position;
        ((ShopFm) fragment).scrollToPosition(position);
        ((ShopFm) fragment).setPageNumber(1);
        ((ShopFm) fragment).loadProduct(data.get(position).getId());
        ((ShopFm) fragment).loadProductChildType(data.get(position).getId());
    }

    @Override
    public void onBindViewHolder(ProductTypeAdapter.ViewHolder holder, int position) {
        ProductTypeModel productTypeModel = data.get(position);
        holder.productTypeTv.setText(productTypeModel.getName());
        // Selected rows show the marker on #FFFFFF, others hide it on #F8F8F8; INVISIBLE keeps the
        // marker's space so text doesn't shift.
        if (productTypeModel.isSelected()) {
            holder.selectedV.setVisibility(View.VISIBLE);
            holder.itemContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.selectedV.setVisibility(View.INVISIBLE);
            holder.itemContainer.setBackgroundColor(Color.parseColor("#F8F8F8"));
        }
        // The bound position goes on the container so the one shared listener, this adapter, can
        // tell which row was tapped.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container://相应点击事件
                if (v.getTag() != null) {
                    // For example, tapping the third row passes tag 2, which becomes the new
                    // lastSelectedPosition.
                    switchProductType((Integer) v.getTag());
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
