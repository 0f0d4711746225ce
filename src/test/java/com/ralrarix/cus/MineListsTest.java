/*
 * Drives the logged-in app through its Mine lists: addresses added, edited and deleted, the cart's
 * delivery address kept across a restart, the delivery point switched, favourite stores paged and
 * removed, and paged messages. Most tests first change the served data with serveData and then
 * launch. They reach each screen by waiting in top for its fragment on the app's fragment stack
 * and find rows with rowOf. serverDown and slowNetwork wrap the steps that must meet a stopped
 * server or a held request queue.
 */
package com.ralrarix.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melvetix.AppFragmentManager;
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.adapter.AddressAdapter;
import com.ralrarix.cus.fragment.AddressAddFm;
import com.ralrarix.cus.fragment.AddressEditFm;
import com.ralrarix.cus.fragment.AddressFm;
import com.ralrarix.cus.fragment.AddressSwitchFm;
import com.ralrarix.cus.fragment.HomeFm;
import com.ralrarix.cus.fragment.MyCollectionShops;
import com.ralrarix.cus.fragment.MyMessageFm;
import com.ralrarix.cus.fragment.ShopCartFm;
import com.ralrarix.cus.fragment.ShopFm;
import com.ralrarix.cus.fragment.StoresAddFm;
import com.ralrarix.cus.map.SelectLocationMap;
import com.ralrarix.cus.model.AddressModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Addresses, the cart's address, the delivery point, favourite stores and messages. */
public class MineListsTest extends AppTestBase {

