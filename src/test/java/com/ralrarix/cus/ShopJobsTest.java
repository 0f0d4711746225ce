/*
 * Drives the shopping app end to end under Robolectric: each test launches the real screens, taps
 * tabs, rows and buttons as a user would, waits for the back end's answers, and then checks views,
 * toasts, dialogs, saved params and started intents. The base class supplies launching, following
 * started activities, waiting, advancing time, location and server control. The private helpers at
 * the end wrap the clicks and lookups the tests repeat. Tab index 0 shows view tab1, 1 shows tab2,
 * 2 shows tab4 and 3 shows tab5. The cart and the saved params outlive endProcess(), so a later
 * launch in the same test sees them.
 */
package com.ralrarix.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.SliderLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melvetix.AppFragmentManager;
import com.melvetix.download.DownloadService;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.util.AppUtil;
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.activity.OrderPreActivity;
import com.ralrarix.cus.activity.SplashActivity;
import com.ralrarix.cus.adapter.HomeProductTypeAdapter;
import com.ralrarix.cus.adapter.ProductAdapter;
import com.ralrarix.cus.fragment.AddressFm;
import com.ralrarix.cus.fragment.AddressSwitchFm;
import com.ralrarix.cus.fragment.ProductDetailFm;
import com.ralrarix.cus.fragment.SetFm;
import com.ralrarix.cus.fragment.ShopFm;
import com.ralrarix.cus.fragment.ShopSearchFm;
import com.ralrarix.cus.model.AddressModel;
import com.ralrarix.cus.model.CartModel;
import com.ralrarix.cus.model.ProductModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

/** Browsing and the cart, each driven through the real screens against the back-end replacement. */
public class ShopJobsTest extends AppTestBase {

