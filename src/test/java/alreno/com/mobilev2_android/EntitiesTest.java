/*
 * Drives the entities activity and NotificationService under Robolectric against the server run by
 * StandIns. Most tests restart it, log in with a PIN and open the screen, then click views and
 * read the started intents, the database and the view adapters. The chat tests post broadcast
 * messages through StandIns.graphql and wait until the screen's chatMessages list holds them, so
 * the service has to relay server messages to the open screen. The service tests look at its wake
 * lock, keyguard lock, timer and static connection, and read private fields of the SignalR client
 * Connection by reflection. visibleScreens is checked on its own as a function of a screen
 * definition string, a role and a terminal.
 */
package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        // Resets the server state shared between tests, so each test sees the same data.
        StandIns.restart();
        app = RuntimeEnvironment.getApplication();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void showsTheUsersScreensAndTheEntitiesOfTheFirst() {
        // PIN 1234 logs in as Admin, who sees two screen buttons. The first screen holds three
        // entities, with T1 first.
        entities screen = StandIns.loginAndOpen("1234");
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.ekranlar)).getChildCount());
        assertEquals(3, screen.entityRows.size());
        assertEquals("T1", screen.entityRows.get(0).get(entities.nameKey));
        // After login the static user_ayar_ticket_kontrolu_icin holds the logged-in user name.
        assertEquals("Admin", entities.user_ayar_ticket_kontrolu_icin);

        ((LinearLayout) screen.findViewById(R.id.ekranlar)).getChildAt(1).performClick();
        // Clicking the second screen's button reloads entityRows in the background, so the test
        // waits for the one-entry list before reading it.
        StandIns.waitFor(() -> screen.entityRows.size() == 1);
        assertEquals("G1", screen.entityRows.get(0).get(entities.nameKey));
    }

    @Test
    public void anEntityButtonOpensItsTicket() {
        entities screen = StandIns.loginAndOpen("1234");
        GridView grid = screen.findViewById(R.id.entity_grid);
        // getView builds the cell for position 1, T2, on demand. Its button starts the ticket
        // activity with the entity name and isCustomer set to no.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.entity_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ticket.class.getName(), next.getComponent().getClassName());
        assertEquals("T2", next.getStringExtra("name"));
        assertEquals("no", next.getStringExtra("isCustomer"));
    }

    @Test
    public void logoutReturnsToLogin() {
        entities screen = StandIns.loginAndOpen("1234");
        screen.findViewById(R.id.cikis).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        // Logout starts login with the extra cikis set to evet.
        assertEquals("evet", next.getStringExtra("cikis"));
    }

    @Test
    public void chatMessagesTravelThroughTheMessageServer() throws Exception {
        // The extra pair sets kurum_ici_haberlesme_config to 1, which makes the screen start
        // NotificationService. Robolectric only records that start, so the service is created by
        // hand on the next line.
        entities screen = StandIns.loginAndOpen("1234", "kurum_ici_haberlesme_config", "1");
        assertEquals(NotificationService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(NotificationService.class).create();

        ((EditText) screen.findViewById(R.id.chat_text)).setText("open at 7:30 tonight");
        screen.findViewById(R.id.chat_send).performClick();
        // Sending stores the message locally as sender, colon, text, with the logged-in user Admin
        // as sender.
        assertEquals("Admin:open at 7:30 tonight", new database(app).getChatMessages().get(0));

        // another device sends a message
        StandIns.graphql("mutation m{postBroadcastMessage(message:\"Waiter:coming\"){id}}");
        StandIns.waitFor(() -> screen.chatMessages.contains("Waiter:coming"));
        ArrayList<?> stored = new database(app).getChatMessages();
        // Stored messages come back newest first, so the received one precedes the sent one.
        assertEquals("[Waiter:coming, Admin:open at 7:30 tonight]", stored.toString());
        ListView list = screen.findViewById(R.id.chat_list);
        assertEquals(2, list.getAdapter().getCount());
        // A row shows the text after the first colon only. For example, Admin:open at 7:30 tonight
        // shows as open at 7:30 tonight, with the colon in 7:30 kept. Position 1 is the older,
        // sent message.
        TextView shown = list.getAdapter().getView(1, null, list).findViewById(R.id.message);
        assertEquals("open at 7:30 tonight", shown.getText().toString());

        // a message without a sender's name shows as it came
        StandIns.graphql("mutation m{postBroadcastMessage(message:\"kitchen closed\"){id}}");
        StandIns.waitFor(() -> screen.chatMessages.contains("kitchen closed"));
        // Position 0 is now the newest message. It has no colon, so its whole text is shown.
        shown = list.getAdapter().getView(0, null, list).findViewById(R.id.message);
        assertEquals("kitchen closed", shown.getText().toString());
    }

    @Test
    public void theNotificationServiceLetsGoOfItsLocksWhenDestroyed() {
        // Gives the service a server address in the default preferences before it is created.
        prefs().edit().putString("sunucu_ip", "demo-server.example").commit();
        org.robolectric.android.controller.ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        NotificationService service = controller.get();
        // Creation leaves the wake lock held. After destroy it must be released and the keyguard
        // lock enabled again.
        assertTrue(service.mWakelock.isHeld());
        controller.destroy();
        assertFalse(service.mWakelock.isHeld());
        assertTrue(shadowOf(service.keyguardLock).isEnabled());
        // the reconnecting timer is stopped
        org.junit.Assert.assertThrows(IllegalStateException.class, () -> service.timer.schedule(new java.util.TimerTask() {
            public void run() { }
        }, 0));
    }

    @Test
    public void theNotificationServiceReconnectsWhenItsConnectionCloses() throws Exception {
        entities screen = StandIns.loginAndOpen("1234", "kurum_ici_haberlesme_config", "1");
        Robolectric.buildService(NotificationService.class).create();
        // connection is static, so a reconnect replaces it while first keeps the old object.
        Object first = NotificationService.connection;
        // the service's timer hands the connection its closed handler; then the connection closes
        StandIns.waitFor(() -> connectionField(first, "onClosed") != null);
        // stop() runs the closed handler, and the service has already replaced the static
        // connection by the time stop returns, as the next line reads it at once.
        NotificationService.connection.stop();
        Object second = NotificationService.connection;
        assertNotSame(first, second);

        // a message sent once the new connection listens reaches the list
        StandIns.waitFor(() -> (long) connectionField(second, "lastId") >= 0);
        StandIns.graphql("mutation m{postBroadcastMessage(message:\"Waiter:back\"){id}}");
        StandIns.waitFor(() -> screen.chatMessages.contains("Waiter:back"));
    }

    /** A private field of the SignalR stand-in's connection. */
    static Object connectionField(Object connection, String name) {
        try {
            // getDeclaredField searches only Connection's own fields. Any reflection failure
            // becomes an AssertionError that fails the test.
            java.lang.reflect.Field field = microsoft.aspnet.signalr.client.Connection.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(connection);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void screensFollowRoleAndTerminal() {
        // Each screen is name|role|terminal|fourth field, separated by semicolons. An asterisk
        // matches any role or terminal, and so do an empty or missing part; the trailing semicolon
        // adds no screen.
        String ekranlar = "All Tables|*|*|1;Garden|Admin|Server|1;Bar|Waiter||;Terrace;";
        ArrayList<String[]> admin = entities.visibleScreens(ekranlar, "Admin", "Server");
        // For Admin at Server, All Tables, Garden and Terrace pass, and Bar fails on its role.
        // Terrace's missing fields come back filled with an asterisk.
        assertEquals(3, admin.size());
        assertEquals("Terrace", admin.get(2)[0]);
        assertEquals("*", admin.get(2)[3]);
        ArrayList<String[]> waiterAtBar = entities.visibleScreens(ekranlar, "Waiter", "Bar");
        // For Waiter at Bar, Garden fails on its role, while Bar's empty terminal matches any
        // terminal. That gives All Tables, Bar and Terrace, in that order.
        assertEquals(3, waiterAtBar.size());
        assertEquals("Bar", waiterAtBar.get(1)[0]);
        // An empty definition gives an empty list rather than an error.
        assertTrue(entities.visibleScreens("", "Admin", "Server").isEmpty());
    }
}
