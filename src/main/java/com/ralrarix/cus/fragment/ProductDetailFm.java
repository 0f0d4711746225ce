/*
 * Shows one product's detail page in a web view and lets the user raise or lower how many of it
 * are selected, keeping the cart cache and the cart badge in step. setData() reads productModel,
 * so setData(Object...) must have supplied it first. Each add or remove click changes the model's
 * selected count, writes a CartModel carrying the new total to CartUtil, and then redraws through
 * refreshCardCount. When the page pauses, the changed model is handed to a ShopFm found on the
 * app's fragment stack, if there is one, so that page can show the new count.
 */
package com.ralrarix.cus.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.melvetix.AppFragmentManager;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.ToastUtil;
import com.melvetix.view.HWebView;
import com.ralrarix.cus.CartUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.model.CartModel;
import com.ralrarix.cus.model.ProductModel;

/**
 * 商品详情fragment
 *
 */
public class ProductDetailFm extends BaseFragment implements View.OnClickListener {
    /**商品*/
    private ProductModel productModel;
    /**商品详情*/
    private HWebView hWebView;
    /**购物车中商品数量*/
    private TextView shopCardPopTv;
    /**选中该商品数量*/
    private TextView selectNumTv;

    @Override
    protected int initLayoutId() {
        return R.layout.product_detail;
    }

    @Override
    protected void initView(View view) {
        hWebView = (HWebView) view.findViewById(R.id.product_detail_hwv);
        shopCardPopTv= (TextView) view.findViewById(R.id.pop_tv);
        selectNumTv= (TextView) view.findViewById(R.id.select_num_tv);
    }
    
    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.sub_iv).setOnClickListener(this);
        view.findViewById(R.id.add_iv).setOnClickListener(this);
        view.findViewById(R.id.go_shopcart_iv).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The product model carries the detail page address; if productModel was never set, this
        // line throws a NullPointerException.
        hWebView.getWebView().loadUrl(productModel.getProductDetail());
        int cardCacheCount = CartUtil.getCardCacheCount();//购物车中商品(种类)数量
        // At zero the badge is hidden rather than showing "0".
        if(cardCacheCount>0){
            shopCardPopTv.setText(""+cardCacheCount);
            shopCardPopTv.setVisibility(View.VISIBLE);
        }else{
            shopCardPopTv.setVisibility(View.GONE);
        }
        // The count text is written only when it is positive, so at zero the layout's own text
        // stays.
        if(productModel.getSelectNum()>0){
            selectNumTv.setText("" + productModel.getSelectNum());
        }
    }

    @Override
    public void setData(Object... values) {
        super.setData(values);
        // Only the first value is used; null or empty arguments keep whatever productModel was set
        // before.
        if (values != null && values.length > 0) {
            productModel = (ProductModel) values[0];
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv://增加商品
                // The stock limit is checked before any change, e.g. stock 5 with 5 selected gives
                // 6 > 5, so only the toast shows and neither the model nor the cache changes.
                if (productModel.getSelectNum() + 1 > productModel.getStockOnHand()) {
                    ToastUtil.showToast(mainGroup, getString(R.string.stock_on_hand));
                    return;
                }
                //增加选中数量
                CartModel cartModel = new CartModel();
                cartModel.setId(productModel.getId());
                // The count is raised before it is copied, so the cache gets the new absolute
                // total (2 becomes 3, and 3 is stored), not a step of one.
                productModel.setSelectNum(productModel.getSelectNum() + 1);
                cartModel.setSelectNum(productModel.getSelectNum());
                CartUtil.addCardCache(cartModel);
                refreshCardCount();
                break;
            case R.id.sub_iv://减少商品
                // The count never drops below zero; at 0 a click does nothing and the cache is not
                // touched.
                if (productModel.getSelectNum() > 0) {
                    CartModel subCartModel = new CartModel();
                    subCartModel.setId(productModel.getId());
                    productModel.setSelectNum(productModel.getSelectNum() - 1);
                    subCartModel.setSelectNum(productModel.getSelectNum());
                    CartUtil.subCardCache(subCartModel);
                    refreshCardCount();
                }
                break;
            case R.id.go_shopcart_iv:
                // This page is popped first so it is not left under the cart; MainActivity then
                // switches to its tab at index 2, and any other host gets a new ShopCartFm pushed.
                getFragmentManager().popBackStackImmediate();//销毁当前页面
                if(mainGroup instanceof MainActivity){
                    ((MainActivity)mainGroup).switchTab(2);
                }
                else{
                    mainGroup.addFragment(new ShopCartFm());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新购物车弹出图标
     */
    public void refreshCardCount() {
        int cardCacheCount = CartUtil.getCardCacheCount();
        selectNumTv.setText("" + productModel.getSelectNum());
        shopCardPopTv.setText(""+cardCacheCount);

        // The badge scales from 1.3 times down to normal size around its own centre over 300 ms.
        Animation popAnim =new ScaleAnimation (1.3f, 1f, 1.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        popAnim.setDuration(300);
        // The badge shows the cart's kind count and stays visible while the cart holds anything,
        // as in setData.
        if(cardCacheCount>0){
            shopCardPopTv.setText(""+cardCacheCount);
            shopCardPopTv.setVisibility(View.VISIBLE);
            shopCardPopTv.setAnimation(popAnim);
            popAnim.startNow();
        }
        else{//选中商品数为0
            shopCardPopTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // After the base class pauses, the shop list is brought up to date with this product's
        // selected count.
        super.onPause();
        //刷新商城界面商品数量
        ShopFm shopFm = (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if (shopFm == null) {
            return;
        }
        shopFm.refreshDataByProductId(productModel);
    }
}