    /**
     * Logged out, the cart and mine tabs each open the login screen and leave the selection on the
     * tab that was current before. Backing out needs two presses and empties the image cache.
     */
    @Test
    public void launchShowsTabsGatesCartAndMineAndBackTwiceLeaves() throws Exception {
        MainActivity main = launch();
        assertEquals(4, main.tabWidget.getTabCount());
        // Tab 2 while logged out starts LoginActivity and keeps tab 0. Following and finishing
        // that activity lets later clicks act on the main screen again.
        tab(main, 2);
        assertEquals("logged out: back on the tab before", 0, main.tabHost.getCurrentTab());
        follow(main, LoginActivity.class).finish();
        tab(main, 1);
        // From the shop tab (1), mine (3) also falls back, so the fallback is whichever tab was
        // current, not always home.
        tab(main, 3);
        assertEquals(1, main.tabHost.getCurrentTab());
        follow(main, LoginActivity.class).finish();
        tab(main, 2);
        assertEquals(1, main.tabHost.getCurrentTab());
        follow(main, LoginActivity.class).finish();

        // A file put in the cache directory lets the last assertion show that the second back
        // press deletes the cache.
        File cached = new File(AppUtil.CACHE_PATH, "img.cache");
        assertTrue(cached.createNewFile());
        // The first press only warns with a toast; the activity stays alive until the second
        // press.
        back(main);
        assertEquals(app().getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        assertFalse(cached.exists());
    }

    @Test
    public void firstLaunchAsksForLocationThenFindsTheStoreAndLaterLaunchesKeepThePoint() throws Exception {
        // Denying first makes the main screen ask for fine location itself, which this test then
        // reads back.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of scheduler time carries the splash screen through to its start of
        // MainActivity.
        advance(4000);
        MainActivity main = follow(splash, MainActivity.class);
        // The last permission request holds the request code that the answer below must carry
        // back.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // no fix yet: the loading goes; the fix that comes later finds the store
        noFix();
        // The result callback is called directly, with the request's own code and permission
        // marked granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        advance(100);
        assertFalse("no loading left without a fix", loadingShown());
        // With no position yet, the saved latitude is still the empty string, so nothing was
        // stored early.
        assertEquals("", appParam("customer_u_location_lat"));
        // A position arriving two seconds later must still lead to store 1 and to home categories,
        // with no new request from the user.
        setLocation(LAT, LNG, PLACE);
        advance(2000);
        waitFor("store 1", () -> "1".equals(appParam("customer_u_near_store_id"))
                && texts(main.findViewById(R.id.tab1)).contains("水果"));
        tab(main, 1);
        waitFor("the shop's categories", () -> texts(main.findViewById(R.id.tab2)).contains("乳品"));
        // The latitude is saved as the string form of the double, so it compares against LAT + "".
        assertEquals(LAT + "", appParam("customer_u_location_lat"));
        assertEquals(PLACE, title(main, R.id.tab1));
        assertEquals(PLACE, title(main, R.id.tab2));

        // After the process ends and the device moves, the next launch keeps the saved point and
        // store 1 instead of the new position.
        endProcess();
        setLocation(32.0603, 118.7969, "Xuanwu Lake");
        launch();
        // The loading dialog going away marks the end of the nearest-store request.
        waitFor("the nearest store's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", appParam("customer_u_near_store_id"));
        assertEquals(LAT + "", appParam("customer_u_location_lat"));

        endProcess();
        // Clearing the saved config drops the kept point, so this launch uses Xuanwu Lake. It gets
        // store "0" and the not-opened view on both the home and shop tabs.
        AppUtil.getConfig().edit().clear().commit();
        MainActivity far = launch();
        waitFor("no service", () -> "0".equals(appParam("customer_u_near_store_id"))
                && far.findViewById(R.id.tab1).findViewById(R.id.service_not_opened_view).isShown());
        assertEquals("Xuanwu Lake", title(far, R.id.tab1));
        assertEquals(View.VISIBLE, far.findViewById(R.id.tab2).findViewById(R.id.service_not_opened_view).getVisibility());
    }

    @Test
    public void newerVersionOffersTheUpdateWhichDownloadsAndSettingsSaysLatest() throws Exception {
        // The served data is changed to version code 2, name 2.0, with an apk file name, so the
        // app's own version counts as older.
        serveData(data -> data.getJSONObject("version").fluentPut("versionCode", 2).fluentPut("versionName", "2.0")
                .put("file", "shop-2.0.apk"));
        MainActivity main = launch();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The update dialog's custom view carries the served release notes text.
        assertEquals("1. 新增收藏门店\n2. 修复已知问题",
                ((TextView) dialog.getCustomView().findViewById(R.id.update_version_message)).getText().toString());
        // The positive button must start DownloadService with an intent that is then run by hand
        // below.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // the device's external storage is where the app's process found it (the host gives each test a new one)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppUtil.BASE_PATH));
        // Flags 0 and start id 1 feed the service the same intent the activity started.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // A one-slot array lets the lambda keep the intent it took from the queue, since
        // getNextStartedActivity removes it.
        waitFor("the installer", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The download is saved under SAVE_PATH with the served file name. Opening it as a zip and
        // finding an entry shows that the whole file arrived.
        try (ZipFile apk = new ZipFile(new File(AppUtil.SAVE_PATH, "shop-2.0.apk"))) {
            assertTrue(apk.getEntry("release-notes.txt") != null);
        }

        tab(main, 3);
        // Logging in returns a fresh MainActivity, and the update is offered again by a new
        // dialog, not the first one.
        main = logIn(main);
        waitFor("the update offered again", () -> ShadowDialog.getLatestDialog() != dialog && updateShown());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // offered in Settings, either button closes Settings too
        tab(main, 3);
        // The set view on the mine tab (view tab5) opens SettingsFm, found afterwards through the
        // fragment manager.
        main.findViewById(R.id.tab5).findViewById(R.id.set).performClick();
        advance(100);
        SetFm set = (SetFm) AppFragmentManager.getAppManager().getStrackFragment(SetFm.class);
        // The dialog shown before the click is kept, so the wait only passes on a new update
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        set.getView().findViewById(R.id.check_version).performClick();
        waitFor("the update in Settings", () -> ShadowDialog.getLatestDialog() != before && updateShown());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse("Settings closed", set.isAdded());

        // Clearing the data property and resetting the server drops the served version 2. The
        // settings check then ends with the up-to-date toast instead of a dialog.
        System.clearProperty("shop.data");
        server.reset();
        main.findViewById(R.id.tab5).findViewById(R.id.set).performClick();
        advance(100);
        AppFragmentManager.getAppManager().getStrackFragment(SetFm.class).getView().findViewById(R.id.check_version).performClick();
        waitFor("the version toast", () -> app().getString(R.string.version_not_new).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Home shows two banners that cycle and product sections. A section's more link opens the shop
     * tab on that category, and the location bar asks for login first.
     */
    @Test
    public void homeShowsBannersAndSectionsMoreOpensTheShopOnThatCategoryAndTheLocationBarNeedsLogin() throws Exception {
        MainActivity main = launch();
        View home = main.findViewById(R.id.tab1);
        RecyclerView sections = home(main);
        // a pull that finds no server ends, says so and still asks for the banners
        SuperRecyclerView list = home.findViewById(R.id.home_product_sv);
        // The banner request count taken before the failed pull shows that the pull asks for
        // banners once more even with the server down.
        int banners = sent("AdvertisementList");
        serverDown(() -> {
            pull(list);
            waitFor("the failure", () -> app().getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse("the pull ended", list.getSwipeToRefresh().isRefreshing());
            assertEquals(banners + 1, sent("AdvertisementList"));
            settle();
        });
        // Section 0 holds the banner slider; sections 1 and 2 are product sections, the second one
        // dairy.
        SliderLayout slider = row(sections, 0).findViewById(R.id.find_slider_sl);
        slider.stopAutoCycle(); // as a finger on it would
        List<Integer> slides = new ArrayList<>();
        // Three reads over two banners wrap around, so the first and third read must be the same
        // banner.
        for (int i = 0; i < 3; i++) {
            slides.add(slider.getCurrentSlider().getBundle().getInt("ID"));
            slider.moveNextPosition(false);
        }
        assertEquals(new HashSet<>(Arrays.asList(103, 201)), new HashSet<>(slides));
        assertEquals(slides.get(0), slides.get(2));
        // a banner's product opens at the count the cart holds
        View milk = row(row(sections, 2).findViewById(R.id.product_rv), 0);
        assertEquals("纯牛奶", ((TextView) milk.findViewById(R.id.product_name_tv)).getText().toString());
        // The first product of the dairy section goes into the cart once before its banner is
        // opened.
        milk.findViewById(R.id.add_iv).performClick();
        // The slider steps forward until banner 201 is current, whatever banner it started on.
        while (slider.getCurrentSlider().getBundle().getInt("ID") != 201) {
            slider.moveNextPosition(false);
        }
        slider.getCurrentSlider().getView().performClick();
        advance(100);
        View detail = AppFragmentManager.getAppManager().getStrackFragment(ProductDetailFm.class).getView();
        // The detail opened from banner 201 shows count 1, the one added from the row above.
        assertEquals("1", ((TextView) detail.findViewById(R.id.select_num_tv)).getText().toString());
        back(main);
        View dairy = row(sections, 2);
        assertEquals("乳品", ((TextView) dairy.findViewById(R.id.product_type_tv)).getText().toString());
        // The more link is only pressed once the shop tab holds its four categories, so that it
        // can select dairy there.
        waitFor("the shop's categories", () -> ((RecyclerView) main.findViewById(R.id.product_type_rv)).getAdapter().getItemCount() == 4);
        dairy.findViewById(R.id.more_tv).performClick();
        assertEquals(1, main.tabHost.getCurrentTab());
        waitFor("the dairy products", () -> names(main).equals(Arrays.asList("纯牛奶", "低脂鲜牛奶", "原味酸奶")));

        tab(main, 0);
        // Logged out, the location bar leads to the login screen. Only the logged-in main screen
        // opens the address switch with the saved address.
        home.findViewById(R.id.location_container).performClick();
        MainActivity logged = logIn(main);
        logged.findViewById(R.id.tab1).findViewById(R.id.location_container).performClick();
        waitFor("the address switch", () -> AppFragmentManager.getAppManager().getStrackFragment(AddressSwitchFm.class) != null
                && texts(AppFragmentManager.getAppManager().getStrackFragment(AddressSwitchFm.class).getView()).toString().contains("南京东路100号"));
    }

    /**
     * moreGoods() gives fruit fifteen products, so the shop list has a second page to load.
     * Categories, sub-categories and the three sort orders are then checked by product order.
     */
    @Test
    public void shopShowsCategoriesSubCategoriesSortOrdersAndPages() throws Exception {
        moreGoods();
        MainActivity main = launch();
        tab(main, 1);
        View shop = main.findViewById(R.id.tab2);
        RecyclerView types = shop.findViewById(R.id.product_type_rv);
        // Ten or more items mean the first page has arrived; ten is the smallest count the wait
        // accepts.
        waitFor("the first page", () -> products(main).getAdapter().getItemCount() >= 10);
        assertEquals(Arrays.asList("水果", "乳品", "零食", "饮料"), texts(types));
        // Scrolling to position 9, the last row of the first ten, makes the list ask for the next
        // page.
        products(main).scrollToPosition(9);
        waitFor("the second page", () -> products(main).getAdapter().getItemCount() == 15);
        // 4 original fruit plus 11 gift boxes give 15, and the set size shows that no product came
        // twice across the pages.
        assertEquals(15, new HashSet<>(names(main)).size());
        ((ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class)).onRefresh(); // the pull-down's callback
        // The refresh counts as done when no product search is left in the request queue. After
        // it, the list has no duplicates and starts again at the first fruit.
        waitFor("the refreshed first page", () -> inFlight("ProductSearch") == 0);
        assertEquals(names(main).size(), new HashSet<>(names(main)).size());
        assertEquals("海南香蕉", names(main).get(0));

        // Category row 1 is dairy, which has three products.
        row(types, 1).findViewById(R.id.item_container).performClick();
        waitFor("the dairy products", () -> names(main).equals(Arrays.asList("纯牛奶", "低脂鲜牛奶", "原味酸奶")));
        shop.findViewById(R.id.all_product_switch_container).performClick();
        RecyclerView children = shop.findViewById(R.id.product_child_type_rv);
        // The switch opens the sub-category list: "All" first, then the two dairy sub-categories.
        waitFor("the sub-categories", () -> texts(children).equals(Arrays.asList("All", "牛奶", "酸奶")));
        row(children, 2).findViewById(R.id.item_container).performClick();
        waitFor("the yoghurt", () -> names(main).equals(Arrays.asList("原味酸奶")));
        shop.findViewById(R.id.all_product_switch_container).performClick();
        row(children, 0).findViewById(R.id.item_container).performClick();
        waitFor("all dairy", () -> names(main).size() == 3);

        // Each sort opens the order menu and then picks one order. The three expected lists
        // differ, so each wait proves its own order was applied.
        sort(shop, R.id.price_up_tv);
        waitFor("price up", () -> names(main).equals(Arrays.asList("低脂鲜牛奶", "原味酸奶", "纯牛奶")));
        sort(shop, R.id.price_down_tv);
        waitFor("price down", () -> names(main).equals(Arrays.asList("纯牛奶", "原味酸奶", "低脂鲜牛奶")));
        sort(shop, R.id.heat_ranking_tv);
        waitFor("popularity", () -> names(main).equals(Arrays.asList("纯牛奶", "低脂鲜牛奶", "原味酸奶")));
    }

    /**
     * Search shows hot tags, sends nothing for an empty field, pages results, keeps a history
     * across process ends, and searches again from a hot tag or a history tag.
     */
    @Test
    public void searchShowsHotTagsKeepsHistoryAndFindsByKeywordOrTag() throws Exception {
        moreGoods();
        MainActivity main = launch();
        View search = openSearch(main);
        TextView field = search.findViewById(R.id.title_edit);
        waitFor("the hot tags", () -> texts(search.findViewById(R.id.hot_search_tagv))
                .equals(Arrays.asList("牛奶", "进口水果", "坚果", "果汁", "国产水果")));
        assertFalse(search.findViewById(R.id.search_history_tagv).isShown());
        settle(); // the shop tab's own product list is asked for once the store's categories come
        // The search action on an empty field must leave no product search in the queue. The
        // settle before it clears the shop tab's own request.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("nothing typed: nothing sent", 0, inFlight("ProductSearch"));

        // All eleven gift boxes match this keyword, so the results take a first page of ten and a
        // second of one.
        field.setText("礼盒");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = ((SuperRecyclerView) search.findViewById(R.id.product_rv)).getRecyclerView();
        waitFor("a page of gift boxes", () -> results.getAdapter().getItemCount() >= 10);
        results.scrollToPosition(9);
        waitFor("the second page", () -> results.getAdapter().getItemCount() == 11);
        field.setText("苹果");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new keyword replaces the earlier results instead of adding to them: exactly two rows.
        waitFor("the apples", () -> results.getAdapter().getItemCount() == 2 && texts(results).containsAll(Arrays.asList("红富士苹果", "苹果汁")));
        // a pull that finds no server ends and says so
        SuperRecyclerView list = search.findViewById(R.id.product_rv);
        serverDown(() -> {
            pull(list);
            waitFor("the failure", () -> app().getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse("the pull ended", list.getSwipeToRefresh().isRefreshing());
        });

        // After the process ends, the history lists both keywords in the order they were searched.
        endProcess();
        View again = openSearch(launch());
        waitFor("the history", () -> texts(again.findViewById(R.id.search_history_tagv)).equals(Arrays.asList("礼盒", "苹果")));
        RecyclerView found = ((SuperRecyclerView) again.findViewById(R.id.product_rv)).getRecyclerView();
        waitFor("the hot tags", () -> ((ViewGroup) again.findViewById(R.id.hot_search_tagv)).getChildCount() == 5);
        ((ViewGroup) again.findViewById(R.id.hot_search_tagv)).getChildAt(0).performClick();
        // Hot tag 0 searches for the milks, so exactly the two milk products come back.
        waitFor("the milk", () -> texts(found).containsAll(Arrays.asList("纯牛奶", "低脂鲜牛奶")) && found.getAdapter().getItemCount() == 2);
        again.findViewById(R.id.common_menu).performClick();
        ((ViewGroup) again.findViewById(R.id.search_history_tagv)).getChildAt(1).performClick();
        waitFor("the apples again", () -> texts(found).contains("苹果汁") && found.getAdapter().getItemCount() == 2);
    }

    /**
     * A product's detail loads its page from the server, keeps the count within stock, and its
     * cart icon switches to the cart tab. Coming back to the shop reloads its list.
     */
    @Test
    public void productDetailChangesTheCartWithinStockAndItsCartIconOpensTheCartTab() throws Exception {
        moreGoods();
        MainActivity main = launch();
        tab(main, 3);
        main = logIn(main);
        tab(main, 1);
        MainActivity m = main;
        waitFor("a page", () -> products(m).getAdapter().getItemCount() >= 10);
        // Product 121 is on the second page, so both pages must be loaded before row 4 is tapped.
        products(main).scrollToPosition(9);
        waitFor("two pages", () -> products(m).getAdapter().getItemCount() == 15);
        row(products(main), 4).findViewById(R.id.product_sdv).performClick();
        advance(100);
        View detail = AppFragmentManager.getAppManager().getStrackFragment(ProductDetailFm.class).getView();
        // The detail web view loads the product's page from the same server host and port as the
        // app's API.
        assertEquals(serverAddress() + "/product/121.html",
                shadowOf((WebView) detail.findViewById(R.id.product_detail_hwv)).getLastLoadedUrl());
        TextView count = detail.findViewById(R.id.select_num_tv);
        // Gift boxes have stock 2, so the third add is refused with the stock toast and the count
        // stays at 2.
        detail.findViewById(R.id.add_iv).performClick();
        detail.findViewById(R.id.add_iv).performClick();
        detail.findViewById(R.id.add_iv).performClick();
        assertEquals(app().getString(R.string.stock_on_hand), ShadowToast.getTextOfLatestToast());
        assertEquals("2", count.getText().toString());
        detail.findViewById(R.id.sub_iv).performClick();
        assertEquals("1", count.getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.pop_tv)).getText().toString());
        // The count shown in the detail is the one kept in CartUtil for id 121.
        assertEquals(1, CartUtil.getProductSelectNumById("121"));

        // Id 121 is 110 + 11, so the cart shows the eleventh gift box's name.
        detail.findViewById(R.id.go_shopcart_iv).performClick();
        assertEquals(2, main.tabHost.getCurrentTab());
        waitFor("the cart", () -> texts(m.findViewById(R.id.tab4)).contains("水果礼盒11"));
        settle();
        // Leaving the cart for the shop must send exactly one product search. After it ends, the
        // reloaded list holds no product twice.
        main.tabWidget.getChildTabViewAt(1).performClick();
        assertEquals("back from the cart, the shop reloads", 1, inFlight("ProductSearch"));
        waitFor("the shop's refresh", () -> inFlight("ProductSearch") == 0);
        List<String> names = names(main);
        assertEquals(names.size(), new HashSet<>(names).size());
    }

    /**
     * Plus and minus on home, shop and search rows all change one cart. The cart outlives the
     * process, as the badge and the row counts after a relaunch show.
     */
    @Test
    public void plusAndMinusOnHomeShopAndSearchRowsChangeTheKeptCart() throws Exception {
        MainActivity main = launch();
        RecyclerView sections = home(main);
        RecyclerView fruit = row(sections, 1).findViewById(R.id.product_rv);
        // The first row of the home fruit section is added once, so the badge reads 1.
        row(fruit, 0).findViewById(R.id.add_iv).performClick();
        assertEquals("1", main.shopCardPopTv.getText().toString());

        tab(main, 1);
        MainActivity m = main;
        waitFor("the fruit", () -> names(m).equals(Arrays.asList("海南香蕉", "红富士苹果", "智利车厘子", "泰国山竹")));
        View apple = row(products(main), 1);
        // This shop row reads 2 after one more add, so it is the same product added from home.
        apple.findViewById(R.id.add_iv).performClick();
        advance(100);
        assertEquals("2", ((TextView) row(products(main), 1).findViewById(R.id.select_num_tv)).getText().toString());
        // Row 0 goes up to 2 and back down to 1. The badge then counts 2 + 1 = 3 items in all.
        row(products(main), 0).findViewById(R.id.add_iv).performClick();
        advance(100);
        row(products(main), 0).findViewById(R.id.add_iv).performClick();
        advance(100);
        row(products(main), 0).findViewById(R.id.sub_iv).performClick();
        advance(100);
        assertEquals("1", ((TextView) row(products(main), 0).findViewById(R.id.select_num_tv)).getText().toString());
        assertEquals("3", main.shopCardPopTv.getText().toString());

        View search = openSearch(main);
        ((TextView) search.findViewById(R.id.title_edit)).setText("苹果汁");
        ((TextView) search.findViewById(R.id.title_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = ((SuperRecyclerView) search.findViewById(R.id.product_rv)).getRecyclerView();
        waitFor("the juice", () -> texts(results).contains("苹果汁"));
        row(results, 0).findViewById(R.id.add_iv).performClick();
        // The juice from the search list raises the badge to 4, so search rows change the same
        // cart.
        assertEquals("4", main.shopCardPopTv.getText().toString());

        // After the process ends, the badge and the apple row's count come back from the kept
        // cart.
        endProcess();
        MainActivity later = launch();
        assertEquals("4", later.shopCardPopTv.getText().toString());
        tab(later, 1);
        waitFor("the fruit", () -> names(later).size() == 4);
        assertEquals("2", ((TextView) row(products(later), 1).findViewById(R.id.select_num_tv)).getText().toString());
    }

    /**
     * The cart sends its contents to the server for a check. Rows with problems disable checkout
     * until they are deleted. Checkout then needs an address, and it carries the remark and only
     * the items still counted.
     */
    @Test
    public void cartChecksWithTheServerEditsRowsAndChecksOutWithAddressAndRemark() throws Exception {
        MainActivity main = launch();
        tab(main, 3);
        main = logIn(main);
        // Five cart items with counts. Product 103 asks for 9, more than its stock, which the
        // check reports as out of stock.
        for (String[] item : new String[][]{{"101", "2"}, {"102", "1"}, {"304", "1"}, {"103", "9"}, {"104", "1"}}) {
            CartModel model = new CartModel();
            model.setId(item[0]);
            model.setSelectNum(Integer.parseInt(item[1]));
            CartUtil.addCardCache(model);
        }
        tab(main, 2);
        View cart = main.findViewById(R.id.tab4);
        RecyclerView rows = cart.findViewById(R.id.product_rv);
        TextView total = cart.findViewById(R.id.total_cost_tv);
        View ok = cart.findViewById(R.id.selector_ok_bt);
        // The five rows come back from the check, and the settle and advance let the labels and
        // total settle before they are read.
        waitFor("the checked cart", () -> rows.getAdapter().getItemCount() == 5);
        settle();
        advance(100);
        // Two rows are sold out and one lacks stock; those three show a delete label in place of a
        // count.
        assertEquals(Arrays.asList("Featured", "红富士苹果", "￥12.50", "2", "泰国山竹", "￥39.90", "Sold out", "Delete", "盐焗腰果",
                "￥32.00", "Sold out", "Delete", "Featured", "智利车厘子", "￥55.00", "Out of stock", "Delete", "Buy 1 get 1", "海南香蕉",
                "￥8.80", "1"), texts(rows));
        // Only rows that can be ordered count: 2 × 12.50 + 8.80 = 33.80.
        assertEquals("￥33.80", total.getText().toString());
        assertFalse("code 1002", ok.isClickable());

        // Row 1 is deleted three times by different means (delete label, long press with confirm,
        // delete label), since each deletion moves the next problem row into position 1.
        row(rows, 1).findViewById(R.id.delete_product_tv).performClick();
        settle();
        row(rows, 1).findViewById(R.id.item_rl).performLongClick();
        confirm();
        settle();
        row(rows, 1).findViewById(R.id.delete_product_tv).performClick();
        // With only apples and bananas left, the check passes and the button becomes clickable.
        waitFor("a cart that can be ordered", () -> ok.isClickable() && rows.getAdapter().getItemCount() == 2);
        // One more apple: 3 × 12.50 + 8.80 = 46.30; the minus brings it back to 33.80.
        row(rows, 0).findViewById(R.id.add_iv).performClick();
        assertEquals("￥46.30", total.getText().toString());
        row(rows, 0).findViewById(R.id.sub_iv).performClick();
        assertEquals("￥33.80", total.getText().toString());

        ok.performClick();
        // Checkout without an address only shows the no-address toast.
        assertEquals(app().getString(R.string.no_address), ShadowToast.getTextOfLatestToast());
        // The address row opens AddressFm, and choosing its single address puts the contact's name
        // on the cart.
        cart.findViewById(R.id.selector_address_container).performClick();
        advance(100);
        View list = AppFragmentManager.getAppManager().getStrackFragment(AddressFm.class).getView();
        RecyclerView addresses = ((SuperRecyclerView) list.findViewById(R.id.super_rv)).getRecyclerView();
        waitFor("the addresses", () -> addresses.getAdapter().getItemCount() == 1);
        row(addresses, 0).findViewById(R.id.item_container).performClick();
        advance(100);
        assertEquals("张三", ((TextView) cart.findViewById(R.id.name_tv)).getText().toString());
        ((EditText) cart.findViewById(R.id.remark_et)).setText("放门口");
        settle();
        // Bananas go from 1 down to 0, and apples end at 2 after one add and one sub. The preview
        // must show apples x2 at 25.00 and no bananas.
        row(rows, 1).findViewById(R.id.sub_iv).performClick();
        row(rows, 0).findViewById(R.id.add_iv).performClick();
        settle();
        row(rows, 0).findViewById(R.id.sub_iv).performClick();
        ok.performClick(); // at once: the answer to the last check is still on its way
        // peekNextStartedActivity leaves the intent queued, so follow() below can still start
        // OrderPreActivity from it.
        Intent preview = shadowOf(main).peekNextStartedActivity();
        assertEquals("张三", ((AddressModel) preview.getParcelableExtra("AddressModel")).getContactPerson());
        assertEquals("放门口", preview.getStringExtra("Remarks"));
        List<String> shown = texts(follow(main, OrderPreActivity.class).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("红富士苹果", "x2", "￥25.00")) && !shown.contains("海南香蕉"));
    }

    /**
     * At two in the night, Shanghai time, a closed store (2) and no store (0) each give their own
     * check message and disable checkout.
     */
    @Test
    public void cartCheckCodesForAClosedOrMissingStoreDisableCheckoutWithTheirMessages() throws Exception {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
        ZonedDateTime night = now.withHour(2).withMinute(0);
        // The server clock moves to the next 02:00 in Shanghai. At 14:30 today's 02:00 is past, so
        // one day is added: 11 h 30 min, 41400 seconds.
        server.advanceClock(Duration.between(now, night.isAfter(now) ? night : night.plusDays(1)).getSeconds());
        setLocation(31.2290, 121.4560, "Jing'an");
        // Each pair is the store id the location should give and the name of the string the check
        // should show. The first pass uses Jing'an, and the second the Xuanwu Lake point set at
        // the end of the first pass.
        for (String[] storeAndCode : new String[][]{{"2", "cart_check_1007"}, {"0", "cart_check_1008"}}) {
            // The user id is saved again on each pass because the config is cleared at the end of
            // the one before. The same goes for the one-item cart.
            AppUtil.saveParam("customer_u_id", "10001");
            CartModel model = new CartModel();
            model.setId("101");
            model.setSelectNum(1);
            CartUtil.addCardCache(model);
            MainActivity main = launch();
            waitFor("the store", () -> storeAndCode[0].equals(appParam("customer_u_near_store_id")));
            tab(main, 2);
            // The message is looked up by resource name, so "cart_check_1007" finds the string
            // with that name.
            int id = app().getResources().getIdentifier(storeAndCode[1], "string", app().getPackageName());
            waitFor(storeAndCode[1], () -> app().getString(id).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(main.findViewById(R.id.tab4).findViewById(R.id.selector_ok_bt).isClickable());
            endProcess();
            AppUtil.getConfig().edit().clear().commit();
            setLocation(32.0603, 118.7969, "Xuanwu Lake");
        }
    }

    /**
     * With no items in the cart, moving from no service to store 1 must show no cart message,
     * since the cart has nothing to check.
     */
    @Test
    public void anEmptyCartAsksTheServerNothingWhenTheLocationMoves() {
        AppUtil.saveParam("customer_u_id", "10001");
        setLocation(32.0603, 118.7969, "Xuanwu Lake");
        MainActivity main = launch();
        waitFor("no service", () -> main.findViewById(R.id.tab1).findViewById(R.id.service_not_opened_view).isShown());
        setLocation(LAT, LNG, PLACE);
        // The address switch's current-location row picks up the new point and leads to store 1.
        main.findViewById(R.id.tab1).findViewById(R.id.location_container).performClick();
        advance(100);
        AppFragmentManager.getAppManager().getStrackFragment(AddressSwitchFm.class).getView()
                .findViewById(R.id.curr_location_container).performClick();
        waitFor("store 1", () -> "1".equals(appParam("customer_u_near_store_id")));
        home(main);
        settle();
        // No toast at all since launch means the cart check showed no message.
        assertNull("no cart message", ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the real login screen that the given activity opened; returns the main screen it starts. */
    private static MainActivity logIn(Activity from) {
        // The login screen is the one the given activity started. The main screen it starts next
        // is a new instance, which callers must use from then on.
        LoginActivity login = follow(from, LoginActivity.class);
        logIn(login);
        MainActivity main = follow(login, MainActivity.class);
        // Waiting until home shows a category makes sure the new main screen has its store data
        // before the caller goes on.
        waitFor("the home page", () -> texts(main.findViewById(R.id.tab1)).contains("水果"));
        return main;
    }

    /** Eleven more fruit gift boxes (ids 111-121, stock 2 in store 1), so that fruit and "礼盒" take two pages. */
    private static void moreGoods() throws Exception {
        // Each box is in category 12 at 20.00, with sales equal to its number, and "礼盒" as its
        // description, which the keyword search matches.
        serveData(data -> {
            for (int i = 1; i <= 11; i++) {
                data.getJSONArray("products").add(new JSONObject(true).fluentPut("id", "" + (110 + i)).fluentPut("name", "水果礼盒" + i)
                        .fluentPut("spec", "1盒").fluentPut("cid", "12").fluentPut("price", "20.00").fluentPut("sales", i).fluentPut("desc", "礼盒"));
                // Store 0's goods map each id to its price and its stock of 2.
                data.getJSONArray("stores").getJSONObject(0).getJSONObject("goods").put("" + (110 + i), new JSONArray(Arrays.asList("20.00", 2)));
            }
        });
    }

    /** How many requests for the key are on their way (sent and not yet answered to the app). */
    private static int inFlight(String key) {
        // The key resolves to the request URL the app sends, and queued requests are counted by
        // matching that URL.
        String url = UrlConfigManager.findURL(app(), key).getUrl();
        int[] count = {0};
        // The filter always returns false, so cancelAll cancels nothing. It only serves to visit
        // each request still in the queue.
        BaseApplication.getInstance().getRequestQueue().cancelAll(request -> {
            count[0] += url.equals(request.getUrl()) ? 1 : 0;
            return false;
        });
        return count[0];
    }

    private static String serverAddress() {
        return UrlConfigManager.findURL(app(), "NearStore").getUrl().replaceAll("(//[^/]*)/.*", "$1");
    }

    /**
     * Both checks are needed: the latest dialog may be a MaterialDialog that has already been
     * dismissed.
     */
    private static boolean updateShown() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private static void tab(MainActivity main, int index) {
        // The 20 ms advance lets the tab change and its redirects run before the caller reads the
        // current tab.
        main.tabWidget.getChildTabViewAt(index).performClick();
        advance(20);
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The popularity header opens the order menu, and the given view id picks the order inside it.
     */
    private static void sort(View shop, int order) {
        shop.findViewById(R.id.heat_ranking_rl).performClick();
        shop.findViewById(order).performClick();
    }

    private static View openSearch(MainActivity main) {
        // The home tab's menu button opens ShopSearchFm; its view is returned after 100 ms have
        // run.
        main.findViewById(R.id.tab1).findViewById(R.id.common_menu).performClick();
        advance(100);
        return AppFragmentManager.getAppManager().getStrackFragment(ShopSearchFm.class).getView();
    }

    /** The home page's sections once the store's types and banners have come. */
    private static RecyclerView home(MainActivity main) {
        RecyclerView sections = ((SuperRecyclerView) main.findViewById(R.id.home_product_sv)).getRecyclerView();
        // Five sections and exactly two banners mean both the store's categories and the banner
        // answer have come.
        waitFor("the sections and banners", () -> sections.getAdapter().getItemCount() == 5
                && ((HomeProductTypeAdapter) sections.getAdapter()).bannerData != null
                && ((HomeProductTypeAdapter) sections.getAdapter()).bannerData.size() == 2);
        return sections;
    }

    private static String title(MainActivity main, int tab) {
        return ((TextView) main.findViewById(tab).findViewById(R.id.title_tv)).getText().toString();
    }

    private static RecyclerView products(MainActivity main) {
        return ((SuperRecyclerView) main.findViewById(R.id.tab2).findViewById(R.id.product_rv)).getRecyclerView();
    }

    /** The product names of the shop's list, as its adapter shows them. */
    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Reading the adapter's data instead of the rows also counts products that are not laid
        // out on screen.
        for (ProductModel p : ((ProductAdapter) products(main).getAdapter()).data) {
            names.add(p.getName());
        }
        return names;
    }

    /** The row at the position, scrolled into view as the user would. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the scroll and
        // the advance come first.
        list.scrollToPosition(position);
        advance(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
