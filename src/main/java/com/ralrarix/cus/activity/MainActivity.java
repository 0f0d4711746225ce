/*
 * Main tabbed screen of the customer app: it builds four tabs, finds the user's location, asks the
 * server for the nearest store, and then tells other screens to refresh through RefreshTask.
 * Location comes from a latitude already saved with AppUtil if there is one. Otherwise the map
 * starts a location client via activate, and this class stops it after the first good fix. The fix
 * is saved under AppUtil keys that getNearStore reads back when it builds its request. Payment
 * broadcasts open the order detail screen, a cart badge and a fly-to-cart animation show cart
 * changes, and two back presses within two seconds exit; the map view gets onCreate, onResume,
 * onPause, onSaveInstanceState and onDestroy from the matching activity callbacks.
 */
package com.ralrarix.cus.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melvetix.AppFragmentManager;
import com.melvetix.AppManager;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.download.VersionListener;
import com.melvetix.model.BaseModel;
import com.melvetix.model.VersionModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.AppUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.PermissionUtils;
import com.melvetix.util.RequestCodeUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.cus.BaseApplication;
import com.ralrarix.cus.CartUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.ShopFm;
import com.ralrarix.cus.model.StoreModel;
import com.ralrarix.cus.parser.StoreParser;
import com.ralrarix.cus.task.RefreshTask;
import com.ralrarix.cus.task.VersionTask;
import com.meiqia.meiqiasdk.activity.MQMessageFormActivity;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.sun.pathAnim.library.PathAnim;
import org.sun.pathAnim.library.PathAnimInject;

/**
 * Implements LocationSource so the map hands over a listener in activate and takes it back in
 * deactivate, AMapLocationListener so fixes arrive in onLocationChanged, and VersionListener so
 * the version check started in onCreate reports back to version.
 */
