/*
 * Drives the login screen through its phone field, terms checkbox and okay button. Each test
 * starts in English with the SIM country set to "my", so the screen must preselect "MY". A valid
 * number with the terms ticked must open the TAC verification screen and save the number, dial
 * code and login timestamp. An invalid number, unticked terms or no network must stop with a toast
 * and send nothing.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

public class UserLoginActivityTest extends AppTestBase {
    UserLoginActivity activity;

    @Before
    public void openWithDetectedCountry() {
        memory.saveString("languageCodeLocal", "en");
        // The SIM country is the only country hint given, so the assertion below fails setup
        // unless the lower-case ISO code is shown upper-cased.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("my");
        activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals("MY", ((TextView) activity.findViewById(R.id.tv_country)).getText().toString());
    }

    /**
     * Sets the text straight on the activity's et_phone field, ticks or clears the terms box and
     * clicks okay; it does not wait, so tests that need a server round trip follow it with
     * waitFor.
     */
    private void submit(String phone, boolean tnc) {
        activity.et_phone.setText(phone);
        ((CheckBox) activity.findViewById(R.id.cb_tnc)).setChecked(tnc);
        activity.findViewById(R.id.btn_okay).performClick();
    }

    @Test
    public void signInSendsTacAndOpensVerification() throws Exception {
        // The spaces and dash must be stripped so the saved number equals MOBILE, and the dial
        // code saved for MY must be "60".
        submit("12-345 6789", true);
        waitFor(activity::isFinishing);
        assertEquals(UserTacVerifyActivity.class.getName(), lastStartedClass(activity));
        assertEquals(MOBILE, memory.loadString("mobile_no"));
        assertEquals("60", memory.loadString("country_dial_code"));
        assertFalse(memory.loadString("loginTimeStamp").isEmpty());
        assertNotNull(server.accounts.get(MOBILE).tac);
    }

    @Test
    public void tacAlreadySentKeepsItsTimeAndOpensVerification() throws Exception {
        ApiServer.Account account = new ApiServer.Account();
        account.tac = "123456";
        // A TAC issued sixty seconds ago is still pending, so no new one should be issued;
        // loginTimeStamp is set to the same tacTime so the test can see it is kept rather than
        // reset to now.
        account.tacTime = System.currentTimeMillis() / 1000 - 60;
        server.accounts.put(MOBILE, account);
        memory.saveString("loginTimeStamp", "" + account.tacTime);
        submit("123456789", true);
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.text_phone_sms_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("" + account.tacTime, memory.loadString("loginTimeStamp"));
        assertEquals(UserTacVerifyActivity.class.getName(), lastStartedClass(activity));
    }

    @Test
    public void badNumberOrUntickedTermsSendNothing() {
        // "123" is too short to pass the phone check; the second call has a valid nine-digit
        // number but the box unticked, and neither may reach sign_in.
        submit("123", true);
        assertEquals(activity.getString(R.string.text_phone_invalid), ShadowToast.getTextOfLatestToast());
        submit("123456789", false);
        assertEquals(activity.getString(R.string.text_tnc_read), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls.contains("sign_in"));
    }

    @Test
    public void noNetworkShowsToast() {
        // A null active network makes the screen report no connection before any request, and the
        // activity stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("123456789", true);
        assertEquals(activity.getString(R.string.text_no_internet_access), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void termsLinkOpensTermsPage() {
        // The agree text must open WebViewActivity with the terms URL from resources as its "url"
        // extra.
        activity.findViewById(R.id.tv_tnc_agree).performClick();
        Intent intent = lastStarted(activity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.app_tnc_url), intent.getStringExtra("url"));
    }
}
