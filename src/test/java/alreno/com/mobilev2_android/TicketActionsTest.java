/*
 * Drives actions on the ticket screen end to end. Before each test, the StandIns server is
 * restarted and login's data update is run so the local store holds the menu and tags. Each test
 * then logs in with PIN 1234, opens a table's ticket, taps buttons and dialogs, and checks the
 * result in one of three places: the server's open tickets read through TicketTest.openTickets,
 * the local database's order lines, or the intent of the next started activity. Several tests go
 * on into the order, tickettag and tickettag2 screens by building the started intent with
 * Robolectric. Those tests rely on ticket's static fields, such as tags and the tag lists, staying
 * set between activities.
 */
package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs each test in Robolectric's simulated Android environment.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketActionsTest {
    Application app;
    /**
     * The app's local store; tests add unsent order lines and tag groups to it before the ticket
     * opens and read it afterwards.
     */
    database db;

    @Before
    public void setUp() throws Exception {
        // The server must be up before dataUpdate, which fetches the menu and tags from it.
        StandIns.restart();
        app = RuntimeEnvironment.getApplication();
        // dataUpdate presses login's update button and returns once two ticket tags for "2" are in
        // the local store.
        StandIns.dataUpdate();
        db = new database(app);
    }

    /** Opens a table's ticket with "Guests" already chosen and the given settings. */
    ticket open(String table, String... settings) {
        // Prepends tickettag_Guests=2 so the Guests group is already answered and the ticket opens
        // directly; e.g. open("T1", "auto_logout", "Evet") passes [tickettag_Guests, 2,
        // auto_logout, Evet] as key and value pairs.
        String[] all = new String[settings.length + 2];
        all[0] = "tickettag_Guests";
        all[1] = "2";
        System.arraycopy(settings, 0, all, 2, settings.length);
        // loginAndOpen writes these settings after login and before the entity screen, then taps
        // the table's button.
        return StandIns.openTicket(StandIns.loginAndOpen("1234", all), table);
    }

    /**
     * The send completes asynchronously; the ticket starting another activity is the signal that
     * it finished.
     */
    static void send(ticket t) {
        t.findViewById(R.id.buttonGonder).performClick();
        StandIns.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
    }

    /**
     * No wait follows, so callers idle the looper themselves where the note must be applied first.
     */
    static void typeNote(ticket t, String text) {
        t.findViewById(R.id.buttonNot).performClick();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        LoginTest.find(note.getWindow().getDecorView(), EditText.class).setText(text);
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * choiceDialog is set once the choices arrive; getView with a null view builds a fresh row at
     * that adapter position, and its entity_button is clicked.
     */
    static void tapChoice(ticket t, int position) {
        StandIns.waitFor(() -> t.choiceDialog != null);
        GridView grid = LoginTest.find(t.choiceDialog.getWindow().getDecorView(), GridView.class);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.entity_button).performClick();
    }

    @Test
    public void aChosenCustomerIsPutOnTheTicket() throws Exception {
        // An unsent Cola line is placed in the local store before the ticket opens, so the ticket
        // has something to send.
        db.order_line_add("Cola", "1", "3.0", "2", "Normal", "[]", "0", "0");
        ticket t = open("T1");
        t.findViewById(R.id.buttonMusteri).performClick();
        tapChoice(t, 0);
        // Position 0 of the customer choices is expected to be Jane Doe from the server's data.
        assertEquals("Jane Doe", TicketTest.text(t, R.id.musteri));
        send(t);
        JSONArray entities = TicketTest.openTickets("T1").getJSONObject(0).getJSONArray("entities");
        // The table is entity 0 on the server ticket, so the chosen customer is expected at index
        // 1.
        assertEquals("Customers/Jane Doe", entities.getJSONObject(1).getString("type") + "/" + entities.getJSONObject(1).getString("name"));
    }

    @Test
    public void theTicketMovesToAnotherTable() throws Exception {
        // A ticket created on T1 by another terminal gives the move something to carry.
        StandIns.serverTicket("Admin", "T1", "1:1:Normal");
        ticket t = open("T1");
        t.findViewById(R.id.buttonMasaDegistir).performClick();
        // Position 0 of the table choices is expected to be T2.
        tapChoice(t, 0);
        StandIns.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
        // After the move, T1 has no open ticket and T2 has exactly one.
        assertEquals(0, TicketTest.openTickets("T1").length());
        assertEquals(1, TicketTest.openTickets("T2").length());
    }

    // jobs 16, 17 and 18: tags, note and order tags go to the server ticket, the local lines are cleared
    @Test
    public void sendPutsTheLinesTagsAndNoteOnTheServerTicket() throws Exception {
        db.order_line_add("Pizza", "2", "12.0", "3", "Large", "[]", "0", "0");
        db.order_line_edit("Large", "[Extra cheese|1.5^Toppings]", "12.0", 1);
        ticket t = open("T1");
        // The Guests value preset by open() is shown as the first tag row.
        assertEquals("Guests : 2", ((TextView) ((LinearLayout) t.findViewById(R.id.taglar)).getChildAt(0)).getText().toString());
        typeNote(t, "window seat");
        // Runs the looper so the typed note is on the ticket before the send reads it.
        StandIns.waitFor(() -> true);
        send(t);
        // Without auto_logout, sending returns to the entity screen.
        assertEquals(entities.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        JSONObject sent = TicketTest.openTickets("T1").getJSONObject(0);
        assertEquals("window seat", sent.getString("note"));
        assertEquals("Guests", sent.getJSONArray("tags").getJSONObject(0).getString("tagName"));
        assertEquals("2", sent.getJSONArray("tags").getJSONObject(0).getString("tag"));
        assertEquals("Extra cheese", sent.getJSONArray("orders").getJSONObject(0).getJSONArray("tags").getJSONObject(0).getString("tag"));
        // Worked total: 2 x (12.0 + 1.5) = 27.0.
        assertEquals(27.0, sent.getDouble("totalAmount"), 0.001);
        // Sent lines are removed from the local store.
        assertEquals(0, db.orders().size());
    }

    @Test
    public void aNewTicketFromThePickerIsSentBesideTheOthers() throws Exception {
        // Two open tickets on T2 make the ticket screen show its ticket picker.
        StandIns.serverTicket("Admin", "T2", "1:1:Normal");
        StandIns.serverTicket("Admin", "T2", "2:1:Normal");
        ticket t = open("T2");
        // The neutral button of the picker starts a new ticket instead of loading one.
        t.ticketsDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        StandIns.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent toOrder = shadowOf(t).getNextStartedActivity();
        // The new-ticket path passes yeniadisyonmu as evet to the order screen.
        assertEquals("evet", toOrder.getStringExtra("yeniadisyonmu"));
        order o = org.robolectric.Robolectric.buildActivity(order.class, toOrder).setup().get();
        OrderTest.tapProduct(o, "Cola");
        o.findViewById(R.id.buttonTamam).performClick();
        ticket back = org.robolectric.Robolectric.buildActivity(ticket.class, shadowOf(o).getNextStartedActivity()).setup().get();
        StandIns.waitFor(() -> back.productAdapter != null);
        // Expects two rows after one product is added.
        assertEquals(2, back.product_arraylist.size());
        send(back);
        // The new ticket is sent beside the two existing ones, so T2 has three open tickets.
        assertEquals(3, TicketTest.openTickets("T2").length());
    }

    @Test
    public void autoLogoutReturnsToLoginAfterSending() {
        db.order_line_add("Cola", "1", "3.0", "2", "Normal", "[]", "0", "0");
        // With auto_logout set to Evet, sending is expected to start login instead of the entity
        // screen.
        ticket t = open("T1", "auto_logout", "Evet");
        send(t);
        assertEquals(login.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForcedGroupWithoutValueOpensTheSecondTagScreenBeforeSending() throws Exception {
        // Adds a local tag group named Table service; the ticket is expected to list it among the
        // groups not entered and not asked before.
        db.ticket_tag_group_add("3", "False", "True", "False", "Table service", "*");
        db.order_line_add("Cola", "1", "3.0", "2", "Normal", "[]", "0", "0");
        ticket t = open("T1");
        assertEquals("[Table service]", ticket.notEnteredNotAskBeforeTagList.toString());
        // With that group still unset, send starts tickettag2 instead of posting, and the local
        // line stays (one order below).
        t.findViewById(R.id.buttonGonder).performClick();
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(tickettag2.class.getName(), next.getComponent().getClassName());
        assertEquals(1, db.orders().size());

        // a tag of the ticket stays on its group's button when other tags follow it
        ticket.tags = new org.json.JSONArray("[{\"tagName\":\"Service\",\"tag\":\"Takeaway\"},{\"tagName\":\"Guests\",\"tag\":\"2\"}]");
        tickettag2 second = org.robolectric.Robolectric.buildActivity(tickettag2.class, next).setup().get();
        ViewGroup groups = second.findViewById(R.id.tickettag_groups);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++) labels.add(((TextView) groups.getChildAt(i)).getText().toString());
        // labels.toString() is the failure message, so a failing run shows which labels were
        // found.
        assertTrue(labels.toString(), labels.contains("Service (Takeaway)"));
    }

    @Test
    public void theTagScreenShowsTheTicketsTagsAndTakesAnEmptiedFreeTagAsNone() throws Exception {
        ticket t = open("T1");
        // Static tags set after the ticket loads are what the tag screen reads when it opens.
        ticket.tags = new org.json.JSONArray("[{\"tagName\":\"Guests\",\"tag\":\"2\"},{\"tagName\":\"Service\",\"tag\":\"Takeaway\"}]");
        t.findViewById(R.id.buttonTaglar).performClick();
        tickettag tags = org.robolectric.Robolectric.buildActivity(tickettag.class, shadowOf(t).getNextStartedActivity()).setup().get();
        // Group buttons are found by numeric id; id 1 is expected to be Guests, labelled "name
        // (value)".
        assertEquals("Guests (2)", ((TextView) tags.findViewById(1)).getText().toString());

        tags.findViewById(1).performClick();
        // 666 is the id of the free-text entry the Guests group opens.
        EditText free = tags.findViewById(666);
        free.setText("5");
        // Typing a value and then clearing it is expected to store "0" for the group, not an empty
        // string.
        free.setText("");
        assertEquals("0", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("tickettag_Guests", ""));
    }

    @Test
    public void aNewTicketWithAskBeforeGroupsOpensTheTagScreenFirst() {
        // No Guests value is preset here, so the ask-before group is still unentered when the new
        // ticket opens.
        ticket t = StandIns.openTicket(StandIns.loginAndOpen("1234"), "T1");
        assertEquals("[Guests]", ticket.notEnteredTagList.toString());
        Intent toTags = shadowOf(t).getNextStartedActivity();
        assertEquals(tickettag.class.getName(), toTags.getComponent().getClassName());

        // the value chosen there stays shown on the ticket after products are added
        tickettag tags = org.robolectric.Robolectric.buildActivity(tickettag.class, toTags).setup().get();
        tags.findViewById(1).performClick();
        android.widget.GridLayout grid = tags.findViewById(R.id.tickettags);
        // Taps the last value button of the Guests group; the assertion at the end expects this to
        // be 4.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        // kapat closes the tag screen and starts the ticket again.
        tags.findViewById(R.id.kapat).performClick();
        ticket back = org.robolectric.Robolectric.buildActivity(ticket.class, shadowOf(tags).getNextStartedActivity()).setup().get();
        StandIns.waitFor(() -> back.productAdapter != null);
        back.findViewById(R.id.buttonUrunEkle).performClick();
        order o = org.robolectric.Robolectric.buildActivity(order.class, shadowOf(back).getNextStartedActivity()).setup().get();
        OrderTest.tapProduct(o, "Cola");
        o.findViewById(R.id.buttonTamam).performClick();
        ticket again = org.robolectric.Robolectric.buildActivity(ticket.class, shadowOf(o).getNextStartedActivity()).setup().get();
        StandIns.waitFor(() -> again.productAdapter != null);
        // The chosen value survives the trip through the order screen and the ticket reload.
        assertEquals("Guests : 4", ((TextView) ((LinearLayout) again.findViewById(R.id.taglar)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aTagChosenOnTheTagScreenShowsOnTheTicket() {
        ticket t = open("T1");
        t.findViewById(R.id.buttonTaglar).performClick();
        // the tags button asks for all groups
        assertEquals("1", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("tickettagistegi", ""));
        tickettag tags = org.robolectric.Robolectric.buildActivity(tickettag.class, shadowOf(t).getNextStartedActivity()).setup().get();
        // Id 2 is the Service group; its first value button is expected to be Takeaway.
        tags.findViewById(2).performClick();
        android.widget.GridLayout grid = tags.findViewById(R.id.tickettags);
        grid.getChildAt(0).performClick();
        tags.findViewById(R.id.kapat).performClick();
        ticket back = org.robolectric.Robolectric.buildActivity(ticket.class, shadowOf(tags).getNextStartedActivity()).setup().get();
        StandIns.waitFor(() -> back.productAdapter != null);
        LinearLayout shown = back.findViewById(R.id.taglar);
        // The newly chosen tag is shown as the last tag row.
        assertEquals("Service : Takeaway", ((TextView) shown.getChildAt(shown.getChildCount() - 1)).getText().toString());
        // The table name survives the trip through the tag screen.
        assertEquals("T1", back.tableName);
    }

    @Test
    public void anUnsentLineChangesItsQuantityOrIsRemoved() {
        db.order_line_add("Cola", "1", "3.0", "2", "Normal", "[]", "0", "0");
        ticket t = open("T1");
        typeNote(t, "window seat");
        // Row 1 is the unsent Cola line; a click with a freshly built row opens its edit dialog.
        View row = t.productAdapter.getView(1, null, t.productListView);
        t.productListView.performItemClick(row, 1, 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entering 3 is expected to be stored as "3.0" in the local line.
        LoginTest.find(edit.getWindow().getDecorView(), EditText.class).setText("3");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reload after the edit is complete once the list has two rows again.
        StandIns.waitFor(() -> t.product_arraylist.size() == 2);
        assertEquals("3.0", db.orders().get(0).get("quantity"));
        // the reload keeps the note typed and not yet sent
        assertEquals("window seat", TicketTest.text(t, R.id.adisyonnottext));

        t.productListView.performItemClick(row, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // A single looper pass lets the removal reach the local store.
        StandIns.waitFor(() -> true);
        assertEquals(0, db.orders().size());
    }

    @Test
    public void anAutomationCommandRunsOnTheTicket() throws Exception {
        StandIns.serverTicket("Admin", "T1", "1:1:Normal");
        // Two automation names in the otomasyon setting give two command rows in the dialog.
        ticket t = open("T1", "otomasyon", "Print Bill, Lock Ticket");
        t.findViewById(R.id.buttonOtomasyon).performClick();
        LinearLayout commands = ShadowDialog.getLatestDialog().findViewById(R.id.komutlar);
        assertEquals(2, commands.getChildCount());
        // Child 1 is Lock Ticket, the second name in the setting.
        commands.getChildAt(1).performClick();
        StandIns.waitFor(() -> "Lock Ticket".equals(LoginTest.toast()));
        JSONArray states = TicketTest.openTickets("T1").getJSONObject(0).getJSONArray("states");
        // The command's state is expected to show on the server ticket.
        assertTrue(states.toString().contains("\"stateName\":\"Lock Ticket\""));
    }

    @Test
    public void payOpensThePaymentScreenForTheTicket() throws Exception {
        // The ticket id is kept so it can be matched with the payment intent's extra.
        int id = StandIns.serverTicket("Admin", "T1", "1:1:Normal");
        ticket t = open("T1", "payment_config", "1");
        t.findViewById(R.id.buttonOdeme).performClick();
        StandIns.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent pay = shadowOf(t).getNextStartedActivity();
        assertEquals(payment.class.getName(), pay.getComponent().getClassName());
        assertEquals(String.valueOf(id), pay.getStringExtra("secilmisticket"));
        assertEquals("T1", pay.getStringExtra("masaadi"));
        // Only the prefix is checked, since the number after it depends on how many terminals were
        // registered earlier.
        assertTrue(pay.getStringExtra("terminal_id").startsWith("terminal-"));
    }

    @Test
    public void settingsHideTheCustomerTableAndPayButtons() {
        // A value of "0" hides the matching button; these three settings hide customer, table
        // change and payment.
        ticket t = open("T1", "musteri_sec_config", "0", "masa_degistir_config", "0", "payment_config", "0");
        assertEquals(View.GONE, t.findViewById(R.id.buttonMusteri).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.buttonMasaDegistir).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.buttonOdeme).getVisibility());
    }
}
