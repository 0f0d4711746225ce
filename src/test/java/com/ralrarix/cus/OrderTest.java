/*
 * Tests ordering under Robolectric against the AppTestBase test server: adding from Home, checkout
 * through the cart and preview, WeChat and Alipay payment, paying an unpaid order again, the order
 * list's tabs, paging, cancel and countdown, and order detail with delete. Most tests begin with
 * logIn, which starts at a standalone login screen and follows it to the main screen. seedUnpaid
 * must run before that, so the server already holds the extra orders when the app first asks.
 * Views are found with all, which walks only visible subtrees, and order pages are reached through
 * orders, which returns a pager page once it lists rows.
 */
package com.ralrarix.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.melvetix.AppFragmentManager;
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.activity.MyOrderDetailActivity;
import com.ralrarix.cus.activity.OrderPreActivity;
import com.ralrarix.cus.fragment.AddressFm;
import com.ralrarix.cus.fragment.MyOrderDetailFm;
import com.ralrarix.cus.fragment.MyOrderFm;
import com.ralrarix.cus.fragment.MyOrderItem;
import com.ralrarix.cus.model.AddressModel;
import com.ralrarix.cus.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Place and pay an order, pay an unpaid order again, the order list, order detail and delete. */
public class OrderTest extends AppTestBase {

    /**
     * Two apples and a banana give a preview of two product lines at ￥33.80; since three bananas
     * cost ￥26.40 in another test, a banana is ￥8.80, which leaves ￥25.00 for the two apples.
     */
    @Test
    public void placeOrderThenPayWithWeChatAndAlipay() {
        MainActivity main = logIn();
        waitFor("Home's products", () -> !all(main.findViewById(R.id.tab1), R.id.add_iv).isEmpty());
        addFromHome(main, "红富士苹果");
        addFromHome(main, "红富士苹果");
        addFromHome(main, "海南香蕉");
        // The only text in the tab bar is the cart badge, counting units: 2 + 1 = 3.
        assertEquals("[3]", texts(main.tabHost.getTabWidget()).toString());
        OrderPreActivity pre = checkout(main, "请放门口");
        List<String> shown = texts(pre.getWindow().getDecorView());
        assertEquals(2, ((RecyclerView) pre.findViewById(R.id.product_rv)).getAdapter().getItemCount());
        assertTrue(shown.toString(), shown.containsAll(List.of("红富士苹果", "x2", "海南香蕉", "x1", "WeChat Pay", "Alipay", "UnionPay")));
        assertEquals("￥33.80", ((TextView) pre.findViewById(R.id.product_total_tv)).getText().toString());
        assertEquals("￥33.80", ((TextView) pre.findViewById(R.id.total_cost_tv)).getText().toString());
        // WeChat Pay is preselected on the preview.
        assertTrue(((RadioButton) pre.findViewById(R.id.wx_pay_rb)).isChecked());

        pre.findViewById(R.id.confirm_pay_bt).performClick();
        waitFor("WeChat's answer", () -> shadowOf(pre).peekNextStartedActivity() != null);
        // Paying with WeChat empties the cart and its badge before any result comes back, and the
        // preview starts the WeChat pay result screen.
        assertEquals(0, CartUtil.getCardCacheCount());
        assertTrue("badge gone", texts(main.tabHost.getTabWidget()).isEmpty());
        follow(pre, WXPayEntryActivity.class);
        advance(100);
        // Once the payment result is back, the preview closes and the main screen opens the new
        // order's detail, which carries the remark and the seeded address.
        assertTrue(pre.isFinishing());
        MyOrderDetailActivity detail = follow(main, MyOrderDetailActivity.class);
        TextView number = detail.findViewById(R.id.order_number);
        waitFor("the order's detail", () -> number.length() > 0);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(
                List.of("请放门口", "张三", "南京东路100号", "红富士苹果", "海南香蕉", "￥33.80")));

