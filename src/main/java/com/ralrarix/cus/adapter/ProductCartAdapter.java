/*
 * Shows the shopping-cart products in a RecyclerView and keeps each row's quantity in step with
 * the cart cache in CartUtil. onBindViewHolder reads the current quantity from that cache for
 * every row. It also passes the row position to the click handlers through view tags. The plus and
 * minus taps change the model, write the new count back to the cache, refresh the badge count and
 * ask the owning ShopCartFm to recompute the total. A long press stores the row in selectPosition
 * and selectModel, then opens the confirm dialog built in the constructor, whose confirm button
 * calls remove().
 */
package com.ralrarix.cus.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.CartUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.ShopCartFm;
import com.ralrarix.cus.model.CartModel;
import com.ralrarix.cus.model.ProductModel;

import java.util.ArrayList;

public class ProductCartAdapter extends RecyclerView.Adapter<ProductCartAdapter.ViewHolder> implements View.OnClickListener,View.OnLongClickListener {

    /**
     * Host activity, used to build the dialog, read string resources and show toasts.
     */
    private BaseFragmentActivity mainGroup;
    /**
     * Must be a ShopCartFm, because the plus and minus handlers cast it to that type to recompute
     * the total.
     */
    private BaseFragment fragment;

    /**
     * The list passed in is kept as it is, not copied, so rows removed here also disappear from
     * the caller's list.
     */
    public ArrayList<ProductModel> data;
    /**
     * Built once and shown on every long press; its callbacks read selectPosition and selectModel
     * only when clicked, so one builder serves every row.
     */
    private MaterialDialog.Builder dialog;
    /**
     * -1 means no row is chosen. onLongClick sets it and remove() resets it to -1 afterwards.
     */
    private int selectPosition=-1;
    private ProductModel selectModel;

