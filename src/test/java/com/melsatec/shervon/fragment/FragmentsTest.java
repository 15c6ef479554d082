/*
 * Tests the two tabs of HomeActivity after signing in and saving three messages for two clients.
 * The messages tab must show one row per client with an unread badge and a time, and reload from
 * the database on a timer. A click on a row must open the detail screen, and a confirmed long
 * press must delete that client's messages. Pull-to-refresh must start the message service, and
 * the support tab must show its labels, start the ticket list service and open the new ticket
 * form. Helpers find a row by client name, reach the fragment in content_frame and fire the swipe
 * layout's refresh listener.
 */
package com.melsatec.shervon.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatec.shervon.AppTestBase;
import com.melsatec.shervon.CustomerSupportNewTicketActivity;
import com.melsatec.shervon.HomeActivity;
import com.melsatec.shervon.MessagesDetailActivity;
import com.melsatec.shervon.R;
import com.melsatec.shervon.database.DB_Messages;
import com.melsatec.shervon.service.api_GetMessagesService;
import com.melsatec.shervon.service.api_TicketListService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The two tabs of HomeActivity. */
public class FragmentsTest extends AppTestBase {
    HomeActivity home;

    @Before
    public void openHome() {
        signIn("en");
        // Two messages share client "7", so the list must merge them into one row; City Books,
        // saved with "0" as its last argument, is the row whose badge must be hidden.
        saveMessage("1001", "7", "Corner Bakery", 3 * 3600, "1");
        saveMessage("1002", "7", "Corner Bakery", 600, "2");
        saveMessage("1003", "12", "City Books", 60, "0");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper lets posted work run so the RecyclerView has laid out its rows
        // before any test reads them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches only the RecyclerView's current children, the rows laid out on screen, by their
     * item_name text, and fails the test when none matches.
     */
    private View row(String clientName) {
        RecyclerView rv = home.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (clientName.equals(((TextView) child.findViewById(R.id.item_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row for " + clientName);
    }

    @Test
    public void messagesListsOneRowPerClientWithUnreadBadge() {
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv)).getChildCount());
        View bakery = row("Corner Bakery");
        assertEquals(View.VISIBLE, bakery.findViewById(R.id.item_unread).getVisibility());
        assertEquals(View.INVISIBLE, row("City Books").findViewById(R.id.item_unread).getVisibility());
        // A recent message may show as a clock time or, close to midnight, as "Yesterday", so both
        // forms are accepted.
        assertTrue(((TextView) row("City Books").findViewById(R.id.item_time)).getText().toString().matches("\\d\\d:\\d\\d|Yesterday"));

        // The list reloads from the database every second, closing the cursor it replaces.
        Cursor first = messages(home).cursor;
        saveMessage("1005", "20", "Green Grocer", 5, "1");
        // Advancing the main looper by 1100 ms passes one reload tick, after which the new client
        // appears as a third row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rv)).getChildCount());
        assertTrue(first.isClosed());

        row("City Books").performClick();
        Intent detail = lastStarted(home);
        assertEquals(MessagesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra(MessagesDetailActivity.BUNDLE_MESSAGES_CLIENT_ID));
    }

    @Test
    public void longPressDeletesTheClientsMessages() {
        row("Corner Bakery").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the delete; only client "7" loses its messages while client
        // "12" keeps its one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DB_Messages db = new DB_Messages(app);
        assertEquals(0, db.selectMessagesByUserPhoneClientId(MOBILE, "7").getCount());
        assertEquals(1, db.selectMessagesByUserPhoneClientId(MOBILE, "12").getCount());
    }

    private static MessagesFragment messages(HomeActivity activity) {
        return (MessagesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh on it,
     * standing in for a real swipe gesture; the helper depends on that field name in the support
     * library.
     */
    private static void pull(HomeActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void pullToRefreshFetchesMessages() throws Exception {
        // The result is discarded so that the later check sees only services started by the pull.
        startedServices();
        pull(home);
        assertTrue(startedServices().contains(api_GetMessagesService.class.getName()));

        // A list that started logged out has no cursor: pulling lists nothing.
        home.userLogout();
        HomeActivity loggedOut = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pull(loggedOut);
        assertNull(messages(loggedOut).cursor);
    }

    @Test
    public void supportTabShowsLabelsFetchesTicketsAndOpensTheForm() {
        startedServices();
        home.findViewById(R.id.tab_support).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("New support ticket", ((TextView) home.findViewById(R.id.tv_new_ticket)).getText().toString());
        assertEquals("Submitted tickets", ((TextView) home.findViewById(R.id.tv_submitted_ticket)).getText().toString());
        // getNextStartedService takes the next intent in the queue, so this relies on the earlier
        // starts having been consumed by startedServices.
        Intent tickets = shadowOf(app).getNextStartedService();
        assertEquals(api_TicketListService.class.getName(), tickets.getComponent().getClassName());
        // The default of 0 lets the assertion tell a missing extra apart from status 1.
        assertEquals(1, tickets.getIntExtra(api_TicketListService.BUNDLE_TICKETLIST_STATUS_ID, 0));

        home.findViewById(R.id.tv_new_ticket).performClick();
        assertEquals(CustomerSupportNewTicketActivity.class.getName(), lastStartedClass(home));
    }
}
