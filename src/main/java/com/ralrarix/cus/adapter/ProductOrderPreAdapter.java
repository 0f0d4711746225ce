/*
 * Shows a list of products on the order screen, with name, price, labels and an "x N" quantity.
 * Rows have no tap actions. Each row's count comes from the product's quantity string when that
 * string is set, and from its stored selectNum otherwise.
 */
package com.ralrarix.cus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.StringUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.model.ProductModel;

import java.util.ArrayList;

public class ProductOrderPreAdapter extends RecyclerView.Adapter<ProductOrderPreAdapter.ViewHolder> implements View.OnClickListener {

    private BaseFragmentActivity mainGroup;

    public ArrayList<ProductModel> data;

    public ProductOrderPreAdapter(BaseFragmentActivity mainGroup, ArrayList<ProductModel> data) {
        this.mainGroup = mainGroup;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化 ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_pre_product_list_item, parent, false);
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
    public void refresh(ArrayList<ProductModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductModel model = data.get(position);
        holder.productNameTv.setText(model.getName());
        holder.actualPriceTv.setText("￥" + BigDecimalUtil.formatPrice(model.getActualPrice()));

        if (model.isBogo()) {
            holder.bogoTv.setVisibility(View.VISIBLE);
        } else {
            holder.bogoTv.setVisibility(View.GONE);
        }

        if (model.isChoice()) {
            holder.choiceTv.setVisibility(View.VISIBLE);
        } else {
            holder.choiceTv.setVisibility(View.GONE);
        }

        // A set quantity string overrides selectNum; "3" becomes 3 and is shown as "x3".
        // Integer.parseInt throws NumberFormatException if the text is not a plain integer.
        if (!StringUtil.isEmpty(model.getQuantity())) {
            model.setSelectNum(Integer.parseInt(model.getQuantity()));
        }
        // When the count is 0 or less, the raw quantity string is shown after the "x" instead.
        if (model.getSelectNum() > 0) {
            holder.selectNumTv.setText("x" + model.getSelectNum());
        } else {
            holder.selectNumTv.setText("x" +model.getQuantity());
        }


        // The last row leaves out its bottom divider.
        if (position == data.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the empty dispatch body is present, and onBindViewHolder registers no view with this
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public int getItemCount() {
        // The row count follows the list directly, so data must never be null.
        return data.size();
    }




    /**
     * Holds the row's child views, each looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView bogoTv;//单品标签TextView
        private TextView choiceTv;//选品标签TextView
        private TextView productNameTv;//产品名称TextView
        private TextView actualPriceTv;//产品实际价格TextView
        private View bottomLine;//底部线条View
        private TextView selectNumTv;//商品数量TextView

        public ViewHolder(View view) {
            super(view);
            bogoTv = (TextView) view.findViewById(R.id.bogo_tv);
            choiceTv = (TextView) view.findViewById(R.id.choice_tv);
            productNameTv = (TextView) view.findViewById(R.id.product_name_tv);
            actualPriceTv = (TextView) view.findViewById(R.id.actual_price_tv);
            selectNumTv = (TextView) view.findViewById(R.id.select_num_tv);
            bottomLine = view.findViewById(R.id.bottom_line);
        }
    }
}
