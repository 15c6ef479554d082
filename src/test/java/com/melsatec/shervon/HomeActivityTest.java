/*
 * Drives the home screen against the local API server. It checks the tabs and the settings button,
 * the login and version checks that start on opening, and the forced update when the server's
 * minimum version is higher. It also covers the redirect when logged out, opening the conversation
 * a notification saved, push token registration and the double back to exit. A push server is
 * started once and kept in a static field, the same way AppTestBase keeps the API server.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.melsatec.shervon.fragment.CustomerSupportFragment;
import com.melsatec.shervon.fragment.MessagesFragment;
import com.melsatec.shervon.service.api_IsLoginService;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import me.pushy.sdk.Pushy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.PushServer;

public class HomeActivityTest extends AppTestBase {
    /**
     * Shared by every test of the class. It is started by the first test that needs push and is
     * not stopped.
     */
    private static PushServer push;

    private HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void showsTabsAndChecksTokenAndVersion() throws Exception {
        signIn("en");
        HomeActivity activity = open();
        // signIn saved English, so the tab shows the English string.
        assertEquals("My messages", ((Button) activity.findViewById(R.id.tab_messages)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessagesFragment);
        // startedServices empties Robolectric's record of started services, so it is called only
        // once here.
        assertTrue(startedServices().contains(api_IsLoginService.class.getName()));
        // The version check answers on another thread. It ends when the version reported by the
        // server is saved under app_latest_version.
        waitFor(() -> "1.0".equals(memory.loadString("app_latest_version")));

        activity.findViewById(R.id.tab_support).performClick();
        // The fragment switch is committed on the main looper, so the looper is idled before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CustomerSupportFragment);

        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), lastStartedClass(activity));
    }

    @Test
    public void olderThanTheMinimumVersionForcesTheUpdate() throws Exception {
        signIn("en");
        // minimumVersion lives on the server that all tests share, so the finally puts back "1.0"
        // for the tests that follow.
        server.minimumVersion = "2.0";
        try {
            HomeActivity activity = open();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.text_app_update_to_latest_version), shadowOf(dialog).getMessage().toString());
            // The update dialog's negative button opens the store page with ACTION_VIEW and
            // finishes the screen.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Intent.ACTION_VIEW, lastStarted(activity).getAction());
            assertTrue(activity.isFinishing());
        } finally {
            server.minimumVersion = "1.0";
        }
    }

    @Test
    public void loggedOutGoesToLogin() {
        // Only the language is saved, with no number or token, so the screen shows the logout
        // toast and moves to login.
        memory.saveString("languageCodeLocal", "en");
        HomeActivity activity = open();
        assertEquals(activity.getString(R.string.text_logout), ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), lastStartedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheMessageANotificationAskedFor() {
        signIn("en");
        // These are the keys that MainActivity fills from a notification's extras. Opening home
        // must use them, then clear the id back to "".
        memory.saveString("NOTIFICATION_OPEN_MESSAGE_CLIENT_ID", "7");
        memory.saveString("NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME", "Corner Bakery");
        HomeActivity activity = open();
        Intent detail = lastStarted(activity);
        assertEquals(MessagesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra(MessagesDetailActivity.BUNDLE_MESSAGES_CLIENT_ID));
        assertEquals("Corner Bakery", detail.getStringExtra(MessagesDetailActivity.BUNDLE_MESSAGES_CLIENT_NAME));
        assertEquals("", memory.loadString("NOTIFICATION_OPEN_MESSAGE_CLIENT_ID"));
    }

    @Test
    public void pushTokenIsSentAndKeptOnceAccepted() throws Exception {
        signIn("en");
        usePushStandIn();
        open();
        // Runs half a second of looper time, so that work posted with a delay while opening takes
        // place before waiting on the token.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The token is saved only once registration is done. It must then appear both in the push
        // server's devices and on the API account.
        waitFor(() -> !memory.loadString("pushy_token").isEmpty());
        String token = memory.loadString("pushy_token");
        assertTrue(push.devices.containsKey(token));
        assertEquals(token, server.accounts.get(MOBILE).pushId);
    }

    /**
     * The host's part of push registration: Pushy's own settings call points the SDK at the push
     * stand-in, whose certificate is trusted, and the permissions Pushy checks are granted.
     */
    private void usePushStandIn() throws Exception {
        // Started once, on port 18443, with the certificate from its keystore.
        if (push == null) {
            push = new PushServer();
            push.start(18443, Paths.get(PushServer.KEYSTORE), PushServer.STOREPASS);
        }
        // Every HttpsURLConnection in this JVM then trusts the keystore's certificate, so the
        // SDK's HTTPS calls to the local push server succeed.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(PushServer.load(Paths.get(PushServer.KEYSTORE), PushServer.STOREPASS));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Must run before the activity opens, so that registration goes to the local push server.
        Pushy.setEnterpriseConfig("https://127.0.0.1:18443", "ssl://127.0.0.1:18443", app);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    @Test
    public void backTwiceExits() {
        signIn("en");
        HomeActivity activity = open();
        // The first back press only shows the toast. The second press, made at once, closes the
        // screen.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.text_exit_double_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
