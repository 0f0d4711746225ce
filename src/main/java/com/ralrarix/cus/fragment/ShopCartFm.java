/*
 * Shopping cart screen: shows the default delivery address, checks the cached cart with the
 * server, totals the price and starts the order preview. setData loads the default address;
 * loadData, or the toast-free loadDataOrderAfter, posts the cached item string to the "CartCheck"
 * URL. The reply is parsed into productList, which sizes the list and refreshes the adapter.
 * calTotalCost then rebuilds orderPreList and keeps the raw total in totalCostTv's tag. The submit
 * button can be clicked only after a reply with the success code. createOrderPre relies on that
 * state: it needs the address, the tag total and orderPreList, in that order.
 */
package com.ralrarix.cus.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.AppManager;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.AddressUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.CartUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.activity.OrderPreActivity;
import com.ralrarix.cus.adapter.ProductCartAdapter;
import com.ralrarix.cus.model.AddressModel;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.parser.ProductParser;

import java.util.ArrayList;
import java.util.Map;

public class ShopCartFm extends BaseFragment implements View.OnClickListener {
    private View selectedAddressContainer;//地址信息容器
    private View selectorAddressContainer;
    private TextView nameTv;//地址中联系人
    private TextView mobileTv;//地址中联系电话
    private TextView addressDescTv;//地址
    private RecyclerView productRv;
    private ProductCartAdapter productAdapter;
    private TextView totalCostTv;//合计费用
    private Button selectorOkBt;//创建预订单
    private EditText remarkEt;

    /**
     * The adapter is built on this list, but each server reply puts a new list here and passes it
     * on through refresh.
     */
    private ArrayList<ProductModel> productList = new ArrayList<>();//购物车中商品列表
    /**
     * This list holds only products that can be bought; calTotalCost rebuilds it on every call,
     * and it is sent to the order preview.
     */
    private ArrayList<ProductModel> orderPreList = new ArrayList<>();//创建预订单商品列表
    /**
     * This stays null until a default address exists or one is chosen; createOrderPre refuses to
     * go on while it is null.
     */
    private AddressModel addressModel;
    //空购物车view
    private ViewStub nearEmptyVs;
    /**
     * A ViewStub can be inflated only once, because a second inflate throws, so this flag guards
     * the inflation.
     */
    private boolean isInflateNearEmpty;//是否已添加空购物车填充节点

    @Override
    protected int initLayoutId() {
        return R.layout.shop_cart;
    }

    @Override
    protected void initView(View view) {
        remarkEt = (EditText) view.findViewById(R.id.remark_et);
        nearEmptyVs = (ViewStub) view.findViewById(R.id.near_empty_vs);
        selectedAddressContainer = view.findViewById(R.id.selected_address_container);
        selectorAddressContainer = view.findViewById(R.id.selector_address_container);
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        mobileTv = (TextView) view.findViewById(R.id.mobile_tv);
        addressDescTv = (TextView) view.findViewById(R.id.address_desc_tv);
        totalCostTv = (TextView) view.findViewById(R.id.total_cost_tv);
        productRv = (RecyclerView) view.findViewById(R.id.product_rv);
        productRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        productAdapter = new ProductCartAdapter(mainGroup, this, productList);
        productRv.setAdapter(productAdapter);
        selectorOkBt = (Button) view.findViewById(R.id.selector_ok_bt);
    }

    @Override
    protected void initEvent(View view) {
        selectorAddressContainer.setOnClickListener(this);
        selectedAddressContainer.setOnClickListener(this);
        selectorOkBt.setOnClickListener(this);
        // The submit button starts unclickable and only a successful cart check enables it.
        selectorOkBt.setClickable(false);
    }

    @Override
    protected void setData() {
        // If there is no default address, the field is null and the "select an address" container
        // is shown instead.
        addressModel = AddressUtil.getDefaultAddress();
        setAddressModel();
    }

