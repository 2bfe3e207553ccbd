/*
 * Runs order entry against the local database. onCreate adds one coloured button per product
 * group, and grupSec fills the product grid with that group's products. satirekle takes a tapped
 * product, lets the user pick a portion, and satirEkle writes an order line with the shared
 * quantity, then offers the product's order tag groups. Each change reloads the unsent lines
 * through satirlariGoster, which may merge equal lines first. onOrderTagClick rewrites a line's
 * tag string in the store, and tamam returns to ticket with the number of lines listed.
 */
package alreno.com.mobilev2_android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Order screen: product groups and their products; a product tapped becomes an unsent line (its
 * portion chosen, then its order tags), listed below until "done" returns to the ticket.
 */
public class order extends AppCompatActivity {
    public static final String NAME = "name";
    public static final String PRICE = "price";
    public static final String QUANTITY = "quantity";
    /**
     * Quantity given to every line that satirEkle writes. It is reset to 1 in each onCreate, and
     * being static it can be read or set from outside this activity.
     */
    public static double secilimiktarUrunArama = 1;

    database db;
    String yeniadisyonmu, isCustomer;
    final ArrayList<HashMap<String, String>> productRows = new ArrayList<>();
    final ArrayList<HashMap<String, String>> lines = new ArrayList<>();
    product_adapter productAdapter;
    selected_product_adapter linesAdapter;
    AlertDialog tagDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        db = new database(getApplicationContext());
        // Missing extras act as an empty bundle, so the defaults "hayır" and "no" apply.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        yeniadisyonmu = extras.getString("yeniadisyonmu", "hayır");
        isCustomer = extras.getString("isCustomer", "no");
        secilimiktarUrunArama = 1;

        productAdapter = new product_adapter(this, this, productRows);
        ((GridView) findViewById(R.id.urun_grid)).setAdapter(productAdapter);
        linesAdapter = new selected_product_adapter(this, lines);
        ((ListView) findViewById(R.id.secilen_urunler)).setAdapter(linesAdapter);

        LinearLayout groups = (LinearLayout) findViewById(R.id.urun_gruplari);
        ArrayList<HashMap<String, String>> productGroups = db.product_groups();
        for (final HashMap<String, String> group : productGroups) {
            Button button = new Button(this);
            button.setText(group.get("name"));
            // Color.parseColor throws IllegalArgumentException on a value it cannot parse, so each
            // group needs valid "color" and "foregorund" values.
            button.setBackgroundColor(Color.parseColor(group.get("color")));
            button.setTextColor(Color.parseColor(group.get("foregorund")));
            // Each button carries its group's id, which grupSec parses with Integer.parseInt, so
            // the id must be numeric.
            button.setOnClickListener(v -> grupSec(group.get("id")));
            groups.addView(button);
        }
        // The first group's products are shown at once.
        if (!productGroups.isEmpty()) grupSec(productGroups.get(0).get("id"));

