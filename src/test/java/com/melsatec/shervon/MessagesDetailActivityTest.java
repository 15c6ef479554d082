/*
 * Opens one client's conversation over four saved messages, three for client "7" and one for
 * client "12", with a notification shown under id 7. The tests check the order of the list and its
 * date and time labels. They check that messages are marked read locally, on the server and in the
 * notification bar, and that the screen reloads each second. They also check delete mode through
 * long press, taps and the back key.
 */
package com.melsatec.shervon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melsatec.shervon.database.DB_Messages;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class MessagesDetailActivityTest extends AppTestBase {
    /**
     * Kept so that the delete test can move the activity through its lifecycle.
     */
    ActivityController<MessagesDetailActivity> controller;
    MessagesDetailActivity activity;
    RecyclerView rv;

    @Before
    public void openConversation() {
        signIn("en");
        // The ages give each label case: 30 seconds shows "Today" with seconds, 180 seconds shows
        // no date and three days shows a full date.
        saveMessage("1001", "7", "Corner Bakery", 3 * 24 * 3600, "1");
        saveMessage("1002", "7", "Corner Bakery", 180, "2");
        saveMessage("1003", "7", "Corner Bakery", 30, "3");
        saveMessage("1004", "12", "City Books", 60, "1");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id matches client id 7; opening the conversation must clear it.
        nm.notify(7, new Notification());
        Intent intent = new Intent(app, MessagesDetailActivity.class)
                .putExtra(MessagesDetailActivity.BUNDLE_MESSAGES_CLIENT_ID, "7")
                .putExtra(MessagesDetailActivity.BUNDLE_MESSAGES_CLIENT_NAME, "Corner Bakery");
        controller = Robolectric.buildActivity(MessagesDetailActivity.class, intent).setup();
        activity = controller.get();
        // Lets the work posted while opening run before the rows are read.
        ShadowLooper.idleMainLooper();
        rv = activity.findViewById(R.id.rv);
    }

    private String text(int position, int id) {
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        // Gives null for a hidden view, so a hidden date label can be told apart from an empty
        // one.
        return item.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) item.findViewById(id)).getText().toString() : null;
    }

    @Test
    public void showsTheClientsMessagesAndMarksThemRead() throws Exception {
        assertEquals("Corner Bakery", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Only client 7's three rows are listed, newest first, so message 1003 is at position 0.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Message 1003", text(0, R.id.item_message));
        assertEquals("Today", text(0, R.id.item_date));
        assertTrue(text(0, R.id.item_time).endsWith("seconds ago"));
        // Row 1 shows no date label of its own, unlike rows 0 and 2.
        assertNull(text(1, R.id.item_date));
        assertEquals("3 minutes ago", text(1, R.id.item_time));
        // The older date reads as a weekday, a two-digit day, the month name and a four-digit
        // year.
        assertTrue(text(2, R.id.item_date).matches("\\w+day, \\d\\d \\w+ \\d{4}"));

        DB_Messages db = new DB_Messages(app);
        // Only this client's messages become read; client 12 keeps its unread row.
        assertEquals(0, db.selectUnreadMessagesByUserPhoneClientId(MOBILE, "7").getCount());
        assertEquals(1, db.selectUnreadMessagesByUserPhoneClientId(MOBILE, "12").getCount());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(7));
        // The server's read flag is set by a call on another thread.
        waitFor(() -> server.messages.get(0).read);

        // The one-second reload closes the cursor it replaces.
        Cursor first = activity.cursor;
        // 1.1 seconds of looper time runs the one-second reload once. After that the list still
        // holds the same three rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(first.isClosed());
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    private void touch(View row, boolean longPress) {
        // getX and getY are relative to the RecyclerView, so this is the middle of the row in the
        // coordinates it is given.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // 700 ms of looper time is longer than the long-press timeout, so the detector fires
            // its long press before the finger lifts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        }
        // The up event keeps the down time of its gesture, so it ends that same gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteModeRemovesTheSelectedMessages() {
        // Leaving the screen and coming back lists again; each touch still counts once.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        View btn_delete = activity.findViewById(R.id.btn_delete);
        // A tap outside delete mode does not show the delete button.
        touch(rv.getChildAt(0), false);
        assertEquals(View.INVISIBLE, btn_delete.getVisibility());

        // The long press on row 0 (message 1003) starts delete mode. The tap on row 2 (message
        // 1001) then selects a second row, so only 1002 is left after the delete.
        touch(rv.getChildAt(0), true);
        assertEquals(View.VISIBLE, btn_delete.getVisibility());
        touch(rv.getChildAt(2), false);
        btn_delete.performClick();
        // Deleting waits for confirmation in the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DB_Messages db = new DB_Messages(app);
        assertEquals(1, db.selectMessagesByUserPhoneClientId(MOBILE, "7").getCount());
        assertEquals("1002", db.selectByWhere(1, DB_Messages.FIELD_MESSAGES_CLIENT_ID, "7"));
        assertEquals(View.INVISIBLE, btn_delete.getVisibility());
    }

    @Test
    public void backLeavesDeleteModeFirst() {
        // The long press starts delete mode. The first back press leaves it without finishing, and
        // the second press closes the screen.
        touch(rv.getChildAt(0), true);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(false, activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
