package com.ralrarix.cus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import com.android.volley.RequestQueue;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melvetix.AppManager;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.view.ProgressDialog;
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.activity.SplashActivity;
import com.shopserver.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Does the host's part for the tests: the shop's back-end replacement on the port of the app's
 * URL config, a device with a location fix, the location permission granted as a user would, and a
 * fresh process (the app's statics) for every test. The app itself runs as Android would join it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A point that the data file's store 1 serves. */
    public static final double LAT = 31.2304, LNG = 121.4737;
    public static final String PLACE = "People's Square";
    /** The data file's seeded user. */
    public static final String MOBILE = "13800138000";

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = ShopServer.start(ShopServer.configuredPort());
        }
    }

    @Before
    public void setUpDevice() {
        server.reset();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        setLocation(LAT, LNG, PLACE);
        // Each test counts on a counter of its own: an earlier test's queue still finishes its requests.
        AtomicInteger count = inFlight = new AtomicInteger();
        List<String> urls = sentUrls = new CopyOnWriteArrayList<>();
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                count.incrementAndGet();
                urls.add(request.getUrl());
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                count.decrementAndGet();
            }
        });
    }

    private static AtomicInteger inFlight;
    private static List<String> sentUrls;

    /** How many requests for the URL config's key this test's app has sent. */
    protected static int sent(String key) {
        String url = UrlConfigManager.findURL(app(), key).getUrl();
        return (int) sentUrls.stream().filter(url::equals).count();
    }

    /** Runs the steps on a slow network: the app's requests go out only once the steps are done. */
    protected static void slowNetwork(Steps steps) throws Exception {
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        queue.stop();
        try {
            steps.run();
        } finally {
            queue.start();
        }
    }

    /** Runs the steps with the server down (requests are refused), then starts it again. */
    protected static void serverDown(Steps steps) throws Exception {
        server.stop();
        try {
            steps.run();
        } finally {
            server = ShopServer.start(ShopServer.configuredPort());
        }
    }

    /** Steps of a test, run by the helpers above. */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Whether one of the framework's loading dialogs is on screen. */
    protected static boolean loadingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until every request that this test's app sent has had its answer delivered. */
    protected static void settle() {
        waitFor("the server's answers", () -> inFlight.get() == 0);
    }

    /** A new process starts with none of the app's statics: what the last one left goes. */
    @After
    public void endProcess() throws Exception {
        System.clearProperty("shop.data");
        AppManager.getAppManager().finishAllActivity();
        for (Class<?> c : new Class<?>[]{CartUtil.class, AddressUtil.class, SearchUtil.class,
                com.norlaro.apppaysdk.openapi.PFBAppPay.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : null);
                }
            }
        }
    }

    /** Serves a changed copy of the data file from now on (the next test serves the file again). */
    protected static void serveData(Consumer<JSONObject> change) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8), Feature.OrderedField);
        change.accept(data);
        Path copy = Files.createTempFile("shop-data", ".json");
        copy.toFile().deleteOnExit();
        Files.write(copy, data.toJSONString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("shop.data", copy.toString());
        server.reset();
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Logs the seeded user in on this login screen: asks for a code, types the one sent, confirms. */
    protected static void logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.phone_et)).setText(MOBILE);
        login.findViewById(R.id.verf_bt).performClick();
        waitFor("the SMS code", () -> server.lastCode(MOBILE) != null);
        ((EditText) login.findViewById(R.id.verf_et)).setText(server.lastCode(MOBILE));
        login.findViewById(R.id.confirm_bt).performClick();
        waitFor("the login", () -> !appParam("customer_u_id").isEmpty());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's location fix, and the place the geocoder names there. */
    protected static void setLocation(double lat, double lng, String place) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setFeatureName(place);
        address.setThoroughfare(place);
        address.setAddressLine(0, place);
        DeviceGeocoder.places.clear();
        DeviceGeocoder.places.add(address);
    }

    /** The device has no location fix at all. */
    protected static void noFix() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
    }

    /** Runs the main looper until the condition holds (Volley answers from its own threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            advance(20);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on (animations, delays, countdowns). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The host's handle on the activity that follow started last (to rotate it, say). */
    protected static ActivityController<? extends Activity> followed;

    /** Starts the activity that the given one asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started from " + from, next != null);
        assertTrue("started " + next.getComponent() + ", not " + expected.getName(),
                next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        followed = controller;
        return controller.get();
    }

    /** Launches the app from its launcher activity until the main screen shows the nearest store. */
    protected static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        advance(4000);
        MainActivity main = follow(splash, MainActivity.class);
        waitFor("the nearest store", () -> !appParam("customer_u_near_store_id").isEmpty());
        return main;
    }

    protected static String appParam(String key) {
        return com.melvetix.util.AppUtil.getParam(key, "");
    }

    /**
     * Pulls the list down from its top, as a finger would. Robolectric runs the spinner's animation but, unlike
     * Android, doesn't tell the spinner that it ended, which is what hands the refresh on; this does.
     */
    protected static void pull(SuperRecyclerView list) throws Exception {
        SwipeRefreshLayout v = list.getSwipeToRefresh();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        advance(1000);
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ended.invoke(v.getChildAt(1));   // the spinner
    }

    /** The texts of the visible TextViews under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