        ArrayList<NavDrawerItem> drawerItems = new ArrayList<>(Collections.singletonList(new NavDrawerItem()));
        ((ListView) findViewById(R.id.urun_arama)).setAdapter(new NavDrawerListAdapterForUrunArama(getApplicationContext(), drawerItems, this));
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.order_drawer);
        findViewById(R.id.buttonAra).setOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
        findViewById(R.id.buttonTamam).setOnClickListener(v -> tamam());
        // Lists the unsent lines already in the local store before any product is tapped.
        satirlariGoster();
    }

    void grupSec(String groupId) {
        productRows.clear();
        // The list contents are replaced in place, so the adapter built in onCreate sees the new
        // products.
        productRows.addAll(db.products(Integer.parseInt(groupId)));
        productAdapter.notifyDataSetChanged();
    }

    /** Lists the unsent lines, merging equal ones first when the setting asks for it. */
    void satirlariGoster() {
        // Merging is on unless siparis_birlestir_config holds something other than "1". It runs in
        // the store before the lines are read back.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("siparis_birlestir_config", "1").equals("1")) {
            db.ayni_olan_siparisleri_birlestir();
        }
        lines.clear();
        lines.addAll(db.orders());
        linesAdapter.notifyDataSetChanged();
    }

    /**
     * A product tapped: with several portions the user picks one, with one it is taken.
     * productId is the server's product id, id the product's row in the local store.
     */
    public void satirekle(String productId, String name, String id) {
        // The local row id, not the server product id, selects the portions. A product with no
        // portions adds nothing.
        final ArrayList<HashMap<String, String>> portions = db.portions(Integer.parseInt(id));
        if (portions.size() == 1) {
            satirEkle(productId, name, portions.get(0));
        } else if (portions.size() > 1) {
            String[] labels = new String[portions.size()];
            for (int i = 0; i < labels.length; i++) {
                // Each choice shows the portion's name and price, for example "Large 12.50". The
                // index tapped picks the same portion from the list.
                labels[i] = portions.get(i).get("name") + " " + portions.get(i).get("price");
            }
            new AlertDialog.Builder(this).setTitle(name)
                    .setItems(labels, (dialog, which) -> satirEkle(productId, name, portions.get(which)))
                    .show();
        }
    }

    void satirEkle(String productId, String name, HashMap<String, String> portion) {
        // Writes the line with the current shared quantity, the portion's price and name, an empty
        // tag list "[]" and two "0" fields. The returned row id then reads the stored line back.
        long lineId = db.order_line_add(name, String.valueOf(secilimiktarUrunArama), portion.get("price"), productId,
                portion.get("name"), "[]", "0", "0");
        HashMap<String, String> line = db.order_line((int) lineId);
        // The tag string starts empty, and onOrderTagClick builds on it with each tag tapped.
        line.put("tagstring", "");
        satirlariGoster();
        // productId must parse as an int here. addTags uses the line's stored portion to choose
        // the tag groups.
        addTags(line, Integer.parseInt(productId), (int) lineId);
    }

    /** Offers the product's order tag groups for the line's portion; each tag is a button. */
    void addTags(HashMap<String, String> line, int productId, int lineId) {
        ArrayList<HashMap<String, String>> groups = db.order_tag_groups(productId, line.get("portion"));
        // Products with no tag groups for this portion get no dialog.
        if (groups.isEmpty()) return;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (HashMap<String, String> group : groups) {
            Button header = new Button(this);
            header.setText(group.get("name"));
            // Disabled group buttons serve as headings above their tags.
            header.setEnabled(false);
            layout.addView(header);
            for (HashMap<String, String> tag : db.order_tags(Integer.parseInt(group.get("id")))) {
                Button button = new Button(this);
                button.setText(tag.get("name") + " " + tag.get("price"));
                // The button's tag holds the group's "max", which onOrderTagClick reads back and
                // parses as an int.
                button.setTag(group.get("max"));
                button.setOnClickListener(new OrderTagClickListener(this, line, group.get("name"), tag.get("name"), tag, lineId));
                layout.addView(button);
            }
        }
        android.widget.ScrollView scroll = new android.widget.ScrollView(this);
        scroll.addView(layout);
        // The OK button has no listener, so it only closes the dialog; each tag was already
        // written when it was tapped.
        tagDialog = new AlertDialog.Builder(this).setTitle(line.get("name")).setView(scroll)
                .setPositiveButton(R.string.tamam, null).show();
    }

    /**
     * A tag tapped: it joins the line's tags ("name|price^group" each, joined by "@"), replacing
     * the group's oldest tag when the group already holds its maximum, and the line is rewritten.
     */
    static void onOrderTagClick(order owner, HashMap line, String groupKey, String tagKey, HashMap tag, int position, View view) {
        ArrayList<String> tags = new ArrayList<>();
        // Splitting an empty string gives one empty piece, which is skipped, so a fresh line
        // starts with no tags.
        for (String t : String.valueOf(line.get("tagstring")).split("@")) {
            if (!t.isEmpty()) tags.add(t);
        }
        int max = Integer.parseInt(String.valueOf(view.getTag()));
        ArrayList<String> inGroup = new ArrayList<>();
        for (String t : tags) {
            // Group membership is matched by the "^group" suffix. Tags keep their insertion order,
            // so inGroup.get(0) is the oldest one.
            if (t.endsWith("^" + groupKey)) inGroup.add(t);
        }
        // Example: tagstring "Hot|0^Temp", group Temp with max 1, and "Cold" at price 0 tapped.
        // "Hot|0^Temp" is removed and the result is "Cold|0^Temp". With a max of 0, tags are only
        // ever added.
        if (max > 0 && inGroup.size() >= max) tags.remove(inGroup.get(0));
        tags.add(tagKey + "|" + tag.get("price") + "^" + groupKey);
        String tagString = android.text.TextUtils.join("@", tags);
        line.put("tagstring", tagString);
        // The joined tags are stored inside brackets, together with the line's portion and price,
        // and the visible list is then reloaded.
        owner.db.order_line_edit((String) line.get("portion"), "[" + tagString + "]", (String) line.get(PRICE), position);
        owner.satirlariGoster();
    }

    void tamam() {
        Intent intent = new Intent(getApplicationContext(), ticket.class);
        intent.putExtra("yeniadisyonmu", yeniadisyonmu);
        intent.putExtra("isCustomer", isCustomer);
        // newTicket is 1 only when yeniadisyonmu is "evet". eklenen_urunler carries the number of
        // lines now listed, counted after any merge.
        intent.putExtra("newTicket", yeniadisyonmu.equals("evet") ? 1 : 0);
        intent.putExtra("eklenen_urunler", lines.size());
        startActivity(intent);
        finish();
    }
}
