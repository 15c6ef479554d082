/*
 * Runs the API services one at a time through Robolectric's service controller, waiting until each
 * stops itself. After each run the test checks the local database, the server's recorded state,
 * the next service started and the events posted on the global bus. The test object signs in and
 * registers on the bus before each test and unregisters after it, so events holds only what that
 * test's runs post. A stale token must make each fetch start api_IsLoginService with a status
 * naming what to retry. A refused login check must clear the saved user and the login flag.
 */
package com.melsatec.shervon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.melsatec.shervon.AppTestBase;
import com.melsatec.shervon.BaseActivity;
import com.melsatec.shervon.database.DB_Messages;
import com.melsatec.shervon.database.DB_Ticket;
import com.melsatec.shervon.eventbus.Events;
import com.melsatec.shervon.eventbus.GlobalBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.ApiServer;

/** The four API services, each started as Android starts it, against the API stand-in. */
public class ServicesTest extends AppTestBase {
    public final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onGetMessages(Events.GetMessagesServiceEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onTicketList(Events.TicketListServiceEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        // Signing in comes before registration so every service runs as a signed-in user.
        signIn("en");
        GlobalBus.getBus().register(this);
    }

    @After
    public void stopListening() {
        GlobalBus.getBus().unregister(this);
    }

    /**
     * Copies the extras onto an explicit intent, calls create and one startCommand, then waits for
     * stopSelf, since the work can finish after startCommand returns.
     */
    private void run(Class<? extends Service> service, Intent extras) throws InterruptedException {
        Intent intent = new Intent(app, service).putExtras(extras);
        final Service started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(started).isStoppedBySelf());
    }

    /**
     * Takes the next intent from the app's queue of started services, so each call consumes one.
     */
    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void getMessagesSavesNewRowsWithUnreadCountsAndAcknowledgesThem() throws Exception {
        Intent extras = new Intent().putExtra(api_GetMessagesService.BUNDLE_GETMESSAGES_STATUS_ID, 1);
        run(api_GetMessagesService.class, extras);
        DB_Messages db = new DB_Messages(app);
        assertEquals(3, db.selectAllData().getCount());
        // selectByWhere reads column 11 of the row with the matching message id; the expected 1, 2
        // and 1 are the unread counts the service must work out from the server's messages.
        assertEquals("1", db.selectByWhere(11, DB_Messages.FIELD_MESSAGES_MESSAGE_ID, "1001"));
        assertEquals("2", db.selectByWhere(11, DB_Messages.FIELD_MESSAGES_MESSAGE_ID, "1002"));
        assertEquals("1", db.selectByWhere(11, DB_Messages.FIELD_MESSAGES_MESSAGE_ID, "1003"));
        Intent stored = nextService();
        assertEquals(api_StoredMessageService.class.getName(), stored.getComponent().getClassName());
        // The ids saved in this run are passed on comma-joined, in order, to be acknowledged.
        assertEquals("1001,1002,1003", stored.getStringExtra(api_StoredMessageService.BUNDLE_STORED_MESSAGE_ID));
        assertEquals(1, events.size());

        // The same messages again (not yet acknowledged) add no rows and change no counts.
        run(api_GetMessagesService.class, extras);
        assertEquals(3, db.selectAllData().getCount());
        assertEquals("2", db.selectByWhere(11, DB_Messages.FIELD_MESSAGES_MESSAGE_ID, "1002"));
    }

    @Test
    public void getMessagesRefusedRefreshesTheToken() throws Exception {
        // The server refuses a token it does not know; the service must then start the login check
        // with status 1 and save nothing.
        memory.saveString("user_token", "stale");
        run(api_GetMessagesService.class, new Intent().putExtra(api_GetMessagesService.BUNDLE_GETMESSAGES_STATUS_ID, 1));
        Intent refresh = nextService();
        assertEquals(api_IsLoginService.class.getName(), refresh.getComponent().getClassName());
        assertEquals(1, refresh.getIntExtra(api_IsLoginService.BUNDLE_TOKEN_STATUS_ID, 0));
        assertEquals(0, new DB_Messages(app).selectAllData().getCount());
    }

