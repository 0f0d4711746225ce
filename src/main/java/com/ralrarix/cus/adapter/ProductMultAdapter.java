/*
 * Shows a list of products with image, name, specification and prices, plus an add button that
 * puts one more unit in the cart cache held by CartUtil. refresh() replaces the list for page 1
 * and appends to it for later pages. Each bind reads the row's quantity from the cart cache. The
 * add handler checks stock, writes the new count to the cache and hands the product image view,
 * its URL and a pixel width to CartUtil.refreshBarCardCount. Tapping the image opens the product
 * detail only when the owning fragment is a ShopSearchFm.
 */
package com.ralrarix.cus.adapter;

import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.CartUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.ShopSearchFm;
import com.ralrarix.cus.model.CartModel;
import com.ralrarix.cus.model.ProductModel;

import java.util.ArrayList;

public class ProductMultAdapter extends RecyclerView.Adapter<ProductMultAdapter.ViewHolder> implements View.OnClickListener {

    private BaseFragmentActivity mainGroup;
    private BaseFragment fragment;

    public int lastSelectedPosition = 0;

    public ArrayList<ProductModel> data;

    public ProductMultAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<ProductModel> data) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化 ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_mult_list_item, parent, false);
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
    public void refresh(ArrayList<ProductModel> data, int pageIndex) {
        if (this.data != null && pageIndex != 1) {
            this.data.addAll(data);
        } else {
            this.data = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductModel model = data.get(position);

        // The quantity comes from the cart cache on every bind, so a change made elsewhere shows
        // up when the row is redrawn.
        int selectNum = CartUtil.getProductSelectNumById(model.getId());
        model.setSelectNum(selectNum);
        data.get(position).setSelectNum(selectNum);

        if (!StringUtil.isEmpty(model.getImgUrl())) {
            // Requests a 240 px wide version of the image, using the same query form as the cart
            // rows.
            holder.productSdv.setImageURI(Uri.parse(model.getImgUrl() + "?imageView2/2/w/240"));
        } else {
            holder.productSdv.setImageURI((Uri) null);
        }

        holder.productNameTv.setText(model.getName());
        holder.specificationTv.setText(model.getSpecification());

        holder.actualPriceTv.setText("￥" + BigDecimalUtil.formatPrice(model.getActualPrice()));
        // BigDecimal.equals compares both value and scale, so 10.0 and 10.00 count as different
        // and the struck-through original price is shown.
        if (model.getActualPrice().equals(model.getOriginalPrice())) {
            holder.originalPriceTv.setVisibility(View.GONE);
        } else {
            holder.originalPriceTv.setVisibility(View.VISIBLE);
            holder.originalPriceTv.setText("￥" + BigDecimalUtil.formatPrice(model.getOriginalPrice()));
        }
        // The strike-through flag is OR'd into the paint on each bind; setting it again leaves the
        // flags unchanged.
        holder.originalPriceTv.getPaint().setFlags(holder.originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间画线

        if (model.isChoice()) {
            holder.isChoiceTv.setVisibility(View.VISIBLE);
        } else {
            holder.isChoiceTv.setVisibility(View.GONE);
        }

        // A product that can be bought shows the add controls; otherwise only the reason text is
        // shown.
        if (model.isCanBuy()) {
            holder.actionNumberContainer.setVisibility(View.VISIBLE);
            holder.canBuyFalseTv.setVisibility(View.GONE);
        } else {
            holder.actionNumberContainer.setVisibility(View.GONE);
            holder.canBuyFalseTv.setVisibility(View.VISIBLE);
        }

        // The position is stored on the image view, and the add button's tag is that image view,
        // so the add handler finds the row through it and also uses it as the start view.
        holder.productSdv.setTag(position);
        holder.addIv.setTag(holder.productSdv);
        holder.addIv.setOnClickListener(this);
        holder.productSdv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_sdv://跳转到产品详情页
                if (v.getTag() == null) {
                    return;
                }
                int position = (int) v.getTag();
                // With any other fragment type, tapping the image does nothing.
                if (fragment instanceof ShopSearchFm) {
                    ((ShopSearchFm) fragment).goProductDetail(data.get(position));
                }
                break;
            case R.id.add_iv:
                if (v.getTag() == null) {
                    return;
                }
                // The position is read in two steps: from the add button to the image view, then
                // from the image view's tag.
                View startView =(View)v.getTag();
                int positionAdd = (int) startView.getTag();
                ProductModel model = data.get(positionAdd);
                int selectNum = model.getSelectNum() + 1;
                // With 5 in the cart and 5 in stock, 6 is refused with a toast and nothing
                // changes.
                if (selectNum > model.getStockOnHand()) {
                    ToastUtil.showToast(mainGroup, mainGroup.getString(R.string.stock_on_hand));
                    return;
                }
                data.get(positionAdd).setSelectNum(selectNum);
                notifyItemChanged(positionAdd);

                CartModel addCart = new CartModel();
                addCart.setId(model.getId());
                // The cache entry carries the new total count for this product, not an increment.
                addCart.setSelectNum(selectNum);
                CartUtil.addCardCache(addCart);
                int widthDp = 150;
                // A width of 150 dp is turned into pixels for the current screen before it is
                // passed on.
                int width = CommonUtil.dip2px(mainGroup, widthDp);
                CartUtil.refreshBarCardCount(startView, model.getImgUrl(), width);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemContainer;//控件的容器view,(用于改变选中时的背景色)
        private SimpleDraweeView productSdv;//商品图片控件
        private TextView isChoiceTv;//是否精选商品控件
        private TextView productNameTv;//商品名称控件
        private TextView specificationTv;//商品规格控件
        private TextView actualPriceTv;//实际价格控件
        private TextView originalPriceTv;//原始价格控件
        private TextView canBuyFalseTv;//不能购买原因控件
        private ImageView addIv;//加号图标控件

        private View actionNumberContainer;//数量操作container


        public ViewHolder(View view) {
            super(view);
            productSdv = (SimpleDraweeView) view.findViewById(R.id.product_sdv);
            isChoiceTv = (TextView) view.findViewById(R.id.is_choice_tv);
            productNameTv = (TextView) view.findViewById(R.id.product_name_tv);
            specificationTv = (TextView) view.findViewById(R.id.specification_tv);
            actualPriceTv = (TextView) view.findViewById(R.id.actual_price_tv);
            originalPriceTv = (TextView) view.findViewById(R.id.original_price_tv);
            canBuyFalseTv = (TextView) view.findViewById(R.id.can_buy_false_tv);
            addIv = (ImageView) view.findViewById(R.id.add_iv);
            itemContainer = view.findViewById(R.id.item_container);
            actionNumberContainer = view.findViewById(R.id.action_number_container);
        }
    }
}
