/*
 * Exercises the screen that resends a TAC, by SMS or by voice call, for a number already saved.
 * Setup registers an empty server account for MOBILE and writes the language, device id, country,
 * dial code and number, so each test changes only what it checks. A success finishes the activity.
 * A refusal shows its message in an alert dialog and leaves the activity open; alertMessage reads
 * that message back for polling.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class UserRequestTacActivityTest extends AppTestBase {
    ApiServer.Account account;

    @Before
    public void numberEntered() {
        // A fresh Account has no tac, so by default no TAC is pending for the number.
        account = new ApiServer.Account();
        server.accounts.put(MOBILE, account);
        memory.saveString("languageCodeLocal", "en");
        memory.saveString("android_id", "device-1");
        memory.saveString("country_code", "MY");
        memory.saveString("country_dial_code", "60");
        memory.saveString("mobile_no", MOBILE);
    }

    private UserRequestTacActivity open() {
        return Robolectric.buildActivity(UserRequestTacActivity.class).setup().get();
    }

    /**
     * Returns the message of the latest alert dialog, or null when none has been shown yet, so it
     * can be polled inside waitFor before the dialog appears.
     */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void smsSendsANewTac() throws Exception {
        UserRequestTacActivity activity = open();
        activity.findViewById(R.id.btn_bysms).performClick();
        waitFor(activity::isFinishing);
        // The code itself comes from the server, so only its length of six characters is checked.
        assertEquals(6, account.tac.length());
    }

    @Test
    public void smsWithTacPendingSaysItWasSent() throws Exception {
        account.tac = "123456";
        // A tacTime of now makes the existing TAC still pending, so the SMS path must keep
        // "123456" and show the already-sent toast instead of issuing a new code.
        account.tacTime = System.currentTimeMillis() / 1000;
        UserRequestTacActivity activity = open();
        activity.findViewById(R.id.btn_bysms).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.text_phone_sms_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("123456", account.tac);
    }

    @Test
    public void smsForANumberThatIsNotDigitsShowsInvalid() throws Exception {
        // The trailing letter makes the saved number fail the digits check; the invalid-number
        // message must appear in an alert and the activity must stay open.
        memory.saveString("mobile_no", "6012345678x");
        UserRequestTacActivity activity = open();
        activity.findViewById(R.id.btn_bysms).performClick();
        waitFor(() -> activity.getString(R.string.text_phone_invalid).equals(alertMessage()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void voiceCallRepeatsThePendingTac() throws Exception {
        account.tac = "123456";
        account.tacTime = System.currentTimeMillis() / 1000;
        UserRequestTacActivity activity = open();
        activity.findViewById(R.id.btn_byvoicecall).performClick();
        waitFor(activity::isFinishing);
        // The voice path is confirmed only by the call name the server recorded.
        assertTrue(server.calls.contains("nexmo-voice-tac"));
    }

    @Test
    public void voiceCallWithoutTacShowsTheServersError() throws Exception {
        UserRequestTacActivity activity = open();
        activity.findViewById(R.id.btn_byvoicecall).performClick();
        // With no pending TAC the server's error text must be shown verbatim in the alert.
        waitFor(() -> "No TAC requested".equals(alertMessage()));
        assertFalse(activity.isFinishing());
    }
}