    /**
     * Walks the address form's checks one missing field at a time, then saves, edits and deletes
     * one address.
     */
    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        // login returns the MainActivity that the login starts, and later steps use it rather than
        // the first one.
        MainActivity main = login(launch());
        tab(main, 3);
        main.findViewById(R.id.item_ads_container).performClick();
        AddressFm list = top(AddressFm.class);
        waitFor("the saved address", () -> texts(list.getView()).contains("张三"));
        // a pull that finds no server ends and says so
        SuperRecyclerView addressList = list.getView().findViewById(R.id.super_rv);
        // The pull runs with the server stopped; the spinner must end and the server_error toast
        // show, and the server is back when the block exits.
        serverDown(() -> {
            pull(addressList);
            waitFor("the failure", () -> app().getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue("the pull ended", !addressList.getSwipeToRefresh().isRefreshing());
        });

        // The save menu checks the fields in a fixed order and toasts the first that fails: name,
        // phone, phone format ("1390013" has seven digits), city, district, detail, form of
        // address.
        list.getView().findViewById(R.id.add_address_bt).performClick();
        AddressAddFm add = top(AddressAddFm.class);
        View form = add.getView();
        form.findViewById(R.id.common_menu).performClick();
        assertToast(R.string.receiver_name_null);
        ((EditText) form.findViewById(R.id.contact_personal_et)).setText("李四");
        form.findViewById(R.id.common_menu).performClick();
        assertToast(R.string.contact_phone_number_null);
        ((EditText) form.findViewById(R.id.contact_phone_et)).setText("1390013");
        form.findViewById(R.id.common_menu).performClick();
        assertToast(R.string.mobile_regex);
        ((EditText) form.findViewById(R.id.contact_phone_et)).setText("13900139000");
        form.findViewById(R.id.common_menu).performClick();
        assertToast(R.string.live_city_null);

        // the city: chosen and confirmed, then the wheel turned to another one and cancelled
        ViewGroup cities = (ViewGroup) ((ViewGroup) form.findViewById(R.id.city_wheel)).getChildAt(0);
        // The wheel's inner group gets one child per city once the city list arrives; the served
        // data has exactly two.
        waitFor("the cities", () -> cities.getChildCount() == 2);
        form.findViewById(R.id.live_city_tv).performClick();
        cities.getChildAt(0).performClick();
        ViewGroup districts = (ViewGroup) ((ViewGroup) form.findViewById(R.id.acre_wheel)).getChildAt(0);
        waitFor("its districts", () -> texts(districts).contains("黄浦区"));
        form.findViewById(R.id.city_confirm_tv).performClick();
        assertEquals("上海市", text(form, R.id.live_city_tv));
        // Picking the second city and then cancelling must leave the confirmed first one in place.
        form.findViewById(R.id.live_city_tv).performClick();
        cities.getChildAt(1).performClick();
        form.findViewById(R.id.city_cancel_tv).performClick();
        assertEquals("上海市", text(form, R.id.live_city_tv));
        form.findViewById(R.id.common_menu).performClick();
        assertToast(R.string.live_acre_null);

        // the place, picked on the map screen
        form.findViewById(R.id.live_arce_tv).performClick();
        // Peeked before follow takes the started intent, so that the request's intent is at hand
        // for receiveResult below.
        ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        SelectLocationMap map = follow(main, SelectLocationMap.class);
        RecyclerView places = map.findViewById(R.id.poi_rv);
        waitFor("the places nearby", () -> places.getChildCount() > 0);
        // The first place near the fix carries PLACE, the name that setLocation gave the device.
        assertEquals(PLACE, text(places.getChildAt(0), R.id.title_show));
        places.getChildAt(0).performClick();
        assertTrue(map.isFinishing());
        // Robolectric doesn't hand a finished activity's result back by itself; main gets the
        // map's code and intent here, and the form then shows PLACE.
        shadowOf(main).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(PLACE, text(form, R.id.live_arce_tv));
        form.findViewById(R.id.common_menu).performClick();
        assertToast(R.string.please_address_desc_null);
        ((EditText) form.findViewById(R.id.address_desc_et)).setText("8号");
        form.findViewById(R.id.common_menu).performClick();
        assertToast(R.string.call_null);
        ((RadioButton) form.findViewById(R.id.sex_f)).setChecked(true);
        form.findViewById(R.id.common_menu).performClick();
        // The seeded address plus the new one makes two entries in the list adapter's data.
        waitFor("the new address in the list", () -> addresses(list).size() == 2);
        assertToast(R.string.address_add_success);
        // The list's detail line joins the place and the detail text, as in PLACE + "8号".
        assertTrue(texts(list.getView()).containsAll(Arrays.asList("李四", "13900139000", PLACE + "8号")));

        // edit it: pre-filled, saved under its id, its map point kept
        rowOf(list(list, R.id.super_rv), "李四").findViewById(R.id.edit_address).performClick();
        AddressEditFm edit = top(AddressEditFm.class);
        View editForm = edit.getView();
        assertEquals("李四", text(editForm, R.id.contact_personal_et));
        assertEquals("13900139000", text(editForm, R.id.contact_phone_et));
        assertEquals("上海市", text(editForm, R.id.live_city_tv));
        assertEquals(PLACE, text(editForm, R.id.live_arce_tv));
        assertEquals("8号", text(editForm, R.id.address_desc_et));
        assertTrue(((RadioButton) editForm.findViewById(R.id.sex_f)).isChecked());
        ((EditText) editForm.findViewById(R.id.address_desc_et)).setText("9号");
        // The wheel is turned and cancelled, so the saved city must stay the pre-filled one.
        ViewGroup editCities = (ViewGroup) ((ViewGroup) editForm.findViewById(R.id.city_wheel)).getChildAt(0);
        waitFor("the cities", () -> editCities.getChildCount() == 2);
        editForm.findViewById(R.id.live_city_tv).performClick();
        editCities.getChildAt(1).performClick();
        editForm.findViewById(R.id.city_cancel_tv).performClick();
        editForm.findViewById(R.id.common_menu).performClick();
        waitFor("the edited address", () -> texts(list.getView()).contains(PLACE + "9号"));
        assertToast(R.string.address_change_success);
        assertEquals(2, addresses(list).size());
        // The edited entry comes first, and its map point must still be the fix's LAT and LNG, to
        // within 1e-6.
        AddressModel edited = addresses(list).get(0);
        assertEquals("9号", edited.getDetailAddress());
        assertEquals("上海市", edited.getCityName());
        assertEquals(LAT, Double.parseDouble(edited.getLatitude()), 1e-6);
        assertEquals(LNG, Double.parseDouble(edited.getLongitude()), 1e-6);

        // delete it after the confirm
        rowOf(list(list, R.id.super_rv), "李四").findViewById(R.id.edit_address).performClick();
        top(AddressEditFm.class).getView().findViewById(R.id.delete_address).performClick();
        confirm();
        waitFor("the list without it", () -> addresses(list).size() == 1);
        assertToast(R.string.address_delete_success);
        assertTrue(!texts(list.getView()).contains("李四"));
    }

