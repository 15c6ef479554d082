/*
 * Checks how the launcher routes according to saved state, and that client extras from a
 * notification are saved for the home screen to pick up.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsatec.shervon.pushy.PushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    private String routeOf(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The launcher starts exactly one activity and then finishes, so the next started intent
        // is the route it chose.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByLanguageAndLogin() {
        // The three routes share the saved state, so their order matters. With no language the
        // choice screen comes first. A language alone gives login, and signIn then gives home.
        assertEquals(ChooseLanguageActivity.class.getName(), routeOf(null));
        memory.saveString("languageCodeLocal", "en");
        assertEquals(UserLoginActivity.class.getName(), routeOf(null));
        signIn("en");
        assertEquals(HomeActivity.class.getName(), routeOf(null));
    }

    @Test
    public void notificationHandsClientOnToHome() {
        signIn("en");
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_ID, "7")
                .putExtra(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME, "Corner Bakery");
        // Routing still follows the login; the extras only add the two saved keys.
        assertEquals(HomeActivity.class.getName(), routeOf(intent));
        assertEquals("7", memory.loadString("NOTIFICATION_OPEN_MESSAGE_CLIENT_ID"));
        assertEquals("Corner Bakery", memory.loadString("NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME"));
    }
}
