/*
 * Drives the login flow on the launched app: tapping the Mine tab without a login keeps the first
 * tab and starts LoginActivity. The test checks the form's local checks, the code button's
 * countdown, a wrong code refused by the server and then the right one. After the login it opens
 * the tabs again without a second login and logs out from Settings.
 */
package com.ralrarix.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.ralrarix.cus.activity.LoginActivity;
import com.ralrarix.cus.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and SMS code through the Mine tab's gate, log out from Settings. */
public class LoginTest extends AppTestBase {

    @Test
    public void logInWithCodeThenLogOut() {
        MainActivity main = launch();
        // Tab index 3 is the one that needs a login.
        main.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
        assertEquals("Mine needs a login first", 0, main.tabHost.getCurrentTab());
        LoginActivity login = follow(main, LoginActivity.class);
        EditText phone = login.findViewById(R.id.phone_et), code = login.findViewById(R.id.verf_et);
        Button getCode = login.findViewById(R.id.verf_bt);

        // Each press with a field missing or malformed shows its own toast before any request goes
        // out; "1380013800" has ten digits, so it fails the format check.
        getCode.performClick();
        assertEquals(login.getString(R.string.mobile_no), ShadowToast.getTextOfLatestToast());
        phone.setText("1380013800");
        login.findViewById(R.id.confirm_bt).performClick();
        assertEquals(login.getString(R.string.mobile_regex), ShadowToast.getTextOfLatestToast());
        phone.setText(MOBILE);
        login.findViewById(R.id.confirm_bt).performClick();
        assertEquals(login.getString(R.string.verf_null), ShadowToast.getTextOfLatestToast());

        getCode.performClick();
        waitFor("the SMS code", () -> server.lastCode(MOBILE) != null);
        // waitFor advanced the looper in 20 ms steps, so the countdown may already have passed 60;
        // any of 60 to 50 counts.
        assertTrue("counting down from 60", getCode.getText().toString().matches("60|5\\d"));
        assertFalse(getCode.isClickable());
        String sent = server.lastCode(MOBILE);
        // Bumps only the last digit, modulo 10, so the code is wrong but still well formed: a sent
        // "482139" becomes "482130".
        code.setText(sent.substring(0, 5) + (char) ('0' + (sent.charAt(5) - '0' + 1) % 10));
        login.findViewById(R.id.confirm_bt).performClick();
        waitFor("the server's refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(appParam("customer_u_id").isEmpty());
        // Runs the whole 60-second countdown, after which the button is back to its first label
        // and clickable.
        advance(60000);
        assertEquals(login.getString(R.string.get_verf), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        code.setText(sent);
        login.findViewById(R.id.confirm_bt).performClick();
        waitFor("the login", () -> !appParam("customer_u_id").isEmpty());
        assertEquals("10001", appParam("customer_u_id"));
        assertTrue(login.isFinishing());
        MainActivity home = follow(login, MainActivity.class);
        home.tabHost.getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(2, home.tabHost.getCurrentTab());
        home.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
        assertEquals(3, home.tabHost.getCurrentTab());
        // A Mine tap after the login must not start LoginActivity again.
        assertNull("no login asked again", shadowOf(home).getNextStartedActivity());
        assertTrue(texts(home.findViewById(R.id.tab5)).contains(MOBILE));

        // The Settings page opens after a short looper run; its exit button clears customer_u_id
        // and starts LoginActivity.
        home.findViewById(R.id.set).performClick();
        advance(100);
        home.findViewById(R.id.exit_or_change).performClick();
        assertTrue(appParam("customer_u_id").isEmpty());
        follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
