/*
 * Robolectric tests of the payment screen for a ticket that StandIns creates on the test server,
 * opened the way a user reaches it from the ticket screen. setUp adds two payment types, creates
 * ticket T1 and waits until the screen shows its 26.50 balance and both payment buttons, since
 * both arrive after setup returns. The helpers type on the keypad, tap a payment button and wait
 * for its result dialog, and read dialog text. Tests cover part and full payments, calculation
 * buttons, unit selection from order rows, split, a refused or unreachable server, tag taps, a
 * zero amount and the drawer.
 */
package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    Application app;
    payment screen;
    /**
     * Kept so a test can build a second payment screen from the same intent.
     */
    android.content.Intent opened;

    @Before
    public void setUp() throws Exception {
        StandIns.restart();
        app = RuntimeEnvironment.getApplication();
        database db = new database(app);
        db.payment_type_add("Cash", "#4CAF50", "Cash", "");
        db.payment_type_add("Card", "#2196F3", "Card", "|Admin");
        StandIns.serverTicket("Admin", "T1", "3:2:Large", "1:1:Normal");
        screen = open("T1");
        StandIns.waitFor(() -> text(R.id.balanceAmount).equals("26.50") && ((GridLayout) screen.findViewById(R.id.paymentTypes)).getChildCount() == 2);
    }

    /** Opens the payment screen of a table's ticket from its ticket screen. */
    payment open(String table) {
        ticket t = StandIns.openTicket(StandIns.loginAndOpen("1234", "payment_config", "1"), table);
        t.findViewById(R.id.buttonOdeme).performClick();
        // The payment activity is started only after asynchronous work, so its intent is waited
        // for before it is taken.
        StandIns.waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
        opened = shadowOf(t).getNextStartedActivity();
        return Robolectric.buildActivity(payment.class, opened).setup().get();
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void keys(int... ids) {
        // clickNumbers gets the key's view as if the keypad had sent the click.
        for (int id : ids) screen.clickNumbers(screen.findViewById(id));
    }

    void pay(int type) {
        ((GridLayout) screen.findViewById(R.id.paymentTypes)).getChildAt(type).performClick();
        // The result dialog appears before its title is filled, so a non-empty title marks that
        // the payment's outcome is in.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().length() > 0);
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aPartPaymentThenTheRestClosesTheTicket() throws Exception {
        assertEquals("T1", text(R.id.entityName));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.productList)).getAdapter().getItemCount());
        // calculation buttons: the helper's payment types this role may use
        StandIns.waitFor(() -> ((GridLayout) screen.findViewById(R.id.calculationTypes)).getChildCount() == 3);
        // one adds the amount typed as its calculation, shown as the tip of the reloaded ticket
        keys(R.id.buttonFive);
        ((GridLayout) screen.findViewById(R.id.calculationTypes)).getChildAt(0).performClick();
        // 26.50 plus the 5.00 calculation gives 31.50.
        StandIns.waitFor(() -> text(R.id.balanceAmount).equals("31.50"));
        assertEquals("Tip: +5.00", text(R.id.tipView));
        assertEquals(31.5, TicketTest.openTickets("T1").getJSONObject(0).getDouble("totalAmount"), 0.001);

        // X clears the typed amount, then 1 and 0 make 10; paying 10 of 31.50 leaves 21.50.
        keys(R.id.buttonX, R.id.buttonOne, R.id.buttonZero);
        pay(0);
        assertEquals(app.getString(R.string.payment_successful), dialogText(R.id.dialogTitle));
        assertTrue(dialogText(R.id.dialogResult).endsWith("21.50"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(21.5, TicketTest.openTickets("T1").getJSONObject(0).getDouble("remainingAmount"), 0.001);

        keys(R.id.buttonBalance);
        // The dialog shown now is kept so the wait below can tell the result dialog from it.
        android.app.Dialog partDialog = ShadowDialog.getLatestDialog();
        ((GridLayout) screen.findViewById(R.id.paymentTypes)).getChildAt(1).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != partDialog && ShadowDialog.getLatestDialog().findViewById(R.id.dialogResult) != null);
        assertTrue(dialogText(R.id.dialogResult).endsWith("0.00"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // A zero balance closes the ticket, and OK leaves for the entities screen.
        assertEquals(entities.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, TicketTest.openTickets("T1").length());
    }

    RecyclerView.ViewHolder firstOrder() {
        RecyclerView orders = screen.findViewById(R.id.productList);
        // Specs of 0 measure without bounds; the layout after it makes the holder for position 0
        // exist.
        orders.measure(0, 0);
        orders.layout(0, 0, 320, 400);
        return orders.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void tappedOrdersSelectUnitsToPay() {
        RecyclerView.ViewHolder pizza = firstOrder();
        // Each tap adds one unit at 12: 12.00, then 24.00; the third tap clears the selection and
        // empties the field.
        pizza.itemView.performClick();
        assertEquals("12.00", text(R.id.remainingAmount));
        pizza.itemView.performClick();
        assertEquals("24.00", text(R.id.remainingAmount));
        pizza.itemView.performClick();
        assertEquals("", text(R.id.remainingAmount));
    }

    @Test
    public void selectedUnitsNeverExceedTheBalance() {
        keys(R.id.buttonTwo, R.id.buttonZero);
        pay(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        StandIns.waitFor(() -> text(R.id.balanceAmount).equals("6.50"));
        // Paying 20 leaves 6.50, so one unit at 12 is cut to 6.50.
        firstOrder().itemView.performClick();
        assertEquals("6.50", text(R.id.remainingAmount));
    }

    @Test
    public void splitDividesTheTotalByTheParts() {
        keys(R.id.buttonTwo, R.id.buttonSplit);
        // 2 then split: 26.50 / 2 = 13.25.
        assertEquals("13.25", text(R.id.remainingAmount));
        keys(R.id.buttonX);
        // X clears the parts and the typed amount.
        assertEquals("", text(R.id.remainingAmount));
        // clear shows the balance again
        assertEquals("26.50", text(R.id.totalAmount));
    }

    @Test
    public void aRefusedPaymentIsNotShownAsPaid() throws Exception {
        // The terminal id comes from the preferences, with "" if it was never set.
        String terminal = android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("terminal_id", "");
        // the terminal's ticket is closed elsewhere, so the server refuses the payment
        StandIns.graphql("mutation m{c:closeTerminalTicket(terminalId:\"" + terminal + "\")}");
        keys(R.id.buttonFive);
        pay(0);
        assertEquals("Payment Error", dialogText(R.id.dialogTitle));
        // The refused payment leaves the whole 26.50 still due on the server.
        assertEquals(26.5, TicketTest.openTickets("T1").getJSONObject(0).getDouble("remainingAmount"), 0.001);
    }

    @Test
    public void anUnreachableServerEndsThePaymentWithAMessage() {
        StandIns.server.stop();
        keys(R.id.buttonFive);
        pay(0);
        // With the server stopped, the payment ends in a dialog that shows the cantreachmserver
        // string.
        assertEquals(app.getString(R.string.error_cantreachmserver), dialogText(R.id.dialogResult));
    }

    @Test
    public void paymentButtonsShowWithoutTheHelper() {
        // The preference is changed, then a new screen is built from the saved intent; it must
        // still show both payment types.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("helper_portu_ayar", "1/api/helper").commit();
        payment again = Robolectric.buildActivity(payment.class, opened).setup().get();
        StandIns.waitFor(() -> ((GridLayout) again.findViewById(R.id.paymentTypes)).getChildCount() == 2);
    }

    @Test
    public void aTagOfALineOfPartUnitsOrWithoutPriceSelectsItsUnits() throws Exception {
        // The data is reloaded with that price replaced by 0 before a second ticket is made.
        LoginTest.restartWithData("\"price\": 2.5", "\"price\": 0");
        StandIns.serverTicket("Admin", "T2", "1:1.5:Normal:Sugar/Honey", "1:1:Normal:Sugar/No sugar");
        screen = open("T2");
        StandIns.waitFor(() -> text(R.id.balanceAmount).equals("0.75"));
        RecyclerView orders = screen.findViewById(R.id.productList);
        // The quantity text expected on row 0 and row 1 after its first tag is tapped.
        String[] selected = {"1.50 (1)", "1 (1)"};
        for (int i = 0; i < 2; i++) {
            // Laid out again on each pass so the holder for position i exists.
            orders.measure(0, 0);
            orders.layout(0, 0, 320, 2000);
            RecyclerView.ViewHolder tea = orders.findViewHolderForAdapterPosition(i);
            // a row's tags are handed to its list 100 ms after the row is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            RecyclerView tags = tea.itemView.findViewById(R.id.tagList);
            tags.measure(0, 0);
            tags.layout(0, 0, 320, 100);
            tags.getChildAt(0).findViewById(R.id.tagName).performClick();
            assertEquals(selected[i], ((TextView) tea.itemView.findViewById(R.id.quantity)).getText().toString());
        }
    }

    @Test
    public void anAmountOfZeroIsRefused() {
        keys(R.id.buttonZero);
        ((GridLayout) screen.findViewById(R.id.paymentTypes)).getChildAt(0).performClick();
        // A zero amount is refused with a toast before any payment starts.
        assertEquals(app.getString(R.string.gercerlimiktargiriniz), LoginTest.toast());
    }

    @Test
    public void theToolbarOpensTheDrawerAndQuitLeaves() {
        DrawerLayout drawer = screen.findViewById(R.id.drawerLayout);
        screen.findViewById(R.id.toolbar).performClick();
        // Robolectric draws nothing, so the drawer's slide is stepped as drawing frames would
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // clickQuit is called directly with a null view, and the screen must then be finishing.
        screen.clickQuit(null);
        assertTrue(screen.isFinishing());
    }
}