public class MainActivity extends BaseFragmentActivity
        implements LocationSource, AMapLocationListener, VersionListener
{
    /**
     * Action string checked by the message receiver field below; it is not part of the pay filter
     * registered in onCreate.
     */
    public static final String MESSAGE_ON_RECEIVED = "com.ralrarix.customer.activitys.messageReceived";

    /**
     * The three pay actions are registered together in onCreate with priority 1000, and
     * PayResultReceiver handles all three the same way: each one opens the order detail screen.
     */
    public static final String PAY_SUCCESS = "com.ralrarix.cus.buy_success";

    public static final String PAY_CANCEL = "com.ralrarix.cus.pay_cancel";

    public static final String PAY_FAIL = "com.ralrarix.cus.pay_fail";

    /**
     * Request code for the storage permission asked before opening chat; it must differ from the
     * code RequestCodeUtil gives for location, because onRequestPermissionsResult checks the
     * location code first.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    private static final String TAG = "com.ralrarix.customer.activitys.MainActivity";

    public TabHost tabHost;

    public TabWidget tabWidget;

    /**
     * Badge on the tab05 indicator, shown or hidden by setMessageTag.
     */
    public TextView messagePopTv;

    /**
     * Badge on the tab04 indicator, holding the cart count that refreshCardCount writes and the
     * end point of the fly-to-cart path.
     */
    public TextView shopCardPopTv;

    private AMap aMap;

    private com.amap.api.maps2d.MapView mapView;

    /**
     * Set by activate and cleared by deactivate; while it is null, onLocationChanged drops every
     * fix.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created once in activate, stopped after the first good fix, and destroyed in deactivate
     * (called from onPause), so a later activate builds a new one.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Number recorded for the tab last entered: 0 for tab01, 1 for tab02, 3 for tab04, 4 for
     * tab05. A refused tab04 or tab05 switches back with setCurrentTab(lastTab), and entering
     * tab02 while it holds 3 reloads the shop products.
     */
    private int lastTab;

    private PayResultReceiver payResultReceiver;

    /**
     * Made by the first joinCartAnim, then destroyed and cleared in onPause, so the next animation
     * makes a new one.
     */
    private PathAnimInject pathAnimInject;

    /**
     * Kept between animations; pathInit resets it rather than allocating a new Path each time.
     */
    private Path path;

    private BroadcastReceiver messageOnReceved = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            intent.getAction().equals(MESSAGE_ON_RECEIVED);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The map view gets the saved state here, and each later lifecycle method forwards to it,
        // so it must be found before any of them run.
        mapView = (com.amap.api.maps2d.MapView) this.findViewById(R.id.map); // 获取地图控件引用
        mapView.onCreate(savedInstanceState); // 此方法必须重写

        // Without location permission, init waits for onRequestPermissionsResult; with it, init
        // runs now and shows the loading dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // 进行权限请求
            PermissionUtils.requestPermission(MainActivity.this,
                    RequestCodeUtil.getRequestCode("ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE"),
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        }
        else
        {
            init();
        }

        // Reads shopCardPopTv and tabHost, which only initView assigns, so those views must exist
        // by this point.
        refreshCardCount();

        // 获取新版本
        VersionTask versionTask = new VersionTask(MainActivity.this);

        // This activity is the listener, so the result reaches version, which may show the update
        // dialog.
        versionTask.setOnVersionListener(this);

        versionTask.getVersion();// 开始获取

        loginRongIM();

        ShareSDK.initSDK(this);

        // Registered here and unregistered in onDestroy, so pay results are received for as long
        // as this activity exists, including while another screen is in front.
        payResultReceiver = new PayResultReceiver();

        IntentFilter payFilter = new IntentFilter();

        //设置广播接收器的优先级（其值越大，优先级越高）
        payFilter.setPriority(1000);

        payFilter.addAction(PAY_SUCCESS);

        payFilter.addAction(PAY_CANCEL);

        payFilter.addAction(PAY_FAIL);

        registerReceiver(payResultReceiver, payFilter);
    }

    private void init()
    {
        // The dialog is dismissed by getNearStore's response or error handler, or by a failed fix
        // in onLocationChanged.
        showProgressDialog(getString(R.string.loading));

        // A saved latitude skips locating, and the store lookup uses the stored coordinates; only
        // when none is saved does the map start the location client.
        if (!StringUtil.isEmpty(AppUtil.getParam("customer_u_location_lat", "")))
        {
            getNearStore();
        }
        else
        {
            // The null check makes the map and its location source get set up only once.
            if (aMap == null)
            {
                aMap = mapView.getMap();

                setUpMap();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
            @NonNull final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 判断是否为我们的权限申请请求码
        if (requestCode == RequestCodeUtil.getRequestCode("ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE"))
        {
            // An empty result array, which the platform returns when the request is cancelled,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                init();
            }
            else
            {
                ToastUtil.showToast(MainActivity.this, "Permission Denied");
            }
        }
        else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            conversation();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap()
    {
        // With this activity as the location source, the map calls activate once the location
        // layer is enabled on the next line.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    @Override
    protected int initLayoutId()
    {
        return R.layout.main_activity;
    }

    @Override
    protected void initView()
    {
        tabHost = (TabHost) findViewById(R.id.root_container);

        tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        // setup is required before addTab when the TabHost is found by id instead of being hosted
        // in a TabActivity.
        tabHost.setup();

        // Each indicator is a separately inflated copy of the same layout, so each has its own
        // textView and pop_tv.
        View viewTab01 = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, null);

        View viewTab02 = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, null);

        View viewTab04 = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, null);

        View viewTab05 = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_indicator, null);

        TextView textView01 = (TextView) viewTab01.findViewById(R.id.textView);

        TextView textView02 = (TextView) viewTab02.findViewById(R.id.textView);

        TextView textView04 = (TextView) viewTab04.findViewById(R.id.textView);

        TextView textView05 = (TextView) viewTab05.findViewById(R.id.textView);

        messagePopTv = (TextView) viewTab05.findViewById(R.id.pop_tv);

        textView01.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_01_selector, 0, 0);

        textView02.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_02_selector, 0, 0);

        textView04.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_04_selector, 0, 0);

        textView05.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_05_selector, 0, 0);

        shopCardPopTv = (TextView) viewTab04.findViewById(R.id.pop_tv);

        // Tabs are indexed in add order: 0 tab01, 1 tab02, 2 tab04, 3 tab05; switchTab and
        // refreshCardCount use these indexes.
        tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(viewTab01).setContent(R.id.tab1));

        tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(viewTab02).setContent(R.id.tab2));

        tabHost.addTab(tabHost.newTabSpec("tab04").setIndicator(viewTab04).setContent(R.id.tab4));

        tabHost.addTab(tabHost.newTabSpec("tab05").setIndicator(viewTab05).setContent(R.id.tab5));

        tabHost.setCurrentTab(0);

        // Runs on every tab change, including the ones this listener causes itself through
        // setCurrentTab(lastTab).
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                if ("tab01".equals(tabId))
                {
                    lastTab = 0;
                }
                else if ("tab02".equals(tabId))
                {
                    // Coming from tab04 (lastTab 3), the shop fragment reloads its products if it
                    // is still in the fragment stack.
                    if (lastTab == 3)
                    {
                        ShopFm shopFm = (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
                        if (shopFm != null)
                        {
                            shopFm.refreshProductData();
                        }
                    }

                    lastTab = 1;
                }
                else if ("tab03".equals(tabId))
                {
                    lastTab = 2;
                }
                else if ("tab04".equals(tabId))
                {

                    // The cart fragment is refreshed or switched to its empty layout before the
                    // login check, so this happens even when the user is sent to log in.
                    if (CartUtil.getCardCacheCount() > 0)
                    {
                        RefreshTask.refreshShopCartFm();
                        RefreshTask.shoppingCartEmtpy(false);
                    }
                    else
                    {
                        RefreshTask.shoppingCartEmtpy(true);
                    }

                    // A logged-out user is sent to LoginActivity and the tab reverts to lastTab;
                    // lastTab is only updated after a successful login check.
                    if (!isLogin())
                    {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        tabHost.setCurrentTab(lastTab);
                    }
                    else
                    {
                        lastTab = 3;
                    }
                }
                else if ("tab05".equals(tabId))
                {
                    if (!isLogin())
                    {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        tabHost.setCurrentTab(lastTab);
                    }
                    else
                    {
                        lastTab = 4;
                    }
                }
            }
        });
    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void setData()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume(); // 此方法必须重写
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
        // Stopping the location client on each pause means no fixes arrive while paused; a new
        // client is made only when activate runs again.
        deactivate();

        if (pathAnimInject != null)
        {
            // Dropped here and made again by the next joinCartAnim.
            pathAnimInject.destroy();
            pathAnimInject = null;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy()
    {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        if (payResultReceiver != null)
        {
            unregisterReceiver(payResultReceiver);
        }

        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        // Fixes that arrive after deactivate cleared mListener are ignored.
        if (mListener != null && amapLocation != null)
        {
            // An error code of 0 marks a successful fix.
            if (amapLocation != null && amapLocation.getErrorCode() == 0)
            {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // The lat and lng keys are what init tests and what getNearStore's request body
                // reads, so they must be saved before getNearStore runs below.
                AppUtil.saveParam("customer_u_location_lat", amapLocation.getLatitude());//保存经纬度
                AppUtil.saveParam("customer_u_location_lng", amapLocation.getLongitude());//保存经纬度
                AppUtil.saveParam("customer_u_location_address", amapLocation.getAddress());
                AppUtil.saveParam("customer_u_location_province", amapLocation.getProvince());
                AppUtil.saveParam("customer_u_location_city", amapLocation.getCity());
                // map_area and poi_name both store the POI name; getNearStore uses map_area for
                // the title and falls back to the street when it is empty.
                AppUtil.saveParam("customer_u_location_map_area", amapLocation.getPoiName());
                AppUtil.saveParam("customer_u_location_district", amapLocation.getDistrict());
                AppUtil.saveParam("customer_u_location_street", amapLocation.getStreet());
                AppUtil.saveParam("customer_u_location_poi_name", amapLocation.getPoiName());
                getNearStore();
                // Stopping after the first good fix turns the 2000 ms repeating request into a
                // single lookup; the client stays alive until deactivate.
                if (mlocationClient != null)
                {
                    mlocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                }
            }
            else
            {
                // No fix this time: the loading dialog of init goes; the client reports again.
                cancelProgressDialog();
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate()
    {
        // Clearing the listener first turns any fix still on its way into a no-op in
        // onLocationChanged.
        mListener = null;
        if (mlocationClient != null)
        {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        }
        mlocationClient = null;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener)
    {
        mListener = listener;
        // If a client already exists, only the listener is replaced and no new request starts.
        if (mlocationClient == null)
        {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mLocationOption.setInterval(2000);
            mlocationClient.startLocation();//启动定位
        }
    }

    public void getNearStore()
    {
        // The title prefers the saved POI name; with none saved it shows the saved street, or an
        // empty string if that is missing too.
        String map_area = AppUtil.getParam("customer_u_location_map_area", "");

        RefreshTask.refreshLocationTitle(StringUtil.isEmpty(map_area) ? AppUtil.getParam("customer_u_location_street",
                "") : map_area);

        // The endpoint is looked up under the key NearStore in the app's URL configuration.
        URLData urlData = UrlConfigManager.findURL(MainActivity.this, "NearStore");

        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Both the response and the error handler dismiss the loading dialog that
                        // init shows.
                        cancelProgressDialog();

                        BaseModel model = StoreParser.nearStoreParser(response);

                        // A success code with a store saves its id and refreshes the home and shop
                        // fragments. A success code with no result, or the no-service code, marks
                        // the area as not served, and only the no-service code also saves the
                        // store id as "0". Any other code shows the server message, or the
                        // server_error string when the message is empty.
                        if (model.getCode() == BaseParser.SUCCESS_CODE)
                        {
                            if (model.getResult() != null)
                            {
                                AppUtil.saveParam("customer_u_near_store_id", ((StoreModel) model.getResult()).getId());
                                RefreshTask.refreshHomeFm();
                                RefreshTask.refreshShopFm();

                            }
                            else
                            {
                                RefreshTask.nearNoService();
                            }

                        }
                        else if (model.getCode() == BaseParser.SUCCESS_NO_SERVER_CODE)
                        {//无对应门店数据
                            AppUtil.saveParam("customer_u_near_store_id", "0");
                            RefreshTask.nearNoService();
                        }
                        else
                        {
                            ToastUtil.showToast(MainActivity.this, StringUtil.isEmpty(model.getMessage()) ?
                                    MainActivity.this.getString(R.string.server_error) : model.getMessage());
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                cancelProgressDialog();
                ToastUtil.showToast(MainActivity.this, MainActivity.this.getString(R.string.server_error));
            }
        })
        {
            // Volley calls this while building the POST body, so latitude and longitude are read
            // at send time, after onLocationChanged has saved them.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError
            {
                return UrlUtil.getNearStore(MainActivity.this, AppUtil.getParam("customer_u_location_lat", ""),
                        AppUtil.getParam("customer_u_location_lng", ""));
            }
        };

        // A 30-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Sent on the application's shared request queue.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    public void setMessageTag(boolean isShow)
    {
        if (isShow)
        {
            messagePopTv.setVisibility(View.VISIBLE);
        }
        else
        {
            messagePopTv.setVisibility(View.GONE);
        }
    }

    public void refreshCardCount()
    {
        Animation animation;

        // Scales from 1.3 down to 1.0 around the badge centre over 300 ms, so the badge pops when
        // it is shown.
        animation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(300);

        int subCount = CartUtil.getCardCacheCount();

        // A count of 0 or less hides the badge.
        if (subCount > 0)
        {
            shopCardPopTv.setText(subCount + "");

            shopCardPopTv.setVisibility(View.VISIBLE);

            shopCardPopTv.setAnimation(animation);

            animation.startNow();

            // Index 2 is tab04 in add order, so an open cart view is updated at once: refreshed
            // when there are items, switched to its empty layout otherwise.
            if (tabHost.getCurrentTab() == 2)
            {
                RefreshTask.refreshShopCartFm();
                RefreshTask.shoppingCartEmtpy(false);
            }
        }
        else
        {
            shopCardPopTv.setVisibility(View.GONE);
            // 购物车空布局
            if (tabHost.getCurrentTab() == 2)
            {
                RefreshTask.shoppingCartEmtpy(true);
            }
        }
    }

    private void pathInit(int[] start)
    {
        // Reset clears the previous curve so the same Path can be reused.
        if (path != null)
        {
            path.reset();
        }
        else
        {
            path = new Path();
        }

        int[] end = new int[2];

        // The end point comes from the badge's window position, the same coordinate space as the
        // start point that joinCartAnim gets from getLocationInWindow.
        shopCardPopTv.getLocationInWindow(end);

        path.moveTo(start[0], start[1]);

        // The control point sits 200 dp straight above the start, and the end is moved up and left
        // by half of 83 dp and 49 dp. If dip2px returns 400, 166 and 98, then a start of (100,
        // 800) and a badge at (500, 1700) give a control point of (100, 400) and an end of (417,
        // 1651).
        path.quadTo(start[0], start[1] - CommonUtil.dip2px(MainActivity.this, 200), end[0] - CommonUtil.dip2px(
                MainActivity.this, 83) / 2, end[1] - CommonUtil.dip2px(MainActivity.this, 49) / 2);
    }

    // 添加至购物车动画
    public void joinCartAnim(View view, String url, int WidthAndHeight)
    {
        final SimpleDraweeView imageView = new SimpleDraweeView(MainActivity.this);

        // With an empty url the view still flies but has no image; otherwise a fixed resize query
        // is appended to the url.
        if (!StringUtil.isEmpty(url))
        {
            imageView.setImageURI(Uri.parse(url + "?imageView2/2/w/240"));
        }

        int[] start = new int[2];

        view.getLocationInWindow(start);

        // Must run before PathAnim.create, which reads the path field that pathInit fills.
        pathInit(start);

        // One second along the curve.
        PathAnim anim = PathAnim.create(path).setDuration(1000);

        if (pathAnimInject == null)
        {
            pathAnimInject = new PathAnimInject(this);
        }

        // The injected view is a WidthAndHeight square. Each frame scales it to 1 minus the
        // elapsed fraction, for example 0.75 a quarter of the way and close to 0 at the end.
        pathAnimInject.injectAnimView(imageView, WidthAndHeight, WidthAndHeight, anim).addUpdateListener(new
                ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                //当前的进度
                float persent = 1 - animation.getAnimatedFraction();
                // At fraction 0 the scale would be 1, so it is left untouched.
                if (persent < 1)
                {
                    ViewCompat.setScaleX(imageView, persent);
                    ViewCompat.setScaleY(imageView, persent);
                }
            }
        }).start();
    }

    public void version(boolean isVersionNew, boolean needUpdate, VersionModel versionModel)
    {
        // The update dialog appears only when isVersionNew is true; otherwise nothing happens.
        if (isVersionNew)
        {
            addUpdateDialog(versionModel);
        }
    }

    class PayResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing ORDER_ID extra passes null on to the detail screen.
            String orderId = intent.getStringExtra("ORDER_ID");

            Intent orderDetail = new Intent(MainActivity.this, MyOrderDetailActivity.class);

            orderDetail.putExtra("ORDER_ID", orderId);

            MainActivity.this.startActivity(orderDetail);

            // Asks AppManager to finish OrderPreActivity once the detail screen has been started.
            AppManager.getAppManager().finishActivity(OrderPreActivity.class);
        }
    }

    public void loginRongIM()
    {
        isLogin();
    }

    /**
     * volatile because the timer thread resets it while the UI thread reads and increments it.
     */
    private volatile int keyBackClickCount = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Applies only when no fragment is on the back stack; otherwise the default handling takes
        // the back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            // First press: the count goes from 0 to 1, a toast shows, and a 2000 ms timer sets it
            // back to 0. A second press within that time goes from 1 to 2 and exits. Any further
            // press before the reset lands in default and does nothing.
            switch (keyBackClickCount++)
            {
                case 0:
                    ToastUtil.showToast(this, R.string.press_again_exit);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    keyBackClickCount = 0;
                                    // Cancelling ends the timer's thread after its single run.
                                    timer.cancel();
                                }
                            },
                            2000);
                    break;
                case 1:
                    AppUtil.exitBackgroudRun();
                default:
            }
            // Returning true consumes the back press, so the default handling does not finish the
            // activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // currFragmentTag comes from the base activity; the result is forwarded so the fragment
        // under that tag gets its own onActivityResult call.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currFragmentTag);
        if (fragment != null)
        {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The index follows add order (0 tab01 to 3 tab05); when the tab changes, the listener runs,
     * so the login checks still apply.
     */
    public void switchTab(int index)
    {
        tabHost.setCurrentTab(index);
    }

    /**
     * 打开会话页面
     *
     * @param v 触发的视图
     */
    public void conversation(View v)
    {
        // Click handler for opening chat; it goes through the storage permission check first.
        conversationWrapper();
    }

    /**
     * 在请求有可能要获取存储卡权限的地方调用
     */
    private void conversationWrapper()
    {
        // Without storage permission, the answer comes back in onRequestPermissionsResult, which
        // opens chat only if the permission was granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
        else
        {
            conversation();
        }
    }

    private void conversation()
    {
        // The chat SDK's builder creates the intent for its conversation screen.
        Intent intent = new MQIntentBuilder(MainActivity.this).build();
        startActivity(intent);
    }

    /**
     * 打开留言页面
     *
     * @param v 触发的视图
     */
    public void leaveMessageForm(View v)
    {
        // Opens the chat SDK's message form directly, with no permission check.
        Intent intent = new Intent(this, MQMessageFormActivity.class);
        startActivity(intent);
    }
}
