/*
 * Checks the settings screen for a signed-in English user. It covers the labels, the pages and
 * intents each row opens, and the update mark when a newer version is saved. It also checks that
 * logout clears the saved number and token as well as the server's session.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SettingsActivityTest extends AppTestBase {

    @Before
    public void signedIn() {
        signIn("en");
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPhoneLanguageVersionAndOpensPages() {
        SettingsActivity activity = open();
        // The labels are padded with three spaces before the number and one after the language and
        // the version, and the asserts match them exactly.
        assertEquals("   " + MOBILE, text(activity, R.id.tv_settings_phone));
        assertEquals("English ", text(activity, R.id.tv_settings_language));
        assertEquals("1.0 ", text(activity, R.id.tv_settings_version));
        // No newer version has been saved, so the update mark stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_settings_version_update).getVisibility());

        activity.findViewById(R.id.tv_settings_tnc).performClick();
        Intent terms = lastStarted(activity);
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(activity.getString(R.string.app_tnc_url), terms.getStringExtra("url"));

        activity.findViewById(R.id.tv_settings_feedback).performClick();
        String feedback = lastStarted(activity).getStringExtra("url");
        // The feedback URL carries the language, app, country, number, device id and device type
        // from saved values as query parameters. It must contain no spaces.
        assertTrue(feedback, feedback.startsWith(activity.getString(R.string.app_feedback_url) + "?language=en&app="));
        assertTrue(feedback, feedback.contains("&countryCode=MY&mobileNo=" + MOBILE + "&deviceId=device-1&deviceType=Android"));
        assertTrue(feedback, !feedback.contains(" "));

        activity.findViewById(R.id.ly_settings_language).performClick();
        assertEquals(SettingsLanguageActivity.class.getName(), lastStartedClass(activity));
    }

    @Test
    public void newerVersionShowsTheMarkAndOpensTheStore() {
        // Newer than the installed 1.0, so the mark shows and the version row opens the store.
        memory.saveString("app_latest_version", "1.1");
        SettingsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_settings_version_update).getVisibility());
        activity.findViewById(R.id.ly_settings_version).performClick();
        assertEquals(Intent.ACTION_VIEW, lastStarted(activity).getAction());
    }

    @Test
    public void logoutAfterConfirmSignsOut() throws Exception {
        SettingsActivity activity = open();
        activity.findViewById(R.id.tv_settings_logout).performClick();
        // Logout runs only after the dialog's positive button. The API call answers on another
        // thread, so the test waits for the screen to finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(activity::isFinishing);
        assertEquals("", memory.loadString("mobile_no"));
        assertEquals("", memory.loadString("user_token"));
        // The server's session token is cleared as well as the saved one.
        assertNull(server.accounts.get(MOBILE).token);
    }
}
