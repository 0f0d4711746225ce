/*
 * Fills product rows from a list of ProductModel, showing image, name, specification, actual
 * price, struck-through original price, bogo and choice badges, and either the add-to-cart control
 * or a cannot-buy notice. Each bind reloads the product's selected count from CartUtil's cart
 * cache, so rows follow the cart. Tapping the image opens the product detail when the owning
 * fragment is a HomeFm. Tapping add raises the count by one up to the stock on hand, writes it to
 * the cart cache, rebinds the row and runs CartUtil's add-to-cart animation. refresh either
 * replaces the list or appends a further page.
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
import com.ralrarix.cus.fragment.HomeFm;
import com.ralrarix.cus.model.CartModel;
import com.ralrarix.cus.model.ProductModel;

import java.util.ArrayList;

public class HomeProductAdapter extends RecyclerView.Adapter<HomeProductAdapter.ViewHolder> implements View.OnClickListener {
    public ArrayList<ProductModel> data;
    private BaseFragmentActivity mainGroup;
    public int lastSelectedPosition = 0;
    private BaseFragment fragment;

    public HomeProductAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<ProductModel> data) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { // 创建一个View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_product_list_item, parent, false);
        // 创建一个ViewHolder
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * With no list yet, or on page 1, the new list replaces the old one. Otherwise it is appended,
     * for example 10 rows plus a 10-item page 2 gives 20. Appending adds to the list object
     * received earlier, which the caller may still hold.
     */
    public void refresh(ArrayList<ProductModel> data, int pageIndex) {
        //首页，下拉刷新
        if (this.data == null || pageIndex == 1) {
            this.data = data;
        } else {
            this.data.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) { // 绑定ViewHolder

        ProductModel productModel = data.get(position);

        // The count comes from the cart cache on every bind, so a change made anywhere else in the
        // cart shows when the row is redrawn.
        int selectNum = CartUtil.getProductSelectNumById(productModel.getId());
        productModel.setSelectNum(selectNum);
        data.get(position).setSelectNum(selectNum);
        if (!StringUtil.isEmpty(productModel.getImgUrl())) {
            // A fixed query suffix is added to the image URL. Without a URL, the image is cleared
            // so a recycled row does not keep the previous product's picture.
            holder.productSdv.setImageURI(Uri.parse(productModel.getImgUrl() + "?imageView2/2/w/414"));
        } else {
            holder.productSdv.setImageURI((Uri) null);
        }

        holder.productNameTv.setText(productModel.getName());
        holder.specificationTv.setText(productModel.getSpecification());
        holder.actualPriceTv.setText("￥" + BigDecimalUtil.formatPrice(productModel.getActualPrice()));
        holder.originalPriceTv.setText("￥" + BigDecimalUtil.formatPrice(productModel.getOriginalPrice()));
        // The strike flag is ORed into the existing paint flags, so other flags stay and repeat
        // binds leave it unchanged.
        holder.originalPriceTv.getPaint().setFlags(holder.originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        //是否bogo
        if (productModel.isBogo()) {
            holder.isBogoBt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // it shows.
            holder.isBogoBt.setVisibility(View.INVISIBLE);
        }
        //是否精选
        if (productModel.isChoice()) {
            holder.isChoiceTv.setVisibility(View.VISIBLE);
        } else {
            holder.isChoiceTv.setVisibility(View.INVISIBLE);
        }
        // Buyable products show the add control. Others hide it and show the explanation text
        // instead.
        if (productModel.isCanBuy() == true) {
            //返回true，需要用到，隐藏不可被购说明
            holder.actionNumberContainer.setVisibility(View.VISIBLE);
            holder.canBuyFalseTv.setVisibility(View.GONE);
        } else {
            //不可购买，显示说明
            holder.actionNumberContainer.setVisibility(View.GONE);
            holder.canBuyFalseTv.setVisibility(View.VISIBLE);
        }
        // Tag chain: the image holds the position and the add icon holds the image view, so an add
        // click reaches the position through two tags. Both are reset on every bind, so recycled
        // rows point at their current item.
        holder.productSdv.setTag(position);
        holder.addIv.setTag(holder.productSdv);
        holder.addIv.setOnClickListener(this);
        holder.productSdv.setOnClickListener(this);

        // The divider is hidden only under the last row. A full refresh rebinds the rows, so after
        // a page is appended the old last row gets its divider back.
        if (position == getItemCount() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() { // 返回Item总条数
        return data.size();
    }

    //点击监听
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.product_sdv: {
                // An untagged view has no row to act on, so the click is ignored.
                if(v.getTag()==null){
                    return;
                }
                int position = (int) v.getTag();
                // Only a HomeFm owner opens the detail screen; with any other fragment the tap
                // does nothing.
                if (fragment instanceof HomeFm) {
                    ((HomeFm) fragment).goProductDetail(data.get(position));
                }

                break;
            }
            case R.id.add_iv: {
                if(v.getTag()==null){
                    return;
                }
                View view = (View) v.getTag();
                int position = (int) view.getTag();
                ProductModel model = data.get(position);
                int selectNum = model.getSelectNum();
                selectNum += 1;
                // With a count of 4 and stock of 5 the tap is allowed and gives 5. The next tap
                // would give 6, which is above 5, so it shows the stock toast and leaves the count
                // as it was.
                if (selectNum > model.getStockOnHand()) {
                    ToastUtil.showToast(mainGroup, mainGroup.getString(R.string.stock_on_hand));
                    return;
                }

                data.get(position).setSelectNum(selectNum);
                // The rebind this schedules reloads the count from CartUtil, so the cache write
                // below must store the new count for the row to keep it.
                notifyItemChanged(position);

                //添加到购物车缓存
                CartModel cartModel = new CartModel();
                cartModel.setId(model.getId());
                cartModel.setSelectNum(selectNum);
                //加入购物车到缓存
                CartUtil.addCardCache(cartModel);
                // A fixed 138 dp, converted to pixels, is passed to the cart animation together
                // with the tapped image view and the product image URL.
                int width = CommonUtil.dip2px(mainGroup, 138);
                //加入购物车动画啊
                CartUtil.refreshBarCardCount(view, model.getImgUrl(), width);
                break;
            }
        }
    }

    // 内部类，继承自ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView productSdv;
        private TextView isChoiceTv;
        private TextView productNameTv;
        private TextView specificationTv;
        private TextView actualPriceTv;
        private TextView originalPriceTv;
        private TextView canBuyFalseTv;
        private View actionNumberContainer;
        private TextView isBogoBt;
        private ImageView addIv;
        private View itemContainer;
        private View lineView;

        public ViewHolder(View itemView) { // itemView 是 RecyclerView Item的最外层容器
            super(itemView);
            productSdv = (SimpleDraweeView) itemView.findViewById(R.id.product_sdv);
            isChoiceTv = (TextView) itemView.findViewById(R.id.is_choice_tv);
            productNameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            specificationTv = (TextView) itemView.findViewById(R.id.specification_tv);
            actualPriceTv = (TextView) itemView.findViewById(R.id.actual_price_tv);
            originalPriceTv = (TextView) itemView.findViewById(R.id.original_price_tv);
            canBuyFalseTv = (TextView) itemView.findViewById(R.id.can_buy_false_tv);
            actionNumberContainer = itemView.findViewById(R.id.action_number_container);
            isBogoBt = (TextView) itemView.findViewById(R.id.is_bogo_bt);
            addIv = (ImageView) itemView.findViewById(R.id.add_iv);
            itemContainer = itemView.findViewById(R.id.item_container);
            lineView=itemView.findViewById(R.id.line_view);
        }
    }

}
