/*
 * Lists the products of an order, one row each with quantity, name, a two-decimal unit price and
 * tags for two product flags. Every bind sets each tag and the divider either way, so a reused row
 * does not keep what the last product showed, and the divider is hidden under the last row only.
 */
package com.ralrarix.cus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.cus.R;
import com.ralrarix.cus.model.ProductModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderShowAdapter extends RecyclerView.Adapter<OrderShowAdapter.ViewHolder> {
    private ArrayList<ProductModel> orderListData;

    public OrderShowAdapter(ArrayList<ProductModel> orderListData) {
        this.orderListData = orderListData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_cart_product_list_item, parent, false);

        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ProductModel productModel = orderListData.get(position);

        if (productModel != null) {
            // The quantity is shown after an "x": 3 gives "x3".
            viewHolder.number.setText("x" + productModel.getQuantity());
            viewHolder.product_name_tv.setText(productModel.getName());
            // Always two decimals, with a leading zero below one: 3.5 gives "3.50" and 0.8 gives
            // "0.80". The price must be a numeric string, or Double.valueOf throws.
            DecimalFormat df = new DecimalFormat("0.00");
            viewHolder.unit_price.setText("￥" + df.format(Double.valueOf(productModel.getActualPrice())));

            // Each flag is set both visible and gone, so a reused row never keeps a tag from the
            // product it showed before.
            if (productModel.isBogo()) {
                viewHolder.bogo_tv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bogo_tv.setVisibility(View.GONE);
            }

            if (productModel.isChoice()) {
                viewHolder.choice_tv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.choice_tv.setVisibility(View.GONE);
            }

            // Only the last row hides its divider: with 4 products, position 3 hides it and
            // positions 0 to 2 show it.
            if (position == orderListData.size() - 1) {
                viewHolder.bottom_line.setVisibility(View.GONE);
            } else {
                viewHolder.bottom_line.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size is read directly.
        return orderListData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name_tv;
        public TextView choice_tv;
        public TextView bogo_tv;
        public TextView unit_price;
        public TextView number;
        public View bottom_line;

        public ViewHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.order_number);
            product_name_tv = (TextView) view.findViewById(R.id.product_name_tv);
            unit_price = (TextView) view.findViewById(R.id.unit_price);
            bogo_tv = (TextView) view.findViewById(R.id.bogo_tv);
            choice_tv = (TextView) view.findViewById(R.id.choice_tv);
            bottom_line = view.findViewById(R.id.bottom_line);
        }
    }
}