    /**
     * The cart shows no address until one is picked; the pick survives endProcess and a later
     * launch, and a second pick wins.
     */
    @Test
    public void cartDeliveryAddressIsChosenAndKeptAfterARestart() throws Exception {
        // A copy of the first address, made by a parse of its JSON so that the original is not
        // changed, with another contact name, gives the user two addresses.
        serveData(data -> {
            JSONArray addresses = data.getJSONArray("users").getJSONObject(0).getJSONArray("addresses");
            addresses.add(JSON.parseObject(addresses.getJSONObject(0).toJSONString()).fluentPut("person", "王五"));
        });
        MainActivity main = login(launch());
        waitFor("the home goods", () -> main.findViewById(R.id.add_iv) != null);
        main.findViewById(R.id.add_iv).performClick();
        tab(main, 2);
        View cart = top(ShopCartFm.class).getView();
        assertEquals(View.GONE, cart.findViewById(R.id.selected_address_container).getVisibility());
        cart.findViewById(R.id.selector_address_container).performClick();
        AddressFm list = top(AddressFm.class);
        waitFor("the saved addresses", () -> addresses(list).size() == 2);
        View row = rowOf(list(list, R.id.super_rv), "张三");
        // Opened from the cart, the list is in pick mode: rows hide their edit button, and a tap
        // picks the row and closes the list.
        assertEquals(View.GONE, row.findViewById(R.id.edit_address).getVisibility());
        row.performClick();
        advance(100);
        assertTrue(!list.isAdded());
        assertEquals(Arrays.asList("张三", MOBILE, "黄浦区南京东路100号"),
                texts(cart.findViewById(R.id.selected_address_container)));

        // Called directly to end this process: activities finish and the util classes' statics are
        // cleared, so what the next launch shows cannot come from those statics.
        endProcess();
        MainActivity again = launch();
        tab(again, 2);
        View cartAgain = top(ShopCartFm.class).getView();
        // Once an address is chosen, the cart shows the chosen block and hides the one that asks
        // for a choice.
        assertEquals(View.GONE, cartAgain.findViewById(R.id.selector_address_container).getVisibility());
        assertEquals(Arrays.asList("张三", MOBILE, "黄浦区南京东路100号"),
                texts(cartAgain.findViewById(R.id.selected_address_container)));

        // another one chosen: a new main screen in this process shows the one chosen last
        cartAgain.findViewById(R.id.selected_address_container).performClick();
        AddressFm listAgain = top(AddressFm.class);
        rowOf(list(listAgain, R.id.super_rv), "王五").performClick();
        advance(100);
        // A second launch without endProcess: the new main screen's cart must show the address
        // picked last.
        tab(launch(), 2);
        assertEquals("王五", text(top(ShopCartFm.class).getView(), R.id.name_tv));
    }

