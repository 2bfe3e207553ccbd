/*
 * Robolectric tests that drive the order screen through its views and check the order lines the
 * database then holds. They cover product taps with one or several portions, tag dialog choices,
 * merging of equal lines under a preference, the quantity buttons and number picker of the search
 * drawer, and the return to the ticket screen. Every test runs after setUp, which rebuilds the
 * shared StandIns state and a fresh database helper and resets the static search quantity, so
 * nothing from an earlier test leaks in. The last two tests check ScrollableViewHelper on views
 * built by hand.
 */
package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    Application app;
    database db;

    @Before
    public void setUp() throws Exception {
        StandIns.restart();
        app = RuntimeEnvironment.getApplication();
        StandIns.dataUpdate();
        db = new database(app);
        // The field is static, so it outlives any one activity; one test sets it to 3 and another
        // expects 1.0 after a rejected entry, so it must be reset here.
        order.secilimiktarUrunArama = 1;
    }

    /**
     * merge is "1" to merge equal lines and "0" to keep them apart, as the merge test shows; it is
     * committed before the activity is built so the new screen sees it.
     */
    order open(String merge) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("siparis_birlestir_config", merge).commit();
        Intent intent = new Intent(app, order.class).putExtra("yeniadisyonmu", "hayır").putExtra("isCustomer", "no");
        return Robolectric.buildActivity(order.class, intent).setup().get();
    }

    /** Taps the product's button in the grid of the group shown. */
    static void tapProduct(order screen, String name) {
        GridView grid = screen.findViewById(R.id.urun_grid);
        // Each cell is built from the adapter instead of read from the grid's children, so the
        // match doesn't depend on what the grid has laid out; every button whose text equals the
        // name is clicked, so a repeated name would be tapped twice.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Button button = grid.getAdapter().getView(i, null, grid).findViewById(R.id.product_button);
            if (button.getText().toString().equals(name)) button.performClick();
        }
    }

    /** Taps a button of the order tag dialog shown, by the text it starts with. */
    static void tapTag(order screen, String text) {
        // The dialog's first ScrollView holds one child, and that child holds the tag buttons;
        // matching by prefix lets a label that carries more after the name, such as a price, still
        // be found, and every button with that prefix is clicked.
        ViewGroup tags = (ViewGroup) ((ScrollView) LoginTest.find(screen.tagDialog.getWindow().getDecorView(), ScrollView.class)).getChildAt(0);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((Button) tags.getChildAt(i)).getText().toString().startsWith(text)) tags.getChildAt(i).performClick();
        }
    }

    @Test
    public void aProductWithOnePortionBecomesALineAndTakesItsTags() {
        order screen = open("1");
        tapProduct(screen, "Tea");
        tapTag(screen, "Honey");
        ArrayList<HashMap<String, String>> lines = db.orders();
        assertEquals(1, lines.size());
        // Tea has one portion, so no portion dialog opens and the line takes "Normal" at 2.5; the
        // tag is stored as name|price and its group beside it.
        assertEquals("Normal", lines.get(0).get("portion"));
        assertEquals("2.5", lines.get(0).get("price"));
        assertEquals("[Honey|0.5]", lines.get(0).get("ordertags"));
        assertEquals("[Sugar]", lines.get(0).get("ordertag_groups"));
        assertEquals(1, ((ListView) screen.findViewById(R.id.secilen_urunler)).getAdapter().getCount());
    }

    @Test
    public void aProductWithSeveralPortionsAsksForOne() {
        order screen = open("1");
        ((ViewGroup) screen.findViewById(R.id.urun_gruplari)).getChildAt(1).performClick();
        tapProduct(screen, "Pizza");
        AlertDialog portions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pizza has several portions, so a list dialog opens; item 1 is "Large", priced 12.
        shadowOf(portions.getListView()).performItemClick(1);
        tapTag(screen, "Extra cheese");
        tapTag(screen, "Olives");
        HashMap<String, String> line = db.orders().get(0);
        assertEquals("Large", line.get("portion"));
        assertEquals("12", line.get("price"));
        // Tags from two groups are both kept, in the order tapped.
        assertEquals("[Extra cheese|1.5, Olives|1]", line.get("ordertags"));
    }

    @Test
    public void aGroupOfOneTagKeepsTheLastTagTapped() {
        order screen = open("1");
        tapProduct(screen, "Tea");
        tapTag(screen, "No sugar");
        tapTag(screen, "Honey");
        // Honey replaces No sugar, so only the tag tapped last stays.
        assertEquals("[Honey|0.5]", db.orders().get(0).get("ordertags"));
    }

    @Test
    public void equalLinesMergeWhenTheSettingIsOn() {
        order screen = open("1");
        tapProduct(screen, "Cola");
        tapProduct(screen, "Cola");
        assertEquals(1, db.orders().size());
        assertEquals(2.0, Double.parseDouble(db.orders().get(0).get("quantity")), 0.001);

        // The lines are cleared so the second half counts from none: with merging off, two taps
        // give two lines instead of one line of quantity 2.0.
        db.order_line_flush();
        screen = open("0");
        tapProduct(screen, "Cola");
        tapProduct(screen, "Cola");
        assertEquals(2, db.orders().size());
    }

    @Test
    public void doneReturnsToTheTicketWithTheLinesNotYetSent() throws Exception {
        // the forced ticket tag group "Guests" already has its value
        entities entityScreen = StandIns.loginAndOpen("1234", "tickettag_Guests", "2");
        ticket t = StandIns.openTicket(entityScreen, "T1");
        t.findViewById(R.id.buttonUrunEkle).performClick();
        // The order screen is built from the very intent the ticket screen started, so it gets
        // that ticket's extras.
        order screen = Robolectric.buildActivity(order.class, shadowOf(t).getNextStartedActivity()).setup().get();
        tapProduct(screen, "Cola");
        screen.findViewById(R.id.buttonTamam).performClick();
        ticket back = Robolectric.buildActivity(ticket.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The ticket's line list is filled after setup returns, so the asserts wait until its
        // adapter exists.
        StandIns.waitFor(() -> back.productAdapter != null);
        assertEquals("T1", back.tableName);
        // Row 0 is the line added on the order screen and shows the gonderilmedi string; row 1
        // carries "yeni".
        assertEquals(app.getString(R.string.gonderilmedi), back.product_arraylist.get(0).get("status"));
        assertEquals("yeni", back.product_arraylist.get(1).get("status"));
    }

    @Test
    public void theSearchDrawerFindsProductsAndSetsTheQuantity() {
        order screen = open("1");
        ListView drawer = screen.findViewById(R.id.urun_arama);
        // Row 0 of the drawer holds the search field, the quantity buttons and the result grid.
        View row = drawer.getAdapter().getView(0, null, drawer);
        row.findViewById(R.id.adet3).performClick();
        assertEquals(3.0, order.secilimiktarUrunArama, 0.001);
        ((EditText) row.findViewById(R.id.editTextMenuArama)).setText("piz");
        GridView found = row.findViewById(R.id.entity_grid_menu);
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).findViewById(R.id.product_button).performClick();
        // The quantity of 3 set above is stored as "3.0" on the line, with portion item 0,
        // "Small".
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("3.0", db.orders().get(0).get("quantity"));
        assertEquals("Small", db.orders().get(0).get("portion"));
    }

    @Test
    public void theNumberPickerRejectsZero() {
        order screen = open("1");
        ListView drawer = screen.findViewById(R.id.urun_arama);
        View row = drawer.getAdapter().getView(0, null, drawer);
        // adet6 opens a number picker instead of setting a fixed quantity.
        row.findViewById(R.id.adet6).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.buttonh0).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> true);
        assertEquals(app.getString(R.string.gercerlimiktargiriniz), LoginTest.toast());
        // A rejected entry leaves the quantity at the 1 set in setUp.
        assertEquals(1.0, order.secilimiktarUrunArama, 0.001);

        // nor a lone separator
        row.findViewById(R.id.adet6).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.buttonhV).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> true);
        assertEquals(1.0, order.secilimiktarUrunArama, 0.001);

        row.findViewById(R.id.adet6).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.buttonh7).performClick();
        picker.findViewById(R.id.buttonhV).performClick();
        picker.findViewById(R.id.buttonh5).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> true);
        // Keys 7, separator, 5 read as 7.5.
        assertEquals(7.5, order.secilimiktarUrunArama, 0.001);
    }

    @Test
    public void orderTagsOpensItsLayout() {
        Activity screen = Robolectric.buildActivity(order_tags.class).setup().get();
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 1);
    }

    @Test
    public void scrollPositionOfAScrollView() {
        order screen = open("1");
        ScrollView scroll = new ScrollView(screen);
        TextView tall = new TextView(screen);
        tall.setHeight(2000);
        scroll.addView(tall);
        // A viewport 500 high over content 2000 high, scrolled to 300: 300 from the top and 2000 -
        // 500 - 300 = 1200 from the bottom.
        scroll.layout(0, 0, 100, 500);
        tall.layout(0, 0, 100, 2000);
        scroll.scrollTo(0, 300);
        assertEquals(300, new ScrollableViewHelper().getScrollableViewScrollPosition(scroll, true));
        assertEquals(1200, new ScrollableViewHelper().getScrollableViewScrollPosition(scroll, false));
    }

    @Test
    public void scrollPositionOfARecyclerViewFromTheBottom() {
        order screen = open("1");
        android.support.v7.widget.RecyclerView list = new android.support.v7.widget.RecyclerView(screen);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(screen));
        list.setAdapter(new android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // Each row is 100 high, so the 20 rows below make 2000 in all.
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new android.support.v7.widget.RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // Exact 100 by 500 specs give the layout manager a real height, so it lays out the rows
        // that fit before the position is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 500);
        // rows 0 to 4 show: 15 rows of 100 lie below
        assertEquals(1500, new ScrollableViewHelper().getScrollableViewScrollPosition(list, false));
    }
}
