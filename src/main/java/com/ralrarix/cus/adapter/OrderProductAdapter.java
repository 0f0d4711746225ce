/*
 * Shows a list of products as a row of images, one per product, each loaded from the product's
 * image URL into a SimpleDraweeView; MyOrderAdapter makes one of these for each order row.
 */
package com.ralrarix.cus.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrarix.cus.R;
import com.ralrarix.cus.model.ProductModel;

import java.util.ArrayList;

public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.ViewHolder> {
    private ArrayList<ProductModel> data;

    public OrderProductAdapter(ArrayList<ProductModel> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_product_image_show_item, viewGroup, false);

        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ProductModel product = data.get(position);
        if (product != null) {
            // A null entry skips this, leaving whatever image the reused view held.
            viewHolder.simpleDraweeView.setImageURI(Uri.parse(product.getImgUrl()));
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size is read directly.
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView simpleDraweeView;

        public ViewHolder(View view) {
            super(view);
            simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.order_show_image);
        }
    }
}
