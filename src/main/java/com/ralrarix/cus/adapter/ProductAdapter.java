/*
 * Shows shop products with price, flags and how many of each are in the cart, and lets the user
 * change that count. Each bind reads the count from CartUtil and writes it into the product, so
 * the cart decides what a row shows. The minus button lowers the count, never below zero, and the
 * plus button raises it up to the stock on hand; both redraw the row and pass the new count to
 * CartUtil, and plus also starts a cart animation from the product image. Tapping the image opens
 * the product's detail when the owner is a ShopFm. The image and minus button carry the row
 * position as their tag; the plus button carries the image view, whose tag gives the position.
 */
package com.ralrarix.cus.adapter;

import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.ralrarix.cus.fragment.ShopFm;
import com.ralrarix.cus.model.CartModel;
import com.ralrarix.cus.model.ProductModel;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements View.OnClickListener {
    public ArrayList<ProductModel> data;
    public int lastSelectedPosition = 0;
    private BaseFragment fragment;
    private BaseFragmentActivity mainGroup;

    public ProductAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<ProductModel> data) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_product_list_item, viewGroup, false);

        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    /**
     * Page 1 clears the current list and refills the same list object; other pages append to it.
     * For example, 20 products shown and page 2 bringing 20 more gives 40 rows; page 1 again
     * leaves only its own.
     */
    public void refresh(ArrayList<ProductModel> data, int page) {
        if (this.data != null && page != 1) {
            this.data.addAll(data);
        } else {
            if (this.data != null) {
                this.data.clear();
            }

            this.data.addAll(data);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final ProductModel productModel = data.get(position);
        //查询购物车中该产品的数量
        int selectProductNum = CartUtil.getProductSelectNumById(productModel.getId());
        productModel.setSelectNum(selectProductNum);
        data.get(position).setSelectNum(selectProductNum);

        if (!StringUtil.isEmpty(productModel.getImgUrl())) {
            viewHolder.productSdv.setImageURI(Uri.parse(productModel.getImgUrl() + "?imageView2/2/w/240"));
        } else {
            // An empty URL clears the image, so a reused row does not keep the previous product's
            // picture.
            viewHolder.productSdv.setImageURI((Uri) null);
        }

        viewHolder.productNameTv.setText(productModel.getName());
        viewHolder.specificationTv.setText(productModel.getSpecification());

        String actualPrice = "￥" + BigDecimalUtil.formatPrice(productModel.getActualPrice());
        viewHolder.actualPriceTv.setText(actualPrice);

        // Prices are compared as strings, so "10" and "10.00" count as different and both are
        // shown; getActualPrice must not be null.
        if (productModel.getActualPrice().equals(productModel.getOriginalPrice())) {
            viewHolder.originalPriceTv.setVisibility(View.GONE);
        } else {
            viewHolder.originalPriceTv.setVisibility(View.VISIBLE);
            String originalPrice = "￥" + BigDecimalUtil.formatPrice(productModel.getOriginalPrice());
            viewHolder.originalPriceTv.setText(originalPrice);
        }

        // OR-ing the flag in keeps any other paint flags, and setting it again on a rebind changes
        // nothing.
        viewHolder.originalPriceTv.getPaint().setFlags(viewHolder.originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if (productModel.isBogo()) {
            viewHolder.isBogoBt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE used for the other
            // flags.
            viewHolder.isBogoBt.setVisibility(View.INVISIBLE);
        }

        if (productModel.isChoice()) {
            viewHolder.isChoiceTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isChoiceTv.setVisibility(View.GONE);
        }

        // The minus button and count are shown only once at least one is in the cart.
        if (productModel.getSelectNum() > 0) {
            viewHolder.subIv.setVisibility(View.VISIBLE);
            viewHolder.selectNumTv.setVisibility(View.VISIBLE);
            viewHolder.selectNumTv.setText(productModel.getSelectNum() + "");
        } else {
            viewHolder.subIv.setVisibility(View.GONE);
            viewHolder.selectNumTv.setVisibility(View.GONE);
        }

        if (productModel.isCanBuy()) {
            viewHolder.actionNumberContainer.setVisibility(View.VISIBLE);
            viewHolder.canBuyFalseTv.setVisibility(View.GONE);
        } else {
            viewHolder.actionNumberContainer.setVisibility(View.GONE);
            viewHolder.canBuyFalseTv.setVisibility(View.VISIBLE);
        }

        viewHolder.selectNumTv.setText(selectProductNum + "");
        viewHolder.productSdv.setTag(position);
        viewHolder.subIv.setTag(position);
        // The plus button holds the image view rather than a number: onClick needs that view as
        // the animation's start point and reads the position from its tag.
        viewHolder.addIv.setTag(viewHolder.productSdv);
        viewHolder.subIv.setOnClickListener(this);
        viewHolder.addIv.setOnClickListener(this);
        viewHolder.productSdv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_iv:
                if (v.getTag() == null) return;
                int position = (int) v.getTag();
                ProductModel productModel = data.get(position);

                int selectNum = productModel.getSelectNum();

                // The count only goes down from above zero: 1 becomes 0, and the redraw then hides
                // the minus button and count.
                if (productModel.getSelectNum() > 0) {
                    data.get(position).setSelectNum(--selectNum);
                    notifyItemChanged(position);

                    CartModel model = new CartModel();
                    model.setId(productModel.getId());
                    model.setSelectNum(selectNum);

                    // The cart is given the product id and the new, lower count.
                    CartUtil.subCardCache(model);
                    CartUtil.refreshBarCardCount();
                }
                break;
            case R.id.add_iv:
                if (v.getTag() == null) return;
                View startView = (View) v.getTag();
                int startIndex = (int) startView.getTag();

                ProductModel products = data.get(startIndex);

                int selectNums = products.getSelectNum() + 1;

                // With stock 5 and a count of 5, the new 6 exceeds it, so a toast is shown and
                // nothing changes.
                if (selectNums > products.getStockOnHand()) {
                    ToastUtil.showToast(mainGroup, mainGroup.getString(R.string.stock_on_hand));
                    return;
                }

                data.get(startIndex).setSelectNum(selectNums);

                notifyItemChanged(startIndex);

                CartModel cartModel = new CartModel();
                cartModel.setId(products.getId());
                cartModel.setSelectNum(selectNums);

                CartUtil.addCardCache(cartModel);

                // 80 dp turned into pixels for this screen, used as the animated image's size.
                int size = CommonUtil.dip2px(mainGroup, 80.0F);

                //购物车动画
                CartUtil.refreshBarCardCount(startView, products.getImgUrl(), size);
                break;
            case R.id.product_sdv:
                if (v.getTag() == null) return;
                int index = (int) v.getTag();

                // Only a ShopFm owner opens the product detail; for other fragments the tap does
                // nothing.
                if (fragment instanceof ShopFm) {
                    ShopFm shopFm = (ShopFm) fragment;
                    shopFm.goProductDetail(data.get(index));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size is read directly.
        return data.size();
    }

    /**
     * Static, so it holds no reference to the adapter; its private fields are still reachable from
     * the enclosing adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView productSdv;
        private TextView isChoiceTv;
        private TextView productNameTv;
        private TextView specificationTv;
        private TextView actualPriceTv;
        private TextView originalPriceTv;
        private TextView selectNumTv;
        private TextView canBuyFalseTv;
        private Button isBogoBt;
        private ImageView subIv;
        private ImageView addIv;
        private View itemContainer;
        private View actionNumberContainer;

        public ViewHolder(View view) {
            super(view);
            productSdv = (SimpleDraweeView) view.findViewById(R.id.product_sdv);
            isChoiceTv = (TextView) view.findViewById(R.id.is_choice_tv);
            productNameTv = (TextView) view.findViewById(R.id.product_name_tv);
            specificationTv = (TextView) view.findViewById(R.id.specification_tv);
            actualPriceTv = (TextView) view.findViewById(R.id.actual_price_tv);
            originalPriceTv = (TextView) view.findViewById(R.id.original_price_tv);
            selectNumTv = (TextView) view.findViewById(R.id.select_num_tv);
            canBuyFalseTv = (TextView) view.findViewById(R.id.can_buy_false_tv);
            isBogoBt = (Button) view.findViewById(R.id.is_bogo_bt);
            subIv = (ImageView) view.findViewById(R.id.sub_iv);
            addIv = (ImageView) view.findViewById(R.id.add_iv);
            itemContainer = view.findViewById(R.id.item_container);
            actionNumberContainer = view.findViewById(R.id.action_number_container);
        }
    }
}