    @Test
    public void storedMessageAcknowledgesTheListedIds() throws Exception {
        // Only 1001 and 1003 are listed, so the middle server message must stay unacknowledged.
        run(api_StoredMessageService.class, new Intent().putExtra(api_StoredMessageService.BUNDLE_STORED_MESSAGE_ID, "1001,1003"));
        assertTrue(server.messages.get(0).stored);
        assertFalse(server.messages.get(1).stored);
        assertTrue(server.messages.get(2).stored);
    }

    @Test
    public void isLoginRefreshesTheTokenAndRestartsTheService() throws Exception {
        run(api_IsLoginService.class, new Intent().putExtra(api_IsLoginService.BUNDLE_TOKEN_STATUS_ID, 1));
        ApiServer.Account account = server.accounts.get(MOBILE);
        // The token must change from "token-" plus the number, and the saved copy must match the
        // server's new one.
        assertNotEquals("token-" + MOBILE, account.token);
        assertEquals(account.token, memory.loadString("user_token"));
        assertEquals(api_GetMessagesService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void isLoginRefusedLogsOut() throws Exception {
        memory.saveString("user_token", "stale");
        // The flag is static, so it is set here to let the test see the refused check clear it.
        BaseActivity.user_is_login = true;
        run(api_IsLoginService.class, new Intent());
        assertEquals("", memory.loadString("mobile_no"));
        assertEquals("", memory.loadString("user_token"));
        assertFalse(BaseActivity.user_is_login);
    }

    @Test
    public void ticketListInsertsThenUpdatesRows() throws Exception {
        run(api_TicketListService.class, new Intent().putExtra(api_TicketListService.BUNDLE_TICKETLIST_STATUS_ID, 1));
        DB_Ticket db = new DB_Ticket(app);
        assertEquals(2, db.selectAllData().getCount());
        // Columns 2 and 9 of ticket 501 are read back; the second run changes only the server's
        // status, so the count staying at 2 and column 2 keeping "1" show an update in place, not
        // a new row.
        assertEquals("1", db.selectByWhere(2, DB_Ticket.FIELD_TICKETS_TICKET_ID, "501"));
        assertEquals("open", db.selectByWhere(9, DB_Ticket.FIELD_TICKETS_TICKET_ID, "501"));
        assertEquals(1, events.size());

        server.tickets.get(0).fields.put("status", "solved");
        // No status extra this time, yet the list must still be fetched and stored.
        run(api_TicketListService.class, new Intent());
        assertEquals(2, db.selectAllData().getCount());
        assertEquals("solved", db.selectByWhere(9, DB_Ticket.FIELD_TICKETS_TICKET_ID, "501"));
        assertEquals("1", db.selectByWhere(2, DB_Ticket.FIELD_TICKETS_TICKET_ID, "501"));
    }

    @Test
    public void ticketListRefusedRefreshesTheTokenForTickets() throws Exception {
        memory.saveString("user_token", "stale");
        run(api_TicketListService.class, new Intent().putExtra(api_TicketListService.BUNDLE_TICKETLIST_STATUS_ID, 1));
        Intent refresh = nextService();
        assertEquals(api_IsLoginService.class.getName(), refresh.getComponent().getClassName());
        // TOKEN_STATUS_ID_TICKETLIST tells the login check that the ticket list, not the messages,
        // is to be fetched again after the refresh.
        assertEquals(api_IsLoginService.TOKEN_STATUS_ID_TICKETLIST, refresh.getIntExtra(api_IsLoginService.BUNDLE_TOKEN_STATUS_ID, 0));
        assertEquals(0, new DB_Ticket(app).selectAllData().getCount());
    }
}
