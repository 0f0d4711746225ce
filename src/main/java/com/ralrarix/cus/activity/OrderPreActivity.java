/*
 * Confirms a purchase and pays for it. setData takes the products, address, remarks and an
 * optional order id from the intent, sizes the product list and shows the totals, while the three
 * pay-method rows set payType to 1, 2 or 3. The confirm button either creates a new order, after
 * checking READ_PHONE_STATE, or re-purchases the order id already held. On success, either request
 * removes the bought items from the cart, refreshes other screens, saves the order id and passes
 * the server's payment data to pay. pay hands a WeChat request or an Alipay order string to the
 * matching SDK on a worker thread, and the Alipay result comes back through mHandler, which toasts
 * the outcome and closes the screen.
 */
package com.ralrarix.cus.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.AppUtil;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.CartUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.adapter.ProductOrderPreAdapter;
import com.ralrarix.cus.model.AddressModel;
import com.ralrarix.cus.model.CartCheckModel;
import com.ralrarix.cus.model.ProductModel;
import com.ralrarix.cus.parser.OrderCreateCallbackParser;
import com.ralrarix.cus.pay.OrderCreateCallbackModel;
import com.ralrarix.cus.pay.PayModel;
import com.ralrarix.cus.pay.alipay.PayResult;
import com.ralrarix.cus.task.RefreshTask;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Map;

/**
 * 确认订单页面
 */