        addFromHome(main, "海南香蕉");
        // An empty remark is allowed; checkout picks an address only while the cart still asks for
        // one.
        OrderPreActivity pre2 = checkout(main, "");
        // Tapping the Alipay row moves the choice away from WeChat.
        pre2.findViewById(R.id.ali_pay_container).performClick();
        assertFalse(((RadioButton) pre2.findViewById(R.id.wx_pay_rb)).isChecked());
        pre2.findViewById(R.id.confirm_pay_bt).performClick();
        waitFor("Alipay's answer", pre2::isFinishing);
        // A failed Alipay payment shows pay_fail and still closes the preview.
        assertEquals(pre2.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payUnpaidOrderAgain() throws Exception {
        // One unpaid order of three bananas, placed just now, is added to the seeded user's
        // orders.
        seedUnpaid(1, 0);
        MainActivity main = logIn();
        View page = orders(main, R.id.item_payment_container);
        // On an unpaid row, function1 pays it again; the preview gets the existing order id and
        // its address instead of creating a new order.
        all(page, R.id.function1).get(0).performClick();
        OrderPreActivity pre = waitForPreview(main);
        assertEquals("5003", pre.getIntent().getStringExtra("OrderId"));
        assertEquals("1", ((AddressModel) pre.getIntent().getParcelableExtra("AddressModel")).getId());
        assertEquals(1, ((RecyclerView) pre.findViewById(R.id.product_rv)).getAdapter().getItemCount());
        assertTrue(texts(pre.getWindow().getDecorView()).containsAll(List.of("海南香蕉", "x3", "￥26.40")));

        pre.findViewById(R.id.confirm_pay_bt).performClick();
        waitFor("WeChat's answer", () -> shadowOf(pre).peekNextStartedActivity() != null);
        follow(pre, WXPayEntryActivity.class);
        advance(100);
        // its delete, tapped before its detail has come: refused while the order is open, with one loading
        MyOrderDetailActivity[] shown = new MyOrderDetailActivity[1];
        // With the network slowed, delete is tapped and confirmed before the detail has loaded;
        // the order is still open, so it is refused, and the loading shown for that request must
        // still be dismissed.
        slowNetwork(() -> {
            shown[0] = follow(main, MyOrderDetailActivity.class);
            shown[0].findViewById(R.id.delete_order).performClick();
            confirm();
        });
        MyOrderDetailActivity detail = shown[0];
        assertEquals("5003", detail.getIntent().getStringExtra("ORDER_ID"));
        waitFor("the refusal", () -> "订单进行中，无法删除".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse("no loading left", loadingShown());
        assertFalse(detail.isFinishing());
        // done once it has closed unpaid
        server.advanceClock(16 * 60);
        detail.findViewById(R.id.delete_order).performClick();
        confirm();
        waitFor("the delete", detail::isFinishing);
        assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        View all = orders(main, R.id.show_my_order);
        // The full list falls back to the two orders the server starts with.
        waitFor("the orders without it", () -> rows(all) == 2);
    }

    @Test
    public void orderTabsPagingCancelAndCountdown() throws Exception {
        // Orders are placed 2 to 12 minutes ago, so the oldest one expires first.
        seedUnpaid(11, 2);  // the oldest has 3 minutes left to pay
        MainActivity main = logIn();
        // followed is read right after logIn, which ends by following the main screen, and is kept
        // for the recreate at the end.
        ActivityController<? extends Activity> host = followed;
        int[] entries = {R.id.show_my_order, R.id.item_payment_container, R.id.item_receivables_container,
                R.id.item_evaluate_container};
        // All: 13 = the 11 seeded unpaid orders plus the two starting orders, one on its way and
        // one finished; paging past 10 must load the rest.
        int[] counts = {13, 11, 1, 1};  // more than a page (10) is listed as the list nears its end
        String[] status = {"待支付", "待支付", "配送中", "已完成"};
        View page = null;
        // The tabs are visited as 0, 2, 3 and then 1, the unpaid tab, which stays open for the
        // rest of the test.
        for (int tab : new int[]{0, 2, 3, 1}) {
            page = orders(main, entries[tab]);
            View shown = screen(MyOrderFm.class);
            assertEquals(tab, ((ViewPager) shown.findViewById(R.id.pager)).getCurrentItem());
            View listed = page;
            int count = counts[tab];
            waitFor("tab " + tab + " with " + count + " orders", () -> rows(listed) == count);
            assertEquals(status[tab], texts(page).get(1));
            if (tab != 1) {
                shown.findViewById(R.id.common_back).performClick();
                advance(100);
                // the order screen's pages go with it
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    assertFalse("a page left after its screen", f instanceof MyOrderItem);
                }
            }
        }
        View unpaid = page;
        // Each unpaid row shows a mm:ss countdown as its fifth text.
        assertTrue(texts(page).get(4).matches("Pay within \\d\\d:\\d\\d"));
        // function2 cancels the first unpaid order, leaving 10 of the 11.
        all(page, R.id.function2).get(0).performClick();
        waitFor("the list after the cancel", () -> rows(unpaid) == 10);

        SuperRecyclerView list = page.findViewById(R.id.super_rv);
        list.getRecyclerView().scrollToPosition(9);
        advance(100);
        List<String> bottom = texts(page);
        String left = bottom.get(bottom.size() - 3);  // the oldest order's countdown, "Pay within 02:41"
        assertTrue(left, left.matches("Pay within 0[0-3]:\\d\\d"));
        // "Pay within " is 11 characters, so the minutes sit at 11..12 and the seconds from 14 on:
        // "02:41" gives 2 * 60 + 41 = 161.
        int seconds = Integer.parseInt(left.substring(11, 13)) * 60 + Integer.parseInt(left.substring(14));
        // back up, pulled and down again: its row is bound anew, and still counts down once
        list.getRecyclerView().scrollToPosition(0);
        advance(100);
        // Pulling reloads the list, so the oldest row is bound again with a new countdown.
        pull(list);
        settle();
        list.getRecyclerView().scrollToPosition(9);
        advance(100);
        int reloads = sent("OrderList");
        // Both clocks move past the remaining seconds: the server's so it treats the order as
        // expired, and the app's so the row's countdown fires.
        server.advanceClock(seconds + 2);
        advance(seconds * 1000L + 1000);
        waitFor("the list after the countdown", () -> rows(unpaid) == 9);
        settle();
        // Exactly one reload: a row bound twice must not leave two countdowns for the same order.
        assertEquals("one reload for the one order that ran out", reloads + 1, sent("OrderList"));

        // once the list is left, its countdowns stop: no reload when the other orders run out
        screen(MyOrderFm.class).findViewById(R.id.common_back).performClick();
        advance(100);
        int leaving = sent("OrderList");
        // Fifteen minutes would run out every remaining unpaid order; with the screen gone, no
        // request may follow.
        advance(15 * 60 * 1000L);
        assertEquals(leaving, sent("OrderList"));

        // turned on "To receive", the screen comes back with each page on its own tab
        orders(main, R.id.item_receivables_container);
        // recreate rebuilds the main screen as a configuration change would, with the order screen
        // open on tab 2.
        host.recreate();
        advance(500);
        Fragment turned = null;
        // The last MyOrderFm in the new manager is the restored order screen.
        for (Fragment f : ((MainActivity) host.get()).getSupportFragmentManager().getFragments()) {
            turned = f instanceof MyOrderFm ? f : turned;
        }
        ViewPager pager = turned.getView().findViewById(R.id.pager);
        pager.setCurrentItem(2);
        advance(500);
        // instantiateItem returns the page fragment for position 2; after the recreate it must
        // list only that tab's single order.
        View receiving = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        settle();
        assertEquals("the one order on its way", 1, rows(receiving));
    }

    @Test
    public void orderDetailThenDelete() {
        MainActivity main = logIn();
        View page = orders(main, R.id.show_my_order);
        // Without seeded orders, the server starts with two orders, one of them finished.
        assertEquals(2, rows(page));
        View done = null;
        for (View row : all(page, R.id.item_for_detail)) {
            if (texts(row).contains("已完成")) {
                done = row;
            }
        }
        done.performClick();
        View detail = screen(MyOrderDetailFm.class);
        TextView number = detail.findViewById(R.id.order_number);
        waitFor("the order's detail", () -> number.length() > 0);
        // The order number has 18 digits, and the time starts with a yyyy-MM-dd date.
        assertTrue(number.getText().toString().matches("\\d{18}"));
        assertTrue(((TextView) detail.findViewById(R.id.order_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
        assertTrue(texts(detail).containsAll(List.of("张三", "13800138000", "南京东路100号", "红富士苹果", "纯牛奶", "￥67.00")));

        detail.findViewById(R.id.delete_order).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Delete asks in a dialog first, and the list is untouched until it is confirmed.
        assertTrue("asks first", ask.isShowing() && rows(page) == 2);
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the delete", () -> main.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        // After the delete the detail view is gone from the window, and the list reloads without
        // the finished order.
        assertFalse("detail closed", detail.isAttachedToWindow());
        waitFor("the list without it", () -> rows(page) == 1);
        assertFalse(texts(page).contains("已完成"));
    }

    // ---- helpers ----

    /** Logs the seeded user in on the login screen shown with no main screen (as after a logout); returns the main screen. */
    private static MainActivity logIn() {
        // setup runs the login screen through its full start with no main screen behind it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login);
        MainActivity main = follow(login, MainActivity.class);
        // The wait lasts until the login has stored a nearest store id.
        waitFor("the nearest store", () -> !appParam("customer_u_near_store_id").isEmpty());
        return main;
    }

    /** Server data with n more unpaid orders of the seeded user (3 bananas each), placed minutesAgo, minutesAgo + 1, ... */
    private static void seedUnpaid(int n, int minutesAgo) throws Exception {
        serveData(data -> {
            for (int i = 0; i < n; i++) {
                // Each order is appended to the first user's orders with store '1', item '104'
                // times 3 and status '1'; minutesAgo grows by one per order.
                data.getJSONArray("users").getJSONObject(0).getJSONArray("orders").add(
                        JSON.parseObject("{store:'1',items:{'104':3},status:'1',minutesAgo:" + (minutesAgo + i) + "}"));
            }
        });
    }

    /** The visible views with this id under root. */
    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with all its children, so hidden rows and
        // their ids are never returned.
        if (root.getVisibility() == View.VISIBLE) {
            if (root.getId() == id) {
                out.add(root);
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(all(((ViewGroup) root).getChildAt(i), id));
                }
            }
        }
        return out;
    }

    /** The view of the newest screen (fragment) of this class, once shown. */
    private static View screen(Class<?> type) {
        // The clock runs first so that a pending fragment transaction has committed before the
        // lookup.
        advance(100);
        return AppFragmentManager.getAppManager().getStrackFragment(type).getView();
    }

    /** Taps the + of the Home row showing this product. */
    private static void addFromHome(MainActivity main, String name) {
        // Tab 0 is Home; rows are matched by product name, and the first match is tapped.
        main.tabHost.getTabWidget().getChildTabViewAt(0).performClick();
        for (View row : all(main.findViewById(R.id.tab1), R.id.item_container)) {
            if (name.equals(((TextView) row.findViewById(R.id.product_name_tv)).getText().toString())) {
                row.findViewById(R.id.add_iv).performClick();
                return;
            }
        }
        // Reached only when no visible Home row shows the name.
        throw new AssertionError(name + " not on Home");
    }

    /** Cart tab, the user's address (chosen from the address list the first time), a remark, checkout. */
    private static OrderPreActivity checkout(MainActivity main, String remark) {
        // Tab 2 shows the cart, laid out under the tab4 id.
        main.tabHost.getTabWidget().getChildTabViewAt(2).performClick();
        View cart = main.findViewById(R.id.tab4);
        // The confirm button becomes clickable once the cart has loaded.
        waitFor("the cart", () -> cart.findViewById(R.id.selector_ok_bt).isClickable());
        // The address row is visible only while the cart asks for an address; then the first entry
        // of the address list is chosen.
        if (cart.findViewById(R.id.selector_address_container).getVisibility() == View.VISIBLE) {
            cart.findViewById(R.id.selector_address_container).performClick();
            View list = screen(AddressFm.class);
            waitFor("the addresses", () -> !all(list, R.id.item_container).isEmpty());
            all(list, R.id.item_container).get(0).performClick();
        }
        ((EditText) cart.findViewById(R.id.remark_et)).setText(remark);
        cart.findViewById(R.id.selector_ok_bt).performClick();
        return follow(main, OrderPreActivity.class);
    }

    private static OrderPreActivity waitForPreview(MainActivity main) {
        // The preview is started from the main screen only after the order data arrives, so the
        // wait watches the started-activity queue.
        waitFor("the preview", () -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, OrderPreActivity.class);
    }

    /** Mine's entry to the order list: the page shown, once its orders are listed. */
    private static View orders(MainActivity main, int entry) {
        // Tab 3 is Mine, whose entries open the order screen on different pager tabs.
        main.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
        main.findViewById(entry).performClick();
        ViewPager pager = screen(MyOrderFm.class).findViewById(R.id.pager);
        advance(500);
        // instantiateItem gives the fragment already at the current position, whose view holds
        // that tab's list.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        waitFor("the orders", () -> rows(page) > 0);
        advance(500);
        return page;
    }

    /** Orders listed on a page (those below the screen included). */
    private static int rows(View page) {
        // The adapter count covers every loaded order, not only the rows on screen.
        return ((SuperRecyclerView) page.findViewById(R.id.super_rv)).getAdapter().getItemCount();
    }
}
