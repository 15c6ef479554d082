/*
 * Tests the push receiver, through broadcasts to the app and through a direct onReceive call. A
 * push must post a notification keyed by client id on a per-client channel, with the client name
 * as title and the message as text. Its open intent must start MainActivity with the client id and
 * name. A later push for the same client replaces the earlier one. With a user signed in the push
 * date is saved and the login check service started; with no ids and no user the notification uses
 * id 0, the app name and "Welcome", and no service starts.
 */
package com.melsatec.shervon.pushy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.melsatec.shervon.AppTestBase;
import com.melsatec.shervon.MainActivity;
import com.melsatec.shervon.R;
import com.melsatec.shervon.service.api_IsLoginService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class PushReceiverTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends an explicit broadcast with the receiver's action to this package only, then idles the
     * main looper so the receiver has run before the assertions.
     */
    private void push(Intent intent) {
        app.sendBroadcast(intent.setAction("pushy.me").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushPostsOneNotificationPerClientAndRefreshesTheToken() {
        signIn("en");
        startedServices();
        push(new Intent().putExtra("client_id", 7).putExtra("message_id", 1004).putExtra("client_name", "Corner Bakery")
                .putExtra("push_message", "Your order is ready").putExtra("push_cdate", "2026-12-12 08:00:00"));
        // This push has no message_id or date, but it uses client 7 too, so it must replace the
        // first notification; the saved date must still be the first push's.
        push(new Intent().putExtra("client_id", 7).putExtra("client_name", "Corner Bakery").putExtra("push_message", "Second"));

        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getNotification(7);
        // The channel id is "SHERVON_" plus the client id, giving each client its own channel.
        assertEquals("SHERVON_7", notification.getChannelId());
        assertEquals("Corner Bakery", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Second", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_ID));
        assertEquals("Corner Bakery", open.getStringExtra(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME));
        assertEquals("2026-12-12 08:00:00", memory.loadString("key_api_getmessage_cdate"));
        assertTrue(startedServices().contains(api_IsLoginService.class.getName()));
    }

    @Test
    public void pushInTheBackgroundStillNotifies() {
        signIn("en");
        // Android 8 and later refuse a service start from an app in the background.
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        // onReceive is called directly so the receiver gets the throwing wrapper, and the failed
        // service start must not stop the notification.
        new PushReceiver().onReceive(background, new Intent().putExtra("client_id", 7).putExtra("push_message", "Hi"));
        assertEquals("Hi", shadowOf(notifications()).getNotification(7).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushWithoutIdsOrUserUsesTheDefaults() {
        // An empty intent with no user signed in exercises every fallback at once.
        push(new Intent());
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Welcome", notification.extras.getString(Notification.EXTRA_TEXT));
        // The missing client id must become an empty string in the open intent, not null.
        assertEquals("", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(PushReceiver.NOTIFICATION_OPEN_MESSAGE_CLIENT_ID));
        assertEquals("", memory.loadString("key_api_getmessage_cdate"));
        assertTrue(startedServices().isEmpty());
    }
}
