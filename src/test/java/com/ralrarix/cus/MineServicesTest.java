/*
 * Drives the Mine tab's service screens end to end under Robolectric, against the AppTestBase test
 * server: feedback, help, settings with the about page and version check, logout, sharing, the
 * WeChat entry screen and the chat entries. Every test starts from loggedIn, which reaches the
 * login screen through the Mine tab and logs the seeded user in. Screens inside MainActivity are
 * fragments, so open taps an entry, runs the clock and takes the newest fragment, and back closes
 * one through its back view. Screens started as activities are checked through the intents the
 * shadow records.
 */
package com.ralrarix.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.meiqia.meiqiasdk.activity.MQMessageFormActivity;
import com.melvetix.view.HWebView;
import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.activity.SplashActivity;
import com.ralrarix.cus.fragment.AboutMeFm;
import com.ralrarix.cus.fragment.FeedBackFm;
import com.ralrarix.cus.fragment.HelpFm;
import com.ralrarix.cus.fragment.MineFm;
import com.ralrarix.cus.fragment.MyOrderDetailFm;
import com.ralrarix.cus.fragment.SetFm;
import com.ralrarix.cus.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import java.util.List;
import java.util.Map;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

/** Mine's services: feedback, help, about, settings, share, the WeChat entry and the chat entries. */
public class MineServicesTest extends AppTestBase {

    /**
     * Checks the two empty-field refusals in order, title before content, and that neither reaches
     * the server; only a complete form is filed, and it is filed under the seeded user.
     */
    @Test
    public void feedbackNeedsTitleAndContentAndIsFiledUnderTheUser() {
        MainActivity main = loggedIn();
        FeedBackFm feedback = open(main, mine(main), R.id.item_feedback_container, FeedBackFm.class);
        EditText title = feedback.getView().findViewById(R.id.feed_title);
        EditText content = feedback.getView().findViewById(R.id.feed_content);
        View submit = feedback.getView().findViewById(R.id.feed_submit);
        // Content is filled and the title is empty, so the title check must fire first.
        content.setText("The bananas came late");
        submit.performClick();
        assertEquals(app().getString(R.string.title_donot_null), ShadowToast.getTextOfLatestToast());
        title.setText("Delivery");
        // The title is now set and the content cleared, so only the content check can refuse.
        content.setText("");
        submit.performClick();
        assertEquals(app().getString(R.string.content_donot_null), ShadowToast.getTextOfLatestToast());
        // Both refusals are decided locally, so the server's feedback list must still be empty.
        assertTrue(server.feedbacks().isEmpty());

        content.setText("The bananas came late");
        submit.performClick();
        // The screen closes itself once the upload succeeds, so its removal marks the end of the
        // request.
        waitFor("the feedback screen to close", () -> !feedback.isAdded());
        List<Map<String, String>> got = server.feedbacks();
        assertEquals(1, got.size());
        // "10001" is the id of the user that loggedIn logged in, sent as field u.
        assertEquals("10001", got.get(0).get("u"));
        assertEquals("Delivery", got.get(0).get("title"));
        assertEquals("The bananas came late", got.get(0).get("content"));
    }

