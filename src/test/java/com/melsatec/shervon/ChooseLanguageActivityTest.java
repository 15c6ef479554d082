/*
 * Checks the language screen. A choice saves both language codes and opens login. Nothing is saved
 * while the phone-state permission is denied. For a signed-in user, the choice also reaches the
 * server's account.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChooseLanguageActivityTest extends AppTestBase {

    private ChooseLanguageActivity open() {
        return Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
    }

    @Test
    public void chineseIsSavedAndLoginOpens() {
        ChooseLanguageActivity activity = open();
        activity.findViewById(R.id.btn_chinese).performClick();
        // Chinese is kept as "zh" for the app's resources and as "cn" for the API, so both codes
        // are checked.
        assertEquals("zh", memory.loadString("languageCodeLocal"));
        assertEquals("cn", memory.loadString("languageCodeApi"));
        assertEquals(UserLoginActivity.class.getName(), lastStartedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nothingIsSavedUntilPermissionsAreGranted() {
        // AppTestBase grants this permission before each test, so it is taken back here before the
        // screen opens.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ChooseLanguageActivity activity = open();
        // Drops anything started while the screen opened, so lastStarted sees only what the click
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btn_english).performClick();
        // An unset key reads back as "", so this shows that the click saved nothing.
        assertEquals("", memory.loadString("languageCodeLocal"));
        assertNull(lastStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInUserSendsTheLanguageToTheServer() throws Exception {
        signIn("cn");
        ChooseLanguageActivity activity = open();
        activity.findViewById(R.id.btn_english).performClick();
        // The API call answers on another thread, so the test waits for the screen to finish
        // before checking the result.
        waitFor(activity::isFinishing);
        assertEquals("en", memory.loadString("languageCodeApi"));
        // signIn saved Chinese, so "en" on the account shows that the new choice was sent.
        assertEquals("en", server.accounts.get(MOBILE).language);
    }
}
