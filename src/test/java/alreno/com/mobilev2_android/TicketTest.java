/*
 * Checks how the ticket screen loads and shows what the server holds for a table. Tickets are
 * built through StandIns.serverTicket and GraphQL mutations, then opened from the entity screen
 * after login with PIN 1234. Assertions read the row adapter, the sentOrderCount and
 * hasUnsentOrders fields and the total text views. openTickets queries the server for a table's
 * open tickets, with the fields the assertions need. Other tests stop the server partway through
 * to reach the fetch error dialog, or start ticket with hand-built intents to reach the transfer
 * and chosen-ticket paths.
 */
package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test runs in Robolectric's simulated Android environment.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        // No data update is run here, so only the ticket data created by each test is involved.
        StandIns.restart();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads a ticket view's text as a String for direct comparison.
     */
    static String text(ticket t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    /**
     * isClosed:false limits the result to open tickets; the array under alias t is empty when the
     * table has none.
     */
    static JSONArray openTickets(String table) throws Exception {
        return StandIns.graphql("query q{t:getTickets(entityType:\"Tables\",entityName:\"" + table + "\",isClosed:false){id,note,totalAmount,remainingAmount,"
                + "entities{type,name},tags{tagName,tag},states{stateName,state},orders{name,quantity,portion,tags{tagName,tag,price}}}}").getJSONArray("t");
    }

    @Test
    public void anEntityWithoutTicketOpensAnEmptyTicket() {
        ticket t = StandIns.openTicket(StandIns.loginAndOpen("1234"), "T1");
        // A table with no open ticket shows no rows and an empty total text.
        assertEquals(0, t.productAdapter.getCount());
        assertEquals("T1", text(t, R.id.masaadi));
        assertEquals("", text(t, R.id.calculatedText));
    }

    @Test
    public void oneTicketShowsItsOrdersTotalsAndTags() throws Exception {
        // Orders product 3 with quantity 2, Large, tagged Extra cheese, and product 1 with
        // quantity 1.
        int id = StandIns.serverTicket("Admin", "T1", "3:2:Large:Toppings/Extra cheese", "1:1:Normal");
        // The next mutation addresses this terminal as terminal-2, so it relies on the server
        // numbering it after the one serverTicket registered.
        StandIns.graphql("mutation m{t:registerTerminal(user:\"Admin\",ticketType:\"Ticket\",department:\"Restaurant\",terminal:\"Bar\")}");
        // Loads the ticket on the second terminal, adds a tip of 3, sets the note and a Guests
        // tag, pays 10 cash and closes it.
        StandIns.graphql("mutation m{l:loadTerminalTicket(terminalId:\"terminal-2\",ticketId:\"" + id + "\"){id} "
                + "c:addCalculationToTerminalTicket(terminalId:\"terminal-2\",calculationName:\"Tip\",amount:3){id} "
                + "u:updateTerminalTicket(terminalId:\"terminal-2\",note:\"window\",tags:[{tagName:\"Guests\",tag:\"4\"}]){id} "
                + "p:payTerminalTicket(terminalId:\"terminal-2\",paymentTypeName:\"Cash\",amount:10,executePaymentProcessors:\"true\"){ticketId} "
                + "x:closeTerminalTicket(terminalId:\"terminal-2\")}");
        entities screen = StandIns.loginAndOpen("1234");
        ticket t = StandIns.openTicket(screen, "T1");
        assertEquals(3, t.productAdapter.getCount());
        // Both orders came from the server, so both count as sent.
        assertEquals(2, t.sentOrderCount);
        // A loaded ticket's title joins the table name and the ticket id with " - ".
        assertEquals("T1 - " + id, text(t, R.id.masaadi));
        assertEquals("window", text(t, R.id.adisyonnottext));
        assertEquals("Guests : 4", ((TextView) ((LinearLayout) t.findViewById(R.id.taglar)).getChildAt(0)).getText().toString());
        // 2 x (12 + 1.50) + 2.50 = 29.50, a tip of 3, 10 paid
        assertEquals("29.50\n3.00\n32.5\n10.00\n22.50", text(t, R.id.calculatedTitle));
        assertTrue(text(t, R.id.calculatedText).startsWith(app.getString(R.string.payment_tickettotal)));

        // the next table's ticket starts without them
        ticket next = StandIns.openTicket(screen, "T2");
        // ticket.tagarraylist is static, so opening another table must clear it and not carry T1's
        // Guests tag.
        assertEquals(0, ((LinearLayout) next.findViewById(R.id.taglar)).getChildCount());
        assertEquals(0, ticket.tagarraylist.size());
    }

    @Test
    public void unsentLinesAreAddedToTheBalance() throws Exception {
        // Product 1 at quantity 2 gives the 5.00 sent subtotal below.
        StandIns.serverTicket("Admin", "T1", "1:2:Normal");
        new database(app).order_line_add("Tea", "2", "2.5", "1", "Normal", "[Honey|0.5]", "0", "0");
        ticket t = StandIns.openTicket(StandIns.loginAndOpen("1234"), "T1");
        assertEquals(4, t.productAdapter.getCount());
        // The unsent Tea line marks the ticket as having unsent orders.
        assertEquals(1, t.hasUnsentOrders);
        // Worked balance: 5.00 sent plus unsent Tea at 2 x (2.5 + 0.5) = 6.00 gives 11.00.
        assertEquals("5.00\n6.00\n11.00", text(t, R.id.calculatedTitle));
    }

    @Test
    public void transferModeListsOnlyTheLinesNotYetSent() throws Exception {
        StandIns.serverTicket("Admin", "T1", "1:2:Normal");
        new database(app).order_line_add("Cola", "1", "3", "2", "Normal", "[]", "0", "0");
        entities screen = StandIns.loginAndOpen("1234");
        // A hand-built intent with yeniadisyonmu set to evet and isCustomer set to no reaches the
        // transfer path without the entity screen's tap.
        Intent intent = new Intent(app, ticket.class).putExtra("name", "T1").putExtra("yeniadisyonmu", "evet").putExtra("isCustomer", "no");
        ticket t = Robolectric.buildActivity(ticket.class, intent).setup().get();
        StandIns.waitFor(() -> t.productAdapter != null);
        // Only the local Cola line is listed, at index 1, and the server ticket's amount is not
        // used, so the total is "0".
        assertEquals(2, t.productAdapter.getCount());
        assertEquals("Cola", t.product_arraylist.get(1).get("name"));
        assertEquals("0", t.totalAmount);
    }

    @Test
    public void severalTicketsOfferThePickerWhichMergesThem() throws Exception {
        // Two tickets on T2 make the picker appear; worked merged total: product 1 at 2.50 plus 2
        // x 3.00 for product 2 = 8.50.
        int first = StandIns.serverTicket("Admin", "T2", "1:1:Normal");
        int second = StandIns.serverTicket("Admin", "T2", "2:2:Normal");
        ticket t = StandIns.openTicket(StandIns.loginAndOpen("1234"), "T2");
        assertTrue(t.ticketsDialog.isShowing());
        // Each picker row's id is its ticket id; clicking a row's first child selects that ticket.
        LinearLayout rows = t.ticketsDialog.findViewById(R.id.komutlar);
        ((LinearLayout) rows.findViewById(first)).getChildAt(0).performClick();
        ((LinearLayout) rows.findViewById(second)).getChildAt(0).performClick();
        assertEquals(2, t.selectedTicketIds.size());
        // The positive button merges the selected tickets; loading is complete once sentOrderCount
        // reaches 2.
        t.ticketsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> t.sentOrderCount == 2);
        assertEquals(1, openTickets("T2").length());
        assertEquals(8.5, openTickets("T2").getJSONObject(0).getDouble("totalAmount"), 0.001);
    }

    @Test
    public void thePickerOpensTheTicketOfARow() throws Exception {
        StandIns.serverTicket("Admin", "T2", "1:1:Normal");
        int second = StandIns.serverTicket("Admin", "T2", "2:2:Normal");
        ticket t = StandIns.openTicket(StandIns.loginAndOpen("1234"), "T2");
        ((LinearLayout) t.ticketsDialog.findViewById(R.id.komutlar)).getChildAt(4).performClick();
        StandIns.waitFor(() -> t.productAdapter != null);
        assertEquals(String.valueOf(second), t.ticketId);
        assertEquals("Cola", t.product_arraylist.get(1).get("name"));
    }

    @Test
    public void anotherUsersTicketWarnsUnlessAllowed() throws Exception {
        StandIns.serverTicket("Waiter", "T1", "1:1:Normal");
        // With diger_personeller_config set to 0, a ticket owned by another user shows a warning
        // naming that user, and no rows are loaded.
        ticket t = StandIns.openTicket(StandIns.loginAndOpen("1234", "diger_personeller_config", "0"), "T1");
        assertEquals(app.getString(R.string.digerpersonellerkullanici) + " Waiter", LoginTest.dialogMessage());
        assertNull(t.productAdapter);
    }

    @Test
    public void aFetchErrorOffersToRetry() throws Exception {
        ticket t = StandIns.openTicket(StandIns.loginAndOpen("1234"), "T1");
        StandIns.server.stop();
        // The server is stopped first, so this direct refetch fails and the retry dialog is shown.
        t.ticket_oper();
        StandIns.waitFor(() -> t.alertDialog != null && t.alertDialog.isShowing());
        assertEquals(app.getString(R.string.error_fetchtickets), LoginTest.dialogMessage());
    }

    @Test
    public void aCountErrorIsShown() {
        entities screen = StandIns.loginAndOpen("1234");
        StandIns.server.stop();
        // Stopping the server before the tap makes the ticket count request fail, and the same
        // fetch error message is expected.
        StandIns.openTicket(screen, "T1");
        assertEquals(app.getString(R.string.error_fetchtickets), LoginTest.dialogMessage());
    }

    @Test
    public void aChosenTicketThatIsGoneIsReported() {
        entities screen = StandIns.loginAndOpen("1234");
        // The static chosen-ticket id is set to 99, which the server does not hold, before a
        // ticket is opened with yeniadisyonmu set to hayır.
        entities.coklu_secimde_secili_ticket_id = "99";
        Intent intent = new Intent(app, ticket.class).putExtra("name", "T1").putExtra("yeniadisyonmu", "hayır");
        Robolectric.buildActivity(ticket.class, intent).setup();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.adisyonbulunamadi), LoginTest.dialogMessage());
    }
}