public class OrderPreActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int READ_PHONE_STATE_CODE = 1001;
    private ArrayList<ProductModel> orderPreList;
    private AddressModel addressModel;
    private ProductOrderPreAdapter productAdapter;
    private RecyclerView productRv;
    private TextView productTotalTv;
    private TextView totalAllProductTv;
    private TextView totalCostTv;
    private RadioButton wxRb;
    private RadioButton aliRb;
    private RadioButton unionRb;
    private String remarks;
    /**
     * Starts at 1, matching the WeChat row, and is kept in step with the checked radio button. It
     * is sent as a string in both request bodies, while pay branches on the pay type the server
     * returns, not on this field.
     */
    private int payType = 1;
    /**
     * Empty until an order exists; once it is set, the confirm button re-purchases this order
     * instead of creating another one.
     */
    private String orderId;
    private OrderCreateCallbackModel orderCreateCallbackModel;
    /**
     * Filled only by getProductItem while the create request builds its body, then used after
     * success to remove the same items from the cart.
     */
    private ArrayList<CartCheckModel> ccmList;
    /**
     * Values of Message.what that mHandler switches on.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle(findViewById(R.id.title_tv), getString(R.string.order_pre));
        productTotalTv = (TextView) findViewById(R.id.product_total_tv);
        totalAllProductTv = (TextView) findViewById(R.id.total_all_product_tv);
        totalCostTv = (TextView) findViewById(R.id.total_cost_tv);
        productRv = (RecyclerView) findViewById(R.id.product_rv);
        // Only the layout manager is set here; the adapter and the fixed height come later in
        // setData, once the product list is known.
        productRv.setLayoutManager(new LinearLayoutManager(this));

        wxRb = (RadioButton) findViewById(R.id.wx_pay_rb);
        aliRb = (RadioButton) findViewById(R.id.ali_pay_rb);
        unionRb = (RadioButton) findViewById(R.id.union_pay_rb);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.common_back).setOnClickListener(this);
        findViewById(R.id.confirm_pay_bt).setOnClickListener(this);
        findViewById(R.id.wx_pay_container).setOnClickListener(this);
        findViewById(R.id.ali_pay_container).setOnClickListener(this);
        findViewById(R.id.union_pay_container).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        Intent intent = getIntent();
        if (intent != null) {
            // When the caller passes an existing order id, the confirm button goes to resumeOrder
            // rather than createOrder.
            orderId = intent.getStringExtra("OrderId");
            addressModel = intent.getParcelableExtra("AddressModel");
            // If the list is missing, no adapter is set and calTotalCost is never reached, so the
            // totals keep their layout text.
            orderPreList = intent.getParcelableArrayListExtra("OrderPreProductList");
            remarks = intent.getStringExtra("Remarks");

            if (orderPreList != null) {
                // Each row is given 67dp, so for example four products fix the list at dip2px(67)
                // × 4 pixels.
                int height = CommonUtil.dip2px(this, 67) * orderPreList.size();
                ViewGroup.LayoutParams layoutParams = productRv.getLayoutParams();
                layoutParams.height = height;
                productAdapter = new ProductOrderPreAdapter(this, orderPreList);
                productRv.setAdapter(productAdapter);
                // Besides showing the totals, this copies each product's quantity into selectNum,
                // which getProductItem later sends as the item quantity.
                calTotalCost();
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.order_pre;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                finish();
                break;
            case R.id.confirm_pay_bt:
                if (!StringUtil.isEmpty(orderId)) {//订单已创建，调回购接口
                    resumeOrder();
                } else {
                    // When the permission is missing, the system prompt is shown, and the order is
                    // only created from onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                READ_PHONE_STATE_CODE);
                    } else {
                        createOrder();
                    }
                }
                break;
            case R.id.wx_pay_container:
                // Each pay row checks its own button and unchecks the other two, so exactly one
                // stays checked and payType matches it. Tapping the row that is already checked
                // changes nothing.
                if (!wxRb.isChecked()) {
                    payType = 1;
                    wxRb.setChecked(true);
                    aliRb.setChecked(false);
                    unionRb.setChecked(false);
                }
                break;
            case R.id.ali_pay_container:
                if (!aliRb.isChecked()) {
                    payType = 2;
                    aliRb.setChecked(true);
                    wxRb.setChecked(false);
                    unionRb.setChecked(false);
                }
                break;
            case R.id.union_pay_container:
                if (!unionRb.isChecked()) {
                    payType = 3;
                    unionRb.setChecked(true);
                    wxRb.setChecked(false);
                    aliRb.setChecked(false);
                }
                break;
        }
    }

    /**
     * Posts the pay type, address id, remarks and product JSON to the OrderCreate endpoint, and on
     * success moves straight into pay.
     */
    public void createOrder() {
        showProgressDialog(getString(R.string.loading));
        URLData urlData = UrlConfigManager.findURL(this, "OrderCreate");

        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                BaseModel<OrderCreateCallbackModel> baseModel = OrderCreateCallbackParser.parser(s);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    if (baseModel.getResult() != null) {
                        orderCreateCallbackModel = baseModel.getResult();

                        // Keeping the new id makes a later tap on confirm call resumeOrder rather
                        // than create the order twice.
                        orderId = orderCreateCallbackModel.getOrderId();
                        // Removes the items listed by getProductItem for this request, and then
                        // refreshes the cart, home and shop screens and the cart badge count.
                        CartUtil.removeProductByList(ccmList);
                        RefreshTask.refreshShopCartFmOrderCreateAfter();
                        RefreshTask.refreshHomeFm();
                        RefreshTask.refreshShopFm();
                        CartUtil.refreshBarCardCount();
                        AppUtil.saveParam("ORDER_ID", orderId);

                        // pay checks for a null model or payment request itself, so this call is
                        // made for any non-null result.
                        pay(orderCreateCallbackModel);
                    }
                } else {
                    ToastUtil.showToast(OrderPreActivity.this, (StringUtil.isEmpty(baseModel.getMessage())) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure only the dialog is dismissed; no toast is shown, unlike the
                // server-error branch.
                volleyError.printStackTrace();
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getProductItem runs here, at body-build time, which is also where ccmList gets
                // filled. addressModel has to be non-null at this point.
                return UrlUtil.getOrderCreate(OrderPreActivity.this, payType + "", addressModel.getId(), remarks, getProductItem());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * For this request code, createOrder runs once the prompt closes, whatever grantResults
     * contains.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_PHONE_STATE_CODE:
                createOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the OrderRepurchase endpoint to issue fresh payment data for the existing orderId with
     * the currently selected payType.
     */
    public void resumeOrder() {
        showProgressDialog(getString(R.string.loading));
        URLData urlData = UrlConfigManager.findURL(this, "OrderRepurchase");

        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                BaseModel<OrderCreateCallbackModel> baseModel = OrderCreateCallbackParser.parser(s);
                if (baseModel.getCode() == BaseParser.SUCCESS_CODE) {
                    if (baseModel.getResult() != null) {
                        orderCreateCallbackModel = baseModel.getResult();
                        // The returned id is saved, but the orderId field keeps its earlier value,
                        // which is the one the Alipay success broadcast carries.
                        AppUtil.saveParam("ORDER_ID", orderCreateCallbackModel.getOrderId());
                        // ccmList is filled only by getProductItem, so on this path it holds
                        // whatever an earlier createOrder in this activity built, if any.
                        CartUtil.removeProductByList(ccmList);
                        RefreshTask.refreshShopCartFm();
                        RefreshTask.refreshHomeFm();
                        RefreshTask.refreshShopFm();
                        CartUtil.refreshBarCardCount();
                        pay(orderCreateCallbackModel);
                    }
                } else {
                    ToastUtil.showToast(OrderPreActivity.this, (StringUtil.isEmpty(baseModel.getMessage())) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getOrderResume(OrderPreActivity.this, payType + "", orderId);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Turns orderPreList into a JSON array of product id, quantity and unit price, keeping only
     * the first entry for each product id. For example, two entries for the same product "A" with
     * quantities 2 and 3 yield one item with quantity 2. Returns null when there is no list.
     */
    private String getProductItem() {
        String productItemStr = null;
        if (orderPreList != null) {
            ccmList = new ArrayList<>();
            for (ProductModel productModel : orderPreList) {
                boolean hasProductId = false;
                // A linear search over the items already added, so the whole check is quadratic in
                // the number of products.
                for (CartCheckModel cartCheckModel : ccmList) {
                    if (cartCheckModel.getProductId().equals(productModel.getId())) {
                        hasProductId = true;
                        break;
                    }
                }

                if (!hasProductId) {
                    CartCheckModel ccm = new CartCheckModel();
                    ccm.setProductId(productModel.getId());
                    // selectNum was set from the quantity string by calTotalCost, so that method
                    // has to run before this one for the quantity to reflect the intent data.
                    ccm.setQuantity(productModel.getSelectNum() + "");
                    ccm.setUnitPrice(productModel.getActualPrice());
                    ccmList.add(ccm);
                }
            }
            // Serialised with fastjson from the CartCheckModel getters; the same list object is
            // kept in ccmList for the cart removal that follows success.
            productItemStr = JSONObject.toJSONString(ccmList);
        }
        return productItemStr;
    }

    /**
     * Sums selectNum × actual price over all products through BigDecimalUtil; for example, 2 ×
     * 3.50 plus 1 × 1.25 gives 8.25. orderPreList must be non-null here, and a non-numeric price
     * or quantity throws NumberFormatException.
     */
    public void calTotalCost() {
        double total = 0;
        ProductModel product;
        int size = orderPreList.size();
        for (int i = 0; i < size; i++) {
            product = orderPreList.get(i);
            // An empty quantity string leaves selectNum at whatever value the product already had.
            if (!StringUtil.isEmpty(product.getQuantity())) {
                product.setSelectNum(Integer.parseInt(product.getQuantity()));
            }
            total = BigDecimalUtil.add(total, BigDecimalUtil.mul(product.getSelectNum(), Double.parseDouble(product.getActualPrice())));
        }
        productTotalTv.setText("￥" + BigDecimalUtil.formatPrice(total + ""));
        totalCostTv.setText("￥" + BigDecimalUtil.formatPrice(total + ""));
        // Unlike the two labels above, this one prints the raw double, so a total of 8.0 reads
        // "合计：￥8.0".
        totalAllProductTv.setText("合计：￥" + total);
    }


    /**
     * Sends the server-issued payment data to WeChat when the returned pay type is "1", or to
     * Alipay when it is "2". Any other pay type returns without doing anything.
     */
    private void pay(final OrderCreateCallbackModel orderCreateCallbackModel) {
        if (orderCreateCallbackModel == null || orderCreateCallbackModel.getRequest() == null) {
            ToastUtil.showToast(this, getString(R.string.pay_fail));
            // With no payment data, a failure toast is shown and the fragment back stack is popped
            // at once, while the activity itself stays open.
            getFragmentManager().popBackStackImmediate();
            return;
        }
        if ("1".equals(orderCreateCallbackModel.getPayType())) {//微信
            final PayModel payModel = orderCreateCallbackModel.getRequest();
            // The WeChat request is sent from a new thread; its result does not come back through
            // mHandler.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PayReq request = new PayReq();
                    request.appId = payModel.getAppid();
                    request.partnerId = payModel.getPartnerid();
                    request.prepayId = payModel.getPrepayid();
                    request.packageValue = payModel.getPackage_w();
                    request.nonceStr = payModel.getNoncestr();
                    request.timeStamp = payModel.getTimestamp();
                    request.sign = payModel.getSign();
                    // Sent through the app-wide WeChat API object held by BaseApplication; all
                    // fields are copied unchanged from the server's PayModel.
                    BaseApplication.mWxApi.sendReq(request);
                }
            });
            thread.start();
        } else if ("2".equals(orderCreateCallbackModel.getPayType())) {//支付宝
            final PayModel payModel = orderCreateCallbackModel.getRequest();
            // The order string is built from the same PayModel and passed on unchanged as payInfo.
            final String orderInfo = getOrderInfo(orderCreateCallbackModel.getRequest());   // 订单信息

            /**
             * 完整的符合支付宝参数规范的订单信息
             */
            final String payInfo = orderInfo ;
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(OrderPreActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);
                    // The SDK result string travels to the UI thread as msg.obj, tagged with
                    // SDK_PAY_FLAG.
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Created with no Looper argument while the activity's fields are set up on the main thread,
     * so handleMessage runs there and can show toasts and call finish.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw SDK result string into its status and result parts.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Other parts of the app can listen for this action to learn which order
                        // was paid; it is sent only for the success status.
                        Intent intent = new Intent();
                        intent.setAction("com.ralrarix.cus.buy_success");
                        intent.putExtra("ORDER_ID", orderId);
                        sendBroadcast(intent);
                        ToastUtil.showToast(OrderPreActivity.this, getString(R.string.pay_success));
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(OrderPreActivity.this, getString(R.string.pay_result_confirm));
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtil.showToast(OrderPreActivity.this, getString(R.string.pay_fail));
                        }
                    }
                    // The screen closes after any status, so the user does not stay on the
                    // confirmation page after a payment attempt.
                    finish();
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // The text of msg.obj is appended to the pay_check_result string before the
                    // screen closes.
                    ToastUtil.showToast(OrderPreActivity.this, getString(R.string.pay_check_result) + msg.obj);
                    finish();
                    break;
                }
                default:
                    break;
            }

        }

    };


    /**
     * Joins the Alipay fields as key="value" pairs separated by "&", in a fixed order starting
     * with _input_charset. For example, a partner value P becomes &partner="P". Every value is
     * taken from the server's PayModel, so this class computes no signature of its own.
     */
    public String getOrderInfo(PayModel aliPayModel) {

        StringBuilder sb = new StringBuilder();

        sb.append("_input_charset=" + "\"" + aliPayModel.getInputCharset() + "\"");

        sb.append("&body=" + "\"" + aliPayModel.getBody() + "\"");

        sb.append("&it_b_pay=" + "\"" + aliPayModel.getItBPay() + "\"");

        sb.append("&notify_url=" + "\"" + aliPayModel.getNotify_url() + "\"");

        sb.append("&out_trade_no=" + "\"" + aliPayModel.getOut_trade_no() + "\"");

        sb.append("&partner=" + "\"" + aliPayModel.getPartner() + "\"");

        sb.append("&payment_type=" + "\"" + aliPayModel.getPaymentType() + "\"");

        sb.append("&seller_id=" + "\"" + aliPayModel.getSellerId() + "\"");

        sb.append("&service=" + "\"" + aliPayModel.getService() + "\"");

        sb.append("&subject=" + "\"" + aliPayModel.getSubject() + "\"");

        sb.append("&total_fee=" + "\"" + aliPayModel.getTotal_fee() + "\"");

        sb.append("&sign=" + "\"" + aliPayModel.getSign() + "\"");
        // 要求签名方式在最后
        sb.append("&sign_type=" + "\"" + aliPayModel.getSignType() + "\"");
        return sb.toString();
    }

    /**
     * Because super is not called, neither the view hierarchy nor fragment state goes into the
     * saved bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // 不保存页面状态
    }

}