    public ProductCartAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<ProductModel> data) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
        // Title, message and button texts all come from resources; only the confirm button leads
        // to a removal.
        dialog = new MaterialDialog.Builder(mainGroup).title(R.string.title_tip).content(R.string.product_delete_confirm).negativeText(R.string.cancel).positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog baseDialog, @NonNull DialogAction action) {
                        baseDialog.dismiss();
                        // The dialog is closed first, then the row chosen by the last long press
                        // is removed.
                        remove();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog baseDialog, @NonNull DialogAction action) {
                        // Cancelling only closes the dialog; selectPosition keeps its value until
                        // the next long press overwrites it.
                        baseDialog.dismiss();
                    }
                });
    }
    /**
     * Deletes the long-pressed row from both the cart cache and the list, but only when a row was
     * chosen; for example, selectPosition 2 removes the third row and then goes back to -1.
     */
    public void remove() {
        if (selectPosition >-1&&selectModel!=null){
            CartUtil.removeProductByProductId(selectModel.getId());
            data.remove(selectPosition);
            // A full refresh is needed because every later row moves up by one and must be bound
            // again to get its new position tag.
            notifyDataSetChanged();
        }
        selectPosition=-1;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化 ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_cart_product_list_item, parent, false);
        // A freshly inflated view has no tag, so a new holder is always made here and stored on
        // the view.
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
        // The count is read from the cart cache on every bind, so changes made on other screens
        // show up when a row is redrawn.
        int selectNum = CartUtil.getProductSelectNumById(model.getId());
        model.setSelectNum(selectNum);
        data.get(position).setSelectNum(selectNum);

        holder.productNameTv.setText(model.getName());
        // The price is formatted by BigDecimalUtil and shown after a yuan sign.
        holder.actualPriceTv.setText("￥" + BigDecimalUtil.formatPrice(model.getActualPrice()));

        if (!StringUtil.isEmpty(model.getImgUrl())) {
            // The query asks the image host for a version scaled to 120 px wide. Rows without a
            // URL show no picture, not the one of the row shown before.
            holder.productSdv.setImageURI(Uri.parse(model.getImgUrl() + "?imageView2/2/w/120"));
        } else {
            holder.productSdv.setImageURI((Uri) null);
        }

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

        // The minus button and the count appear only once at least one unit is in the cart.
        if (model.getSelectNum() > 0) {
            holder.subIv.setVisibility(View.VISIBLE);
            holder.selectNumTv.setVisibility(View.VISIBLE);
            holder.selectNumTv.setText("" + model.getSelectNum());
        } else {
            holder.subIv.setVisibility(View.GONE);
            holder.selectNumTv.setVisibility(View.GONE);
        }
        // The checks run in order and the first match wins: no stock on hand, then the stock flag,
        // then the current-store flag. For example, stock 0 on a product from another store shows
        // only the sold-out text. INVISIBLE hides the quantity controls but keeps their space, and
        // only these rows give the delete link a position tag and a listener.
        if (model.getStockOnHand() <= 0) {
            holder.canBuyFalseTv.setText(mainGroup.getString(R.string.sold_out));
            holder.canBuyFalseContainer.setVisibility(View.VISIBLE);
            holder.actionNumberContainer.setVisibility(View.INVISIBLE);
            holder.deleteProductTv.setTag(position);
            holder.deleteProductTv.setOnClickListener(this);
        } else if (!model.isHasStock()) {
            holder.canBuyFalseTv.setText(mainGroup.getString(R.string.not_has_stock));
            holder.canBuyFalseContainer.setVisibility(View.VISIBLE);
            holder.actionNumberContainer.setVisibility(View.INVISIBLE);
            holder.deleteProductTv.setTag(position);
            holder.deleteProductTv.setOnClickListener(this);
        }  else if (!model.isOfStore()) {
            holder.canBuyFalseTv.setText(mainGroup.getString(R.string.not_curr_store));
            holder.canBuyFalseContainer.setVisibility(View.VISIBLE);
            holder.actionNumberContainer.setVisibility(View.INVISIBLE);
            holder.deleteProductTv.setTag(position);
            holder.deleteProductTv.setOnClickListener(this);
        }  else {
            // A buyable row hides the reason overlay and shows the plus and minus controls.
            holder.canBuyFalseContainer.setVisibility(View.INVISIBLE);
            holder.actionNumberContainer.setVisibility(View.VISIBLE);
        }

        // The count text is written even when it is hidden, so a redrawn row never keeps an old
        // number.
        holder.selectNumTv.setText(""+selectNum);
        // The row position travels to onClick as the tag on the plus and minus buttons.
        holder.subIv.setTag(position);
        holder.addIv.setTag(position);
        holder.subIv.setOnClickListener(this);
        holder.addIv.setOnClickListener(this);
        // The last row leaves out its bottom divider.
        if (position == data.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // The long press on the row layout feeds onLongClick, which opens the delete dialog.
        holder.itemRl.setTag(position);
        holder.itemRl.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The handler is picked by view id, so one listener serves the delete, plus and minus
        // views of every row.
        switch (v.getId()) {
            case R.id.delete_product_tv:
                // The delete link removes the tagged row from the cache and the list at once, with
                // no confirmation dialog.
                int position = (int) v.getTag();
                CartUtil.removeProductByProductId(data.get(position).getId());
                data.remove(position);
                notifyDataSetChanged();
                break;
            case R.id.add_iv:
                if (v.getTag() == null) {
                    return;
                }
                int positionAdd = (int) v.getTag();
                ProductModel modelAdd = data.get(positionAdd);
                // The next count is checked against stock on hand; with 3 in the cart and 3 in
                // stock, 4 is refused with a toast and nothing changes.
                int selectNum = modelAdd.getSelectNum() + 1;
                if (selectNum > modelAdd.getStockOnHand()) {
                    ToastUtil.showToast(mainGroup, mainGroup.getString(R.string.stock_on_hand));
                    return;
                }
                data.get(positionAdd).setSelectNum(selectNum);
                notifyItemChanged(positionAdd);

                // The cache entry carries the product id and the new total count, not an
                // increment.
                CartModel addCart = new CartModel();
                addCart.setId(modelAdd.getId());
                addCart.setSelectNum(selectNum);
                CartUtil.addCardCache(addCart);
                // The badge count is refreshed and the fragment then recomputes the total over the
                // whole list.
                CartUtil.refreshBarCardCount();
                ((ShopCartFm) fragment).calTotalCost(data);
                break;
            case R.id.sub_iv:
                if (v.getTag() == null) {
                    return;
                }
                int postion = (int) v.getTag();
                // Guards against a tag left on a row after the list has become shorter.
                if (postion < data.size()) {
                    ProductModel modelSub = data.get(postion);
                    int num = modelSub.getSelectNum();
                    // Taking the count from 1 to 0 writes 0 to the cache and then drops the row
                    // from the list, followed by a full refresh.
                    if (modelSub.getSelectNum() > 0) {
                        num = num - 1;
                        data.get(postion).setSelectNum(num);
                        notifyItemChanged(postion);

                        CartModel subCart = new CartModel();
                        subCart.setId(modelSub.getId());
                        subCart.setSelectNum(num);
                        CartUtil.subCardCache(subCart);
                        CartUtil.refreshBarCardCount();
                        // Removing the row shifts later positions, so notifyItemChanged alone
                        // would leave stale tags.
                        if (num <= 0) {
                            data.remove(postion);
                            notifyDataSetChanged();
                        }
                        ((ShopCartFm) fragment).calTotalCost(data);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the row layout reacts. Returning true tells the framework the long press was
        // consumed.
        switch (view.getId()) {
            case R.id.item_rl:
                selectPosition = (int) view.getTag();
                selectModel = data.get(selectPosition);
                dialog.show();
                break;
        }
        return true;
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
        private View itemContainer;//控件的容器view,(用于改变选中时的背景色)
        private SimpleDraweeView productSdv;//商品图片控件
        private TextView bogoTv;//单品标签TextView
        private TextView choiceTv;//选品标签TextView
        private TextView productNameTv;//产品名称TextView
        private TextView actualPriceTv;//产品实际价格TextView
        private TextView canBuyFalseTv;//能否购买的详情TextView
        private TextView deleteProductTv;//删除商品TextView
        private View bottomLine;//底部线条View
        private ImageView subIv;//减号图标ImageView
        private ImageView addIv;//加号图标ImageView
        private View itemRl;//条目布局View（长按删除）
        private View actionNumberContainer;//数量操作container
        private View canBuyFalseContainer;//能否购买container（为了能否购买不点击下面控件）
        private TextView selectNumTv;// 商品数量的控件

        public ViewHolder(View view) {
            super(view);
            productSdv = (SimpleDraweeView) view.findViewById(R.id.product_sdv);
            bogoTv = (TextView) view.findViewById(R.id.bogo_tv);
            choiceTv = (TextView) view.findViewById(R.id.choice_tv);
            productNameTv = (TextView) view.findViewById(R.id.product_name_tv);
            actualPriceTv = (TextView) view.findViewById(R.id.actual_price_tv);
            selectNumTv = (TextView) view.findViewById(R.id.select_num_tv);
            canBuyFalseTv = (TextView) view.findViewById(R.id.can_buy_false_tv);
            deleteProductTv = (TextView) view.findViewById(R.id.delete_product_tv);
            bottomLine = view.findViewById(R.id.bottom_line);
            subIv = (ImageView) view.findViewById(R.id.sub_iv);
            addIv = (ImageView) view.findViewById(R.id.add_iv);
            itemRl = view.findViewById(R.id.item_rl);
            itemContainer = view.findViewById(R.id.item_container);
            actionNumberContainer = view.findViewById(R.id.action_number_container);
            canBuyFalseContainer = view.findViewById(R.id.can_buy_false_container);

        }
    }
}