    /**
     * The store follows the delivery point: the current fix, a saved address, both asked for at
     * once, and a fix that never comes.
     */
    @Test
    public void deliveryPointSwitchesToTheCurrentPositionOrASavedAddress() throws Exception {
        MainActivity main = login(launch());
        View home = top(HomeFm.class).getView(), shop = top(ShopFm.class).getView();
        // Each store's page is told apart by a price it shows: 12.50 for store 1, 12.80 for store
        // 3.
        waitFor("store 1's home page", () -> texts(home).contains("￥12.50"));

        // the device has moved to Lujiazui: the current position becomes the point
        setLocation(31.2397, 121.4998, "Lujiazui");
        home.findViewById(R.id.location_container).performClick();
        AddressSwitchFm switchFm = top(AddressSwitchFm.class);
        waitFor("the saved address", () -> texts(switchFm.getView()).contains("张三"));
        switchFm.getView().findViewById(R.id.curr_location_container).performClick();
        waitFor("the store there", () -> "3".equals(appParam("customer_u_near_store_id")));
        assertTrue(!switchFm.isAdded());
        waitFor("store 3's home page", () -> texts(home).contains("￥12.80"));
        assertEquals("Lujiazui", text(home, R.id.title_tv));
        // Tab 1 is the shop page, which must show the same title and the new store's goods.
        tab(main, 1);
        assertEquals("Lujiazui", text(shop, R.id.title_tv));
        waitFor("store 3's goods in the shop", () -> texts(shop).contains("￥12.80"));

        // a saved address becomes the point
        shop.findViewById(R.id.location_container).performClick();
        AddressSwitchFm again = top(AddressSwitchFm.class);
        waitFor("the saved address", () -> addresses(again).size() == 1);
        rowOf(list(again, R.id.address_rv), "张三").performClick();
        waitFor("the store there", () -> "1".equals(appParam("customer_u_near_store_id")));
        assertEquals("31.2368", appParam("customer_u_location_lat"));
        waitFor("store 1's goods in the shop", () -> texts(shop).contains("￥12.50"));
        assertEquals("黄浦区", text(shop, R.id.title_tv));
        tab(main, 0);
        waitFor("store 1's home page", () -> texts(home).contains("￥12.50"));

        // the saved addresses and a fix asked for at once: one loading, gone with the fix
        slowNetwork(() -> {
            home.findViewById(R.id.location_container).performClick();
            top(AddressSwitchFm.class).getView().findViewById(R.id.curr_location_container).performClick();
        });
        waitFor("the store there", () -> "3".equals(appParam("customer_u_near_store_id")));
        settle();
        assertTrue("no loading left", !loadingShown());

        // no fix: the position is asked for twice in vain, then the page is left; a fix that comes later changes nothing
        noFix();
        home.findViewById(R.id.location_container).performClick();
        AddressSwitchFm vain = top(AddressSwitchFm.class);
        vain.getView().findViewById(R.id.curr_location_container).performClick();
        vain.getView().findViewById(R.id.curr_location_container).performClick();
        advance(100);
        assertTrue("no loading left without a fix", !loadingShown());
        vain.getView().findViewById(R.id.common_back).performClick();
        advance(100);
        setLocation(LAT, LNG, PLACE);
        advance(5000);
        settle();
        assertEquals("3", appParam("customer_u_near_store_id"));
        assertEquals("Lujiazui", text(home, R.id.title_tv));
    }