    @Test
    public void helpDialsTheServiceAboutLoadsItsPageSettingsCheckVersionAndLogOut() throws Exception {
        MainActivity main = loggedIn();
        HelpFm help = open(main, mine(main), R.id.item_help_container, HelpFm.class);
        assertEquals(app().getString(R.string.phone_service, "10000000000"),
                ((TextView) help.getView().findViewById(R.id.service_photo_num)).getText().toString());
        // Tapping the number's row must hand the same number to the dialer as a tel: URI rather
        // than calling it directly.
        help.getView().findViewById(R.id.service_photo_num_layout).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
        back(main, help);

        SetFm set = open(main, mine(main), R.id.set, SetFm.class);
        assertEquals("1", ((TextView) set.getView().findViewById(R.id.version_tv)).getText().toString());
        AboutMeFm about = open(main, set, R.id.about_me, AboutMeFm.class);
        HWebView page = about.getView().findViewById(R.id.about_hweb);
        // HWebView is shadowed like a WebView, so the last URL it was asked to load must be the
        // about page's constant.
        assertEquals(AboutMeFm.ABOUT_URL, shadowOf(page).getLastLoadedUrl());
        back(main, about);

        View check = set.getView().findViewById(R.id.check_version);
        check.performClick();
        waitFor("the version check", () -> app().getString(R.string.version_not_new).equals(ShadowToast.getTextOfLatestToast()));
        // No server: a network error is not "the latest version".
        serverDown(() -> {
            // Counting toasts first lets the wait tell a new toast from the version_not_new one
            // that is still the latest.
            int toasts = ShadowToast.shownToastCount();
            check.performClick();
            waitFor("the failed version check", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals(app().getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        });

        // Logout clears the stored user id to an empty string, starts the login screen and
        // finishes the main screen.
        set.getView().findViewById(R.id.exit_or_change).performClick();
        assertEquals("", appParam("customer_u_id"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareHandsTextAndLinkToTheChooserAndWeChatOpensTheApp() {
        MainActivity main = loggedIn();
        mine(main).getView().findViewById(R.id.item_share_container).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, and the actual send intent rides in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app().getString(R.string.share_text) + "\nhttp://app.example/download",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // WeChat calls the handler screen's methods with its messages.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // An empty message from WeChat just opens the app at its splash screen.
        entry.onGetMessageFromWXReq(new WXMediaMessage());
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        WXMediaMessage message = new WXMediaMessage();
        WXAppExtendObject extend = new WXAppExtendObject();
        // An app-extend message carries extInfo, which the entry screen shows as a toast.
        extend.extInfo = "store=1";
        message.mediaObject = extend;
        entry.onShowMessageFromWXReq(message);
        assertEquals("store=1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatEntriesOpenTheChatScreen() {
        MainActivity main = loggedIn();
        MineFm mine = mine(main);
        mine.getView().findViewById(R.id.item_service_line_container).performClick();
        follow(main, MQMessageFormActivity.class);

        FeedBackFm feedback = open(main, mine, R.id.item_feedback_container, FeedBackFm.class);
        feedback.getView().findViewById(R.id.common_menu).performClick();
        follow(main, MQMessageFormActivity.class);
        back(main, feedback);

        HelpFm help = open(main, mine, R.id.item_help_container, HelpFm.class);
        // the chat asks for storage first; once the user allows it, the chat opens
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(help.getView(), app().getString(R.string.chat_online)).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand with the captured request code, since no user answers
        // the dialog; the chat opens only after this grant.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        follow(main, MQMessageFormActivity.class);
        button(help.getView(), app().getString(R.string.leave_message)).performClick();
        follow(main, MQMessageFormActivity.class);
        back(main, help);

        mine.getView().findViewById(R.id.show_my_order).performClick();
        // The order list loads over the network, so the wait covers its first row before the
        // detail, whose menu opens the chat.
        waitFor("an order row", () -> main.findViewById(R.id.item_for_detail) != null);
        main.findViewById(R.id.item_for_detail).performClick();
        advance(100);
        MyOrderDetailFm detail = top(main, MyOrderDetailFm.class);
        detail.getView().findViewById(R.id.common_menu_tv).performClick();
        follow(main, MQMessageFormActivity.class);
    }

    /** Launches the app and logs the seeded user in through the login screen, then shows Mine. */
    private static MainActivity loggedIn() {
        MainActivity main = launch();
        // Tab 3 is Mine; tapping it while logged out sends the user to the login screen instead of
        // showing Mine.
        View mineTab = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3);
        mineTab.performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        logIn(login);
        // After login the tab is tapped again so that Mine is actually shown before its views are
        // read.
        mineTab.performClick();
        advance(100);
        return main;
    }

    private static MineFm mine(MainActivity main) {
        // Mine is a fixed fragment in the main layout, found by its container id rather than on
        // the back stack.
        return (MineFm) main.getSupportFragmentManager().findFragmentById(R.id.mine_fm);
    }

    /** Clicks the view of the given screen and returns the screen it opened. */
    private static <T extends Fragment> T open(MainActivity main, Fragment from, int id, Class<T> opened) {
        from.getView().findViewById(id).performClick();
        // Fragment transactions run on the main looper, so the clock is advanced before the new
        // screen can be found.
        advance(100);
        return top(main, opened);
    }

    private static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The newest screen is the last fragment in the manager's list; the assertion message
        // names it if a different type is on top.
        Fragment last = shown.get(shown.size() - 1);
        assertTrue("on top: " + last, type.isInstance(last));
        return type.cast(last);
    }

    private static void back(MainActivity main, Fragment screen) {
        screen.getView().findViewById(R.id.common_back).performClick();
        advance(100);
        // The back view must remove the screen, not merely hide it.
        assertFalse(screen.isAdded());
    }

    private static Button button(View root, String text) {
        // Only touchable views are searched, and contentEquals compares the button's CharSequence
        // text with the string; the first match wins.
        for (View v : root.getTouchables()) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