    private void setAddressModel() {
        if (addressModel != null) {
            selectedAddressContainer.setVisibility(View.VISIBLE);
            selectorAddressContainer.setVisibility(View.GONE);
            nameTv.setText(addressModel.getContactPerson());
            mobileTv.setText(addressModel.getPhone());
            // The area and the detailed address are joined with no separator.
            addressDescTv.setText(addressModel.getMapArea() + addressModel.getDetailAddress());
        } else {
            selectedAddressContainer.setVisibility(View.GONE);
            selectorAddressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从地址列表页面返回选中的地址
     *
     * @param addressModel
     */
    public void returnSelectedAddress(AddressModel addressModel) {
        // The field is assigned even when the choice is null, but only a non-null address is saved
        // as the default and redrawn.
        this.addressModel = addressModel;
        if (addressModel != null) {
            AddressUtil.setDefaultAddress(addressModel);
            setAddressModel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_address_container:
                // The same address page opens whether or not an address is already shown.
                mainGroup.addFragment(new AddressFm(), "ShopCartFm");
                break;
            case R.id.selector_address_container:
                mainGroup.addFragment(new AddressFm(), "ShopCartFm");
                break;
            case R.id.selector_ok_bt:
                createOrderPre();
                break;
            default:
                break;
        }
    }

    public void loadData() {
        final String items = CartUtil.getCardCacheFormatString();//获取商品ID与选择数量
        // This is the cache's text for an empty cart; an empty cart sends no request and shows the
        // empty view instead.
        if ("[]".equals(items)) {
            shoppingCartEmpty(true);
            return;
        }

        URLData urlData = UrlConfigManager.findURL(mainGroup, "CartCheck");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply can arrive after the fragment has left its activity; views and
                // getString must not be used then, so the reply is dropped.
                if ((ShopCartFm.this.getActivity() == null) || (!ShopCartFm.this.isAdded())) {
                    return;
                }
                BaseModel baseModel = ProductParser.productShopCardParser(s);
                // The button is disabled first so that only the success code below turns it back
                // on.
                selectorOkBt.setClickable(false);
                // With a null result, the list, its height and the total keep their earlier
                // values.
                if (baseModel.getResult() != null) {//获取商品列表
                    productList = (ArrayList<ProductModel>) baseModel.getResult();
                    // The list is given a fixed height of 67 dp per row, e.g. 3 products give 201
                    // dp, converted to pixels.
                    int height = CommonUtil.dip2px(mainGroup, 67) * productList.size();
                    productRv.getLayoutParams().height = height;
                    // productList now points to a new object, so the adapter receives it through
                    // refresh.
                    productAdapter.refresh(productList);
                    calTotalCost(productList);
                }
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    selectorOkBt.setClickable(true);
                } else if (baseModel.getCode() == BaseParser.SUCCESS_SHOP_CARD_CHECK_CARD_CODE) {
                    selectorOkBt.setClickable(false);
                } else if (baseModel.getCode() == BaseParser.SUCCESS_SHOP_CARD_CHECK_CLOSED_CODE) {
                    selectorOkBt.setClickable(false);
                    ToastUtil.showToast(mainGroup, getString(R.string.cart_check_1007));
                } else if (baseModel.getCode() == BaseParser.SUCCESS_SHOP_CARD_CHECK_UNUSABLE_CODE) {
                    selectorOkBt.setClickable(false);
                    ToastUtil.showToast(mainGroup, getString(R.string.cart_check_1008));
                } else {
                    selectorOkBt.setClickable(false);
                    // The server's message is shown when it has one; otherwise a generic server
                    // error is shown.
                    ToastUtil.showToast(mainGroup,
                            StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if ((ShopCartFm.this.getActivity() != null) && ShopCartFm.this.isAdded()) {
                    // Unchecked, the cart can't be submitted; the failure is shown.
                    selectorOkBt.setClickable(false);
                    ToastUtil.showToast(mainGroup, getString(R.string.server_error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form body is built from the item string captured when loadData ran, so cart
                // changes made later do not alter a request already in flight.
                return UrlUtil.getCartCheck(mainGroup, items);
            }
        };
        // Each try waits up to 30 seconds, and one retry gives at most two attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0F));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * 刷新购物车信息(不弹出错误提示)
     */
    public void loadDataOrderAfter() {
        // This does the same check as loadData, but shows no toast for any code, and on failure
        // only logs the error without touching the button.
        final String items = CartUtil.getCardCacheFormatString();//获取商品ID与选择数量
        if ("[]".equals(items)) {
            shoppingCartEmpty(true);
            return;
        }

        URLData urlData = UrlConfigManager.findURL(mainGroup, "CartCheck");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if ((ShopCartFm.this.getActivity() == null) || (!ShopCartFm.this.isAdded())) {
                    return;
                }
                BaseModel baseModel = ProductParser.productShopCardParser(s);
                // The button is disabled first, and only the success code below enables it.
                selectorOkBt.setClickable(false);
                if (baseModel.getResult() != null) {//获取商品列表
                    // As in loadData, the adapter, the list height and the total follow the new
                    // list.
                    productList = (ArrayList<ProductModel>) baseModel.getResult();
                    int height = CommonUtil.dip2px(mainGroup, 67) * productList.size();
                    productRv.getLayoutParams().height = height;
                    productAdapter.refresh(productList);
                    calTotalCost(productList);
                }
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    selectorOkBt.setClickable(true);
                } else if (baseModel.getCode() == BaseParser.SUCCESS_SHOP_CARD_CHECK_CARD_CODE) {
                    selectorOkBt.setClickable(false);
                } else if (baseModel.getCode() == BaseParser.SUCCESS_SHOP_CARD_CHECK_CLOSED_CODE) {
                    selectorOkBt.setClickable(false);
                } else if (baseModel.getCode() == BaseParser.SUCCESS_SHOP_CARD_CHECK_UNUSABLE_CODE) {
                    selectorOkBt.setClickable(false);
                } else {
                    selectorOkBt.setClickable(false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getCartCheck(mainGroup, items);
            }
        };
        // The retry policy is the same as loadData's: 30 seconds, one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0F));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 创建预订单
     */
    private void createOrderPre() {
        // The address is checked before the total, so a cart with no address reports the address
        // first.
        if (addressModel == null) {
            ToastUtil.showToast(mainGroup, getString(R.string.no_address));
            return;
        }
        // The tag holds the unformatted total that calTotalCost writes, so calTotalCost must have
        // run before this; a tag of "0" means nothing in the cart can be bought.
        if (Double.parseDouble(totalCostTv.getTag().toString()) <= 0) {
            ToastUtil.showToast(mainGroup, getString(R.string.no_can_buy_product));
            return;
        }
        Intent intent = new Intent(mainGroup, OrderPreActivity.class);
        intent.putExtra("AddressModel", addressModel);
        // Only the products counted in the total are sent, not the whole cart.
        intent.putExtra("OrderPreProductList", orderPreList);
        intent.putExtra("Remarks", remarkEt.getText().toString());
        startActivity(intent);
    }

    /**
     * 购物车为空
     */
    public void shoppingCartEmpty(boolean isEmpty) {
        if (isEmpty) {
            if (!isInflateNearEmpty) {
                //初始化空购物车填充节点
                nearEmptyVs.setLayoutResource(R.layout.shopping_cart_empty);
                // inflate returns the new layout; its button switches MainActivity, found on the
                // AppManager stack, to the tab at index 1, and does nothing if MainActivity is not
                // found.
                nearEmptyVs.inflate().findViewById(R.id.go_shopping_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity mainActivity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
                        if (mainActivity != null) {
                            mainActivity.tabHost.setCurrentTab(1);
                        }
                    }
                });
                isInflateNearEmpty = true;
            }
            // By this point the stub is already inflated, so this only shows the empty view.
            nearEmptyVs.setVisibility(View.VISIBLE);
        } else {
            // Setting GONE on a stub that was never inflated inflates nothing.
            nearEmptyVs.setVisibility(View.GONE);
        }
    }

    /**
     * 计算合计费用
     */
    public void calTotalCost(ArrayList<ProductModel> modelArrayList) {
        // The list is cleared even when the input is empty, so a cart with no products leaves
        // nothing to order.
        if (orderPreList != null) {
            orderPreList.clear();
        }
        if (modelArrayList == null || modelArrayList.isEmpty()) {
            // The tag "0" keeps the parse in createOrderPre working and blocks ordering.
            totalCostTv.setText("￥ 0");
            totalCostTv.setTag("0");
            return;
        }
        double totalCost = 0;
        int size = modelArrayList.size();
        for (int i = 0; i < size; i++) {
            ProductModel productModel = modelArrayList.get(i);
            // The selected count always comes from the cart cache, not from the server reply. The
            // reply's quantity, which the order preview prefers, may be older than the cart, so it
            // gets the same count.
            productModel.setSelectNum(CartUtil.getProductSelectNumById(productModel.getId()));
            // The quantity field gets the same count as a string.
            productModel.setQuantity(productModel.getSelectNum() + "");
            //计算合计(无货/不属门店商品不计算)
            if (productModel.getStockOnHand() > 0 && productModel.isHasStock() && productModel.isOfStore()) {
                // Example: 2 selected at actual price "12.50" gives mul 25.0, which is added to
                // the running total.
                totalCost = BigDecimalUtil.add(totalCost, BigDecimalUtil.mul(productModel.getSelectNum(),
                        Double.parseDouble(productModel.getActualPrice())));
                orderPreList.add(productModel);
            }
        }
        // The label shows the formatted price, while the tag keeps the plain double text, e.g.
        // "25.0", which createOrderPre parses.
        totalCostTv.setText("￥" + BigDecimalUtil.formatPrice(totalCost + ""));
        totalCostTv.setTag(totalCost + "");
    }
}