    /**
     * Favourite stores list in pages of ten rows, with adding from the nearby stores, shopping at
     * a favourite, and deleting in edit mode.
     */
    @Test
    public void favouriteStoresAreShoppedAtAddedAndDeleted() throws Exception {
        // eleven favourites: more than one page of the list
        serveData(data -> {
            // Ten copies of the fourth store, with ids 5 to 14 and latitudes 32.0 + i/100 (i = 5
            // gives 32.05), plus store 1 make eleven favourites, one more than a page.
            JSONArray stores = data.getJSONArray("stores"), favourites = new JSONArray();
            favourites.add("1");
            for (int i = 5; i <= 14; i++) {
                JSONObject s = JSON.parseObject(stores.getJSONObject(3).toJSONString());
                stores.add(s.fluentPut("id", "" + i).fluentPut("name", "分店" + i).fluentPut("lat", 32.0 + i / 100.0));
                favourites.add("" + i);
            }
            data.getJSONArray("users").getJSONObject(0).put("favourites", favourites);
        });
        MainActivity main = login(launch());
        tab(main, 3);
        main.findViewById(R.id.item_shop_container).performClick();
        MyCollectionShops mine = top(MyCollectionShops.class);
        RecyclerView shops = list(mine, R.id.super_rv);
        // all ten rows show, so the list asks for the next page at once
        waitFor("both pages", () -> shops.getAdapter().getItemCount() == 11);
        assertEquals("人民广场店", text(shops.getChildAt(0), R.id.shop_name));

        // add one of the stores nearby
        mine.getView().findViewById(R.id.add_shops_bt).performClick();
        StoresAddFm nearby = top(StoresAddFm.class);
        RecyclerView stores = list(nearby, R.id.add_shops);
        waitFor("the stores nearby", () -> stores.getChildCount() >= 3);
        // Scrolling to the end makes the nearby list load its further pages until all fourteen
        // stores are there.
        stores.scrollBy(0, 100000);
        waitFor("all fourteen stores", () -> stores.getAdapter().getItemCount() == 14);
        stores.scrollToPosition(0);
        View lujiazui = rowOf(stores, "陆家嘴店");
        assertEquals(app().getString(R.string.collectioned), text(rowOf(stores, "人民广场店"), R.id.store_collection));
        assertEquals(app().getString(R.string.add_collection), text(lujiazui, R.id.store_collection));
        // Adding a favourite reloads the favourites list from page 1, so it holds ten items, not
        // twelve.
        lujiazui.findViewById(R.id.store_collection).performClick();
        waitFor("the list with it", () -> texts(shops).contains("陆家嘴店"));
        assertToast(R.string.collectioned);
        assertEquals(app().getString(R.string.collectioned), text(rowOf(stores, "陆家嘴店"), R.id.store_collection));
        assertEquals(10, shops.getAdapter().getItemCount());
        // twelve now: scrolled to the end they all show; pulled down, the list starts again from page 1
        nearby.getView().findViewById(R.id.common_back).performClick();
        advance(100);
        // Scrolling loads page 2, giving twelve; the pull drops back to page 1's ten.
        shops.scrollBy(0, 100000);
        waitFor("all twelve", () -> shops.getAdapter().getItemCount() == 12);
        shops.scrollToPosition(0);
        advance(100);
        pull(mine.getView().findViewById(R.id.super_rv));
        waitFor("page 1 again", () -> shops.getAdapter().getItemCount() == 10);

        // shop there
        rowOf(shops, "陆家嘴店").performClick();
        waitFor("the store there", () -> "3".equals(appParam("customer_u_near_store_id")));
        assertTrue(!mine.isAdded());
        assertEquals("31.2397", appParam("customer_u_location_lat"));
        assertEquals(1, main.tabHost.getCurrentTab());
        View shop = top(ShopFm.class).getView();
        assertEquals("陆家嘴店", text(shop, R.id.title_tv));
        waitFor("store 3's goods in the shop", () -> texts(shop).contains("￥12.80"));

        // edit mode: nothing selected, one selected, all selected
        tab(main, 3);
        main.findViewById(R.id.item_shop_container).performClick();
        MyCollectionShops edit = top(MyCollectionShops.class);
        RecyclerView rows = list(edit, R.id.super_rv);
        waitFor("both pages", () -> rows.getAdapter().getItemCount() == 12);
        edit.getView().findViewById(R.id.common_menu).performClick();
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.edit_menu_layout).getVisibility());
        // With nothing selected, delete only toasts; after one deletion the list reloads page 1
        // and leaves edit mode.
        edit.getView().findViewById(R.id.delete_shops).performClick();
        assertToast(R.string.no_selected);
        rowOf(rows, "陆家嘴店").performClick();
        edit.getView().findViewById(R.id.delete_shops).performClick();
        confirm();
        waitFor("the list without it", () -> !texts(rows).contains("陆家嘴店") && rows.getAdapter().getItemCount() == 10);
        assertEquals(app().getString(R.string.edit), text(edit.getView(), R.id.common_menu_tv));
        edit.getView().findViewById(R.id.common_menu).performClick();
        // Eleven favourites are left, page 1 holds ten, and select-all deletes those ten, so one
        // item remains when the list reloads.
        edit.getView().findViewById(R.id.all_select).performClick();
        edit.getView().findViewById(R.id.delete_shops).performClick();
        confirm();
        waitFor("the last favourite alone", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("分店14"), texts(rows).subList(0, 1));

        // the stores nearby left before their request fails: nothing more happens
        serverDown(() -> {
            slowNetwork(() -> {
                edit.getView().findViewById(R.id.add_shops_bt).performClick();
                top(StoresAddFm.class).getView().findViewById(R.id.common_back).performClick();
            });
            settle();
        });
        assertTrue(edit.isAdded());
    }

    /**
     * Unread dots on the Mine page and its tab, and the user and shop message lists, the shop list
     * in pages.
     */
    @Test
    public void unreadMessagesShowDotsAndTheListsArePaged() throws Exception {
        // an unpaid order past its deadline (the user's message) and thirteen shop messages
        serveData(data -> {
            // An unpaid order made 30 minutes ago gives the user a closed-order message; eleven
            // added notices plus those in the data file make thirteen shop messages.
            JSONObject unpaid = new JSONObject().fluentPut("store", "1").fluentPut("status", "1").fluentPut("minutesAgo", 30)
                    .fluentPut("items", new JSONObject().fluentPut("101", 1));
            data.getJSONArray("users").getJSONObject(0).getJSONArray("orders").add(unpaid);
            for (int i = 1; i <= 11; i++) {
                data.getJSONArray("messages").add(new JSONObject().fluentPut("title", "通知" + i)
                        .fluentPut("message", "第" + i + "条").fluentPut("date", "2024-07-" + (10 + i) + " 09:00:00"));
            }
        });
        MainActivity main = login(launch());
        tab(main, 3);
        // Two dots: one on the Mine page and one on tab 3's tab view; opening the messages hides
        // both.
        View unread = main.findViewById(R.id.unread), tabDot = main.tabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.pop_tv);
        waitFor("the unread dot", () -> unread.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tabDot.getVisibility());

        unread.performClick();
        MyMessageFm messages = top(MyMessageFm.class);
        assertEquals(View.GONE, unread.getVisibility());
        assertEquals(View.GONE, tabDot.getVisibility());
        // The two lists share one screen and only one shows at a time; the user list shows first.
        RecyclerView user = list(messages, R.id.user_recycler), system = list(messages, R.id.system_recycler);
        waitFor("the user's message", () -> texts(user).contains("订单已关闭"));
        assertEquals(View.GONE, messages.getView().findViewById(R.id.system_recycler).getVisibility());

        messages.getView().findViewById(R.id.system_message).performClick();
        waitFor("the newest shop messages", () -> texts(system).contains("通知11"));
        assertEquals(View.GONE, messages.getView().findViewById(R.id.user_recycler).getVisibility());
        // One scroll to the end loads the next page (thirteen items); a second one scrolls to the
        // list's last rows.
        system.scrollBy(0, 100000);
        waitFor("the next page", () -> system.getAdapter().getItemCount() == 13);
        system.scrollBy(0, 100000);
        advance(100);
        assertTrue(texts(system).contains("欢迎使用"));
    }

    // ---- helpers ----

    /** Logs the seeded user in on the login screen that the Mine tab opens; returns the main screen it starts. */
    private static MainActivity login(MainActivity main) {
        // The Mine tab starts LoginActivity; after logIn, the login starts a new MainActivity, and
        // the short looper run lets its tabs settle.
        tab(main, 3);
        LoginActivity login = follow(main, LoginActivity.class);
        logIn(login);
        MainActivity again = follow(login, MainActivity.class);
        advance(100);
        return again;
    }

    private static void tab(MainActivity main, int index) {
        // The looper run lets the tab switch and its fragment's start happen before the caller
        // goes on.
        main.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
        advance(100);
    }

    /** The newest live fragment of the class, once its view is there. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T top(Class<T> cls) {
        // Fragments are added by transactions run on the looper, so this waits until the stack
        // holds one of the class and its view is made.
        waitFor("the screen " + cls.getSimpleName(), () -> {
            Fragment f = AppFragmentManager.getAppManager().getStrackFragment(cls);
            return f != null && f.getView() != null;
        });
        return (T) AppFragmentManager.getAppManager().getStrackFragment(cls);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertToast(int id) {
        assertEquals(app().getString(id), ShadowToast.getTextOfLatestToast());
    }

    private static List<AddressModel> addresses(Fragment list) {
        // The address list and the address switch screen keep their lists under different ids;
        // either way the adapter's data list is read directly.
        SuperRecyclerView rv = list.getView().findViewById(list instanceof AddressFm ? R.id.super_rv : R.id.address_rv);
        return ((AddressAdapter) rv.getAdapter()).data;
    }

    private static RecyclerView list(Fragment screen, int id) {
        return ((SuperRecyclerView) screen.getView().findViewById(id)).getRecyclerView();
    }

    /** The list row showing the text. */
    private static View rowOf(RecyclerView rv, String text) {
        // A one-slot array lets the lambda store the row. Only the RecyclerView's laid-out
        // children are searched, so a row scrolled off screen is not found, and the tests scroll
        // back to the top before a lookup. When several rows match, the last one wins.
        View[] row = new View[1];
        waitFor("a row showing " + text, () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                row[0] = texts(rv.getChildAt(i)).contains(text) ? rv.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        return row[0];
    }
}
