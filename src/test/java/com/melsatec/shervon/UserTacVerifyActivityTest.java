/*
 * Tests the screen where the user types the TAC. Setup gives the server account a TAC "123456"
 * issued now and saves the same time as loginTimeStamp, from which the countdown runs. The right
 * code must save the server's token, clear the timestamp, record the language on the account and
 * open HomeActivity. A wrong code must clear the field with a toast, an expired countdown must
 * reveal the resend links, and cancel must clear the number and return to login.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class UserTacVerifyActivityTest extends AppTestBase {
    ApiServer.Account account;

    @Before
    public void tacSent() {
        // Whole seconds since the epoch, the unit used for both tacTime and loginTimeStamp.
        long now = System.currentTimeMillis() / 1000;
        account = new ApiServer.Account();
        account.tac = "123456";
        account.tacTime = now;
        server.accounts.put(MOBILE, account);
        memory.saveString("languageCodeLocal", "en");
        memory.saveString("languageCodeApi", "en");
        memory.saveString("android_id", "device-1");
        memory.saveString("mobile_no", MOBILE);
        memory.saveString("loginTimeStamp", "" + now);
    }

    private UserTacVerifyActivity open() {
        return Robolectric.buildActivity(UserTacVerifyActivity.class).setup().get();
    }

    @Test
    public void rightTacSavesTokenAndOpensHome() throws Exception {
        UserTacVerifyActivity activity = open();
        // The countdown starts near five minutes, so both "04:ss" and "05:ss" are accepted
        // depending on how long setup took.
        assertTrue(((TextView) activity.findViewById(R.id.tv_remainingtime)).getText().toString().matches("Time remaining 0[45]:\\d\\d"));
        // Setting the text alone must trigger verification; no button is pressed, so the field has
        // to act on a complete six-character code.
        activity.et_passcode.setText("123456");
        waitFor(activity::isFinishing);
        assertEquals(server.accounts.get(MOBILE).token, memory.loadString("user_token"));
        assertEquals("", memory.loadString("loginTimeStamp"));
        assertEquals("en", account.language);
        assertEquals(HomeActivity.class.getName(), lastStartedClass(activity));
    }

    @Test
    public void wrongTacIsClearedWithToast() throws Exception {
        UserTacVerifyActivity activity = open();
        activity.et_passcode.setText("654321");
        waitFor(() -> activity.getString(R.string.text_passcode_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", activity.et_passcode.getText().toString());
        assertEquals("", memory.loadString("user_token"));
    }

    @Test
    public void expiredCountdownShowsResendLinks() {
        // 301 seconds ago is one second past a five-minute window, so the countdown must be hidden
        // and the resend links shown.
        memory.saveString("loginTimeStamp", "" + (System.currentTimeMillis() / 1000 - 301));
        UserTacVerifyActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_resendtac).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_remainingtime).getVisibility());
        activity.findViewById(R.id.tv_resendtac3).performClick();
        assertEquals(UserRequestTacActivity.class.getName(), lastStartedClass(activity));
    }

    @Test
    public void cancelLogsOut() {
        UserTacVerifyActivity activity = open();
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", memory.loadString("mobile_no"));
        assertEquals(UserLoginActivity.class.getName(), lastStartedClass(activity));
    }
}
