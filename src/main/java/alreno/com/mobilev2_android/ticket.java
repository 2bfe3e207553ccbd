/*
 * Shows and edits one entity's ticket against a GraphQL message server, with the local order lines
 * as its unsent part. onCreate reads extras and settings, rebuilds tag state with etiketDurumu and
 * starts ticketadetkontrol, which queries the entity's open tickets. ticket_oper reloads the
 * ticket, and merging, automation, line edits and error retries all end by calling it. Writes to a
 * terminal ticket go through terminalIle, which registers a terminal once and saves its id; each
 * write then creates or loads the terminal ticket, applies its changes and closes it within one
 * mutation. The static fields share tag state with the tag screens and with entities.
 */
package alreno.com.mobilev2_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ticket screen of one entity: its open ticket (or the picker when it has several), the orders
 * sent and not yet sent, totals, note, tags and customer; sends the unsent lines to the server.
 */
public class ticket extends AppCompatActivity {
    public static String statusKey = "status";
    /**
     * Static, so it outlives this activity; it is reset to an empty array when the screen is
     * opened with a "name" extra.
     */
    public static JSONArray tags = new JSONArray();
    /**
     * Forced tag groups that still have no value, rebuilt by etiketDurumu. ticket_oper checks this
     * list before a new ticket; gonder checks the next one before sending.
     */
    public static ArrayList<String> notEnteredTagList = new ArrayList<>();
    public static ArrayList<String> notEnteredNotAskBeforeTagList = new ArrayList<>();
    /**
     * Chosen ticket tags as maps with "tagname" and "tagvalue", shared across screens. They are
     * emptied by entities.onCreate, on a named open and after a successful send.
     */
    public static ArrayList<HashMap<String, String>> tagarraylist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> ticket_tag_groups = new ArrayList<>();
    public static ticket thisTicket;

    /**
     * Shared selection set for the open-tickets query in acikAdisyonlar. It covers totals,
     * calculations, tags, states, entities, and each order with its tags and states.
     */
    static final String TICKET_FIELDS = "id,uid,number,date,note,totalAmount,remainingAmount,calculations{name,calculationAmount},"
            + "tags{tagName,tag},states{stateName,state},entities{type,name},"
            + "orders{id,productId,name,quantity,portion,price,user,tags{tag,price,quantity},states{stateName,state}}";

    ArrayList<HashMap<String, String>> currentTagArrayList = new ArrayList<>();
    ArrayList<HashMap<String, String>> product_arraylist = new ArrayList<>();
    ArrayList<Integer> dialogTicketIds = new ArrayList<>();
    ArrayList<Integer> selectedTicketIds = new ArrayList<>();
    HashMap<String, String> ticketNotes = new HashMap<>();
    HashMap<String, String> ticketNumbers = new HashMap<>();
    HashMap<String, String> ticketOrderTotals = new HashMap<>();
    HashMap<String, String> ticketTotalAmounts = new HashMap<>();
    JSONArray ticketEntities = new JSONArray();
    JSONArray ticketOrders = new JSONArray();
    JSONArray ticketStates = new JSONArray();
    JSONObject ticketCountResponse;
    JSONObject ticketsResponse;
    ListView productListView;
    String customerEntityType = "";
    String initialTicketId = "0";
    String isCustomer = "no";
    String noteText = "";
    String orderTotal = "0";
    String pendingCustomerName = "";
    String remainingAmount = "0";
    String selectedTicketId = "";
    String tableName = "";
    String tagGroupName = "";
    String tagsShown = "";
    String tempMadd = "";
    String ticketId = "";
    String ticketIdList = "";
    String ticketNote = "";
    String ticketNumber = "";
    String ticketSelected = "0";
    String ticketStatus = "";
    String ticketUid = "";
    String totalAmount = "0";
    /**
     * Copied from the extra yeniadisyonmu. When it is "evet", ticket_oper loads no server ticket
     * and gonder creates a new one.
     */
    String transferMode = "hayır";
    /**
     * Stays null until the user confirms a note; once set, it overrides the note of every reloaded
     * ticket.
     */
    String typedNote;
    String userCheckFlag = "1";
    String customerName = "";
    String entityType = "";
    TextView calculatedTextView;
    TextView calculatedTitleView;
    TextView noteTextView;
    boolean hasPendingCustomer;
    FirebaseFirestore firestoreDB;
    database database;
    int hasUnsentOrders;
    int sentOrderCount;
    int ticketCount;
    int ticketExists;
    int ticketLoaded;
    ticket_product_adapter productAdapter;
    AlertDialog alertDialog;
    AlertDialog ticketsDialog;
    AlertDialog choiceDialog;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        thisTicket = this;
        firestoreDB = FirebaseFirestore.getInstance();
        database = new database(getApplicationContext());
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Missing extras act as an empty bundle.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The entity name falls back to the saved "varlik" and is saved again, so coming back
        // without a name extra reopens the same entity.
        tableName = extras.getString("name", settings.getString("varlik", ""));
        settings.edit().putString("varlik", tableName).commit();
        transferMode = extras.getString("yeniadisyonmu", "hayır");
        isCustomer = extras.getString("isCustomer", "no");
        if (isCustomer == null) isCustomer = "no";
        userCheckFlag = settings.getString("diger_personeller_config", "1");
        customerEntityType = settings.getString("musteri_varlik_tip", "");
        // A non-customer entity's type is the first item of varlik_tip split on ", ", so "Tables,
        // Rooms" gives "Tables".
        entityType = isCustomer.equals("yes") ? customerEntityType : settings.getString("varlik_tip", "").split(", ")[0];
        // An empty merged-ticket selection becomes "0".
        initialTicketId = entities.coklu_secimde_secili_ticket_id.isEmpty() ? "0" : entities.coklu_secimde_secili_ticket_id;
        ((TextView) findViewById(R.id.masaadi)).setText(tableName);
        if (extras.containsKey("name")) {
            // opened from an entity's button: no tags of the last ticket carry over
            tags = new JSONArray();
            tagarraylist.clear();
        }

        // Fills the not-entered tag lists and the tag bar before the count below leads to any
        // check of them.
        etiketDurumu();

        productListView = (ListView) findViewById(R.id.product_list);
        productListView.setOnItemClickListener((parent, view, position, id) -> {
            HashMap<String, String> row = product_arraylist.get(position);
            // Only lines with status "yeni" can be edited; taps on sent orders are ignored.
            if (!"yeni".equals(row.get("status"))) return;
            // Counts the "yeni" rows up to and including the tapped one, giving a rank from 1. For
            // rows [sent, yeni, yeni], tapping position 2 gives 2, which order_line_rowid reads.
            int unsent = 0;
            for (int i = 0; i <= position; i++) {
                if ("yeni".equals(product_arraylist.get(i).get("status"))) unsent++;
            }
            HashMap<String, String> line = database.order_line_rowid(unsent);
            // The price comes from the list row and the id, name and quantity from the stored
            // line.
            new TicketClickListener(this, line.get("id"), line.get("name"), line.get("quantity"), row.get("price")).onClick(view);
        });

        findViewById(R.id.buttonUrunEkle).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), order.class);
            intent.putExtra("yeniadisyonmu", transferMode);
            // tagarraylist travels as its toString text.
            intent.putExtra("tagarraylist", tagarraylist.toString());
            intent.putExtra("isCustomer", isCustomer);
            startActivity(intent);
        });
        findViewById(R.id.buttonNot).setOnClickListener(v -> notDuzenle());
        findViewById(R.id.buttonTaglar).setOnClickListener(v -> {
            // tickettagistegi is "1" when the tag screen is opened from this button; ticket_oper
            // writes "0" before opening that screen for a new ticket.
            settings.edit().putString("tickettagistegi", "1").commit();
            startActivity(etiketEkrani(tickettag.class));
        });
        findViewById(R.id.buttonOtomasyon).setOnClickListener(v -> otomasyonSec());
        findViewById(R.id.buttonGonder).setOnClickListener(v -> gonder());
        // The customer picker lists entities of customerEntityType. The table picker lists
        // entities of this entity's type, without the current table.
        ayaraGore(R.id.buttonMusteri, "musteri_sec_config", v -> varlikSec(customerEntityType, true));
        ayaraGore(R.id.buttonMasaDegistir, "masa_degistir_config", v -> varlikSec(entityType, false));
        // Payment needs a terminal id, so terminalIle registers one first when none is saved. The
        // intent carries the current ticketId, which is empty when no ticket is loaded.
        ayaraGore(R.id.buttonOdeme, "payment_config", v -> terminalIle(() -> {
            Intent intent = new Intent(getApplicationContext(), payment.class);
            intent.putExtra("secilmisticket", ticketId);
            intent.putExtra("masaadi", tableName);
            intent.putExtra("terminal_id", settings.getString("terminal_id", ""));
            startActivity(intent);
        }));

        // Counting the entity's open tickets is what starts the load.
        new ticketadetkontrol().kontrol();
    }

    /**
     * Shows the button only when its setting is "1", with a missing setting counting as "1". A
     * hidden button keeps its listener but cannot be tapped.
     */
    private void ayaraGore(int buttonId, String setting, View.OnClickListener listener) {
        View button = findViewById(buttonId);
        button.setVisibility(settings.getString(setting, "1").equals("1") ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
    }

    /**
     * The tag groups of the user's role; forced groups still without a value go to
     * notEnteredTagList (asked before creating a ticket) or notEnteredNotAskBeforeTagList.
     */
    void etiketDurumu() {
        // The groups are read from the local store for the user's role.
        ticket_tag_groups = database.tickettaggroups(settings.getString("userrole", ""));
        notEnteredTagList.clear();
        notEnteredNotAskBeforeTagList.clear();
        for (HashMap<String, String> group : ticket_tag_groups) {
            String name = group.get("name");
            // A saved value other than "0" is a tag already chosen and replaces any earlier entry
            // for its group. For example, a saved "tickettag_Guests" of "4" yields {tagname:
            // Guests, tagvalue: 4}.
            String value = settings.getString("tickettag_" + name, "0");
            if (!"0".equals(value)) {
                tagGroupName = name;
                // The walk goes backwards so that a removal does not shift entries still to be
                // visited.
                for (int i = tagarraylist.size() - 1; i >= 0; i--) {
                    if (name.equals(tagarraylist.get(i).get("tagname"))) tagarraylist.remove(i);
                }
                HashMap<String, String> tag = new HashMap<>();
                tag.put("tagname", name);
                tag.put("tagvalue", value);
                tagarraylist.add(tag);
            }
            // A group counts as entered when it has a saved value or any entry in tagarraylist.
            boolean entered = !"0".equals(value);
            for (HashMap<String, String> tag : tagarraylist) entered |= name.equals(tag.get("tagname"));
            // force_value and ask_before_creating_ticket are compared with "true" ignoring case;
            // the contains checks keep each name once.
            if ("true".equalsIgnoreCase(group.get("force_value")) && !entered) {
                if ("true".equalsIgnoreCase(group.get("ask_before_creating_ticket"))) {
                    if (!notEnteredTagList.contains(name)) notEnteredTagList.add(name);
                } else if (!notEnteredNotAskBeforeTagList.contains(name)) {
                    notEnteredNotAskBeforeTagList.add(name);
                }
            }
        }
        // the tags chosen for this ticket stay shown until it is sent
        LinearLayout bar = (LinearLayout) findViewById(R.id.taglar);
        // The bar is rebuilt from scratch, so each tag in tagarraylist appears once.
        bar.removeAllViews();
        for (HashMap<String, String> tag : tagarraylist) {
            TextView view = new TextView(this);
            view.setText(tag.get("tagname") + " : " + tag.get("tagvalue"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            bar.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        }
    }

    /**
     * Both tag screens get the same extras. eklenen_urunler is the number of unsent lines in the
     * local store.
     */
    Intent etiketEkrani(Class<?> screen) {
        Intent intent = new Intent(getApplicationContext(), screen);
        intent.putExtra("yeniadisyonmu", transferMode);
        intent.putExtra("isCustomer", isCustomer);
        intent.putExtra("tagarraylist", tagarraylist.toString());
        intent.putExtra("eklenen_urunler", database.orders().size());
        return intent;
    }

    void graphql(String query, JSONObjectRequestListener listener) {
        entities.graphql(this, query, listener);
    }

    /** Answers on the main thread; an error shows the message service text. */
    abstract class Answer implements JSONObjectRequestListener {
        @Override
        public void onError(ANError anError) {
            Toast.makeText(ticket.this, getString(R.string.messageservice), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Produces a JSON string literal, which GraphQL accepts as a string; null is sent as an empty
     * string literal.
     */
    static String q(String text) {
        return JSONObject.quote(text == null ? "" : text);
    }

    /** Fetches the entity's open tickets and hands them to TicketOperListener; a new ticket has none yet. */
    void ticket_oper() {
        // The list and counters are cleared at once, so a stale ticket is not shown while the
        // reply is awaited.
        product_arraylist.clear();
        if (productAdapter != null) productAdapter.notifyDataSetChanged();
        sentOrderCount = 0;
        hasUnsentOrders = 0;
        // No server ticket is expected in "evet" mode, or when there are no open tickets and none
        // has been chosen.
        boolean noTicket = transferMode.equals("evet") || (ticketCount == 0 && ticketSelected.equals("0"));
        // If a forced tag group must be answered before a new ticket, the tag screen opens with
        // tickettagistegi "0" and this screen closes.
        if (noTicket && !notEnteredTagList.isEmpty()) {
            settings.edit().putString("tickettagistegi", "0").commit();
            startActivity(etiketEkrani(tickettag.class));
            finish();
            return;
        }
        TicketOperListener listener = new TicketOperListener(this) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // a note typed and not yet sent stays over the reloaded ticket's note
                if (typedNote != null) {
                    noteText = typedNote;
                    ((TextView) findViewById(R.id.adisyonnottext)).setText(noteText);
                }
            }
        };
        // In "evet" mode the request is skipped, and the listener gets a reply with an empty
        // ticket list in the same data.ticket shape the server sends.
        if (transferMode.equals("evet")) {
            try {
                listener.onResponse(new JSONObject("{\"data\":{\"ticket\":[]}}"));
            } catch (JSONException ignored) {
            }
            return;
        }
        acikAdisyonlar(listener);
    }

    /** Asks the message server for the entity's open tickets. */
    void acikAdisyonlar(JSONObjectRequestListener listener) {
        // The alias "ticket" places the list under data.ticket, and isClosed:false asks only for
        // open tickets.
        graphql("query q{ticket:getTickets(entityType:" + q(entityType) + ",entityName:" + q(tableName) + ",isClosed:false){" + TICKET_FIELDS + "}}", listener);
    }

    void ticket_yok_ise_uyar() {
        // Clears the merged-ticket choice so the next visit starts without it. The dialog cannot
        // be cancelled, only confirmed, which returns to entities.
        entities.coklu_secimde_secili_ticket_id = "";
        new AlertDialog.Builder(this)
                .setMessage(R.string.adisyonbulunamadi)
                .setCancelable(false)
                .setPositiveButton(R.string.tamam, (dialog, which) -> {
                    startActivity(new Intent(getApplicationContext(), entities.class));
                    finish();
                })
                .show();
    }

    void adisyon_birlestir() {
        // With fewer than two ids there is nothing to merge, so the count check runs again
        // instead.
        if (selectedTicketIds.size() < 2) {
            new ticketadetkontrol().kontrol();
            return;
        }
        // The id list prints like "[12, 15]", which is valid GraphQL list syntax.
        graphql("mutation m{ticket:mergeTickets(ticketIds:" + selectedTicketIds + "){id}}", new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    selectedTicketId = response.getJSONObject("data").getJSONObject("ticket").getString("id");
                } catch (JSONException e) {
                    onError(null);
                    return;
                }
                // The merged ticket's id becomes the selection both here and in entities, and
                // ticket_oper reloads with ticketSelected set.
                entities.coklu_secimde_secili_ticket_id = selectedTicketId;
                selectedTicketIds.clear();
                ticketSelected = "1";
                ticket_oper();
            }
        });
    }

    /** Shows the entities of a type to choose a customer, or a table to move the ticket to. */
    void varlikSec(String type, boolean customer) {
        graphql("query q{items:getEntities(type:" + q(type) + "){name}}", new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                try {
                    JSONArray items = response.getJSONObject("data").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        String name = items.getJSONObject(i).getString("name");
                        // For a table move, the current table is left out of the choices.
                        if (!customer && name.equals(tableName)) continue;
                        HashMap<String, String> row = new HashMap<>();
                        row.put(entities.nameKey, name);
                        // Picker rows all use a fixed gray background and black label.
                        row.put(entities.colorKey, "#E0E0E0");
                        row.put(entities.labelColorKey, "#000000");
                        rows.add(row);
                    }
                } catch (JSONException e) {
                    onError(null);
                    return;
                }
                GridView grid = new GridView(ticket.this);
                grid.setNumColumns(3);
                ListAdapter adapter = customer ? new customer_adapter(ticket.this, ticket.this, rows)
                        : new entity_change_adapter(ticket.this, ticket.this, rows);
                grid.setAdapter(adapter);
                choiceDialog = new AlertDialog.Builder(ticket.this).setView(grid)
                        .setNegativeButton(R.string.iptal, null).show();
            }
        });
    }

    void musterisec(String name) {
        // Closes the picker if one is open, then records the name.
        if (choiceDialog != null) choiceDialog.dismiss();
        musterisecek(name);
    }

    void musterisecek(String name) {
        // The name is only kept and shown here; gonder sends it as a second entity of
        // customerEntityType. null becomes empty, which gonder treats as no customer.
        customerName = name == null ? "" : name;
        ((TextView) findViewById(R.id.musteri)).setText(customerName);
    }

    /** Moves the ticket, or the lines not yet sent, to another table. */
    void masadegisimi(String name) {
        if (choiceDialog != null) choiceDialog.dismiss();
        // Without a server ticket, or in "evet" mode, only the local table name changes and is
        // saved, and gonder later sends it.
        if (ticketId.isEmpty() || transferMode.equals("evet")) {
            settings.edit().putString("varlik", name).commit();
            tableName = name;
            ((TextView) findViewById(R.id.masaadi)).setText(tableName);
            return;
        }
        // With a ticket, one mutation loads it on this terminal, gives it the new entity and
        // closes it; on success the app returns to entities.
        terminalIle(() -> {
            String terminal = q(settings.getString("terminal_id", ""));
            graphql("mutation m{l:loadTerminalTicket(terminalId:" + terminal + ",ticketId:" + q(ticketId) + "){id} "
                    + "e:changeEntityOfTerminalTicket(terminalId:" + terminal + ",type:" + q(entityType) + ",name:" + q(name) + "){id} "
                    + "c:closeTerminalTicket(terminalId:" + terminal + ")}", new Answer() {
                @Override
                public void onResponse(JSONObject response) {
                    startActivity(new Intent(getApplicationContext(), entities.class));
                    finish();
                }
            });
        });
    }

    void notDuzenle() {
        final EditText input = new EditText(this);
        input.setText(noteText);
        new AlertDialog.Builder(this).setTitle(R.string.not).setView(input)
                .setPositiveButton(R.string.tamam, (dialog, which) -> {
                    // Both fields change: gonder sends noteText, and typedNote keeps the note over
                    // later reloads.
                    noteText = typedNote = input.getText().toString();
                    ((TextView) findViewById(R.id.adisyonnottext)).setText(noteText);
                })
                .setNegativeButton(R.string.iptal, null).show();
    }

    /** Runs the job once this device has a terminal on the message server. */
    void terminalIle(Runnable job) {
        // A saved terminal_id is reused as it is. Otherwise registerTerminal runs and its id is
        // saved before the job runs; a reply without data.id shows the error toast and skips the
        // job.
        if (!settings.getString("terminal_id", "").isEmpty()) {
            job.run();
            return;
        }
        graphql("mutation m{id:registerTerminal(user:" + q(settings.getString("useri", "")) + ",ticketType:" + q(settings.getString("adisyon_tip", ""))
                + ",department:" + q(settings.getString("departman", "")) + ",terminal:" + q(settings.getString("terminal", "")) + ")}", new Answer() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    settings.edit().putString("terminal_id", response.getJSONObject("data").getString("id")).commit();
                } catch (JSONException e) {
                    onError(null);
                    return;
                }
                job.run();
            }
        });
    }

    /** The GraphQL list of a local line's order tags: "[name|price, ...]" with groups "[group, ...]". */
    static String orderTags(HashMap<String, String> line) {
        // Example: ordertags "[Hot|0, Extra|2]" with ordertag_groups "[Temp, Add]" gives
        // [{tagName:"Temp",tag:"Hot",quantity:1}{tagName:"Add",tag:"Extra",quantity:1}]. GraphQL
        // does not require commas between the objects.
        String tags = line.get("ordertags"), groups = line.get("ordertag_groups");
        StringBuilder list = new StringBuilder("[");
        // A missing value, or a tag string of two characters or fewer such as "[]", gives "[]".
        if (tags != null && groups != null && tags.length() > 2) {
            String[] names = tags.substring(1, tags.length() - 1).split(", ");
            String[] groupNames = groups.substring(1, groups.length() - 1).split(", ");
            // Pairs tags with groups by index and stops at the shorter list; only the text before
            // "|" is sent as the tag.
            for (int i = 0; i < names.length && i < groupNames.length; i++) {
                list.append("{tagName:").append(q(groupNames[i])).append(",tag:").append(q(names[i].split("\\|")[0])).append(",quantity:1}");
            }
        }
        return list.append("]").toString();
    }

    /** Sends the unsent lines, tags, note, customer and entity to the server ticket. */
    void gonder() {
        // Forced groups that are not yet answered open tickettag2 instead of sending.
        if (!notEnteredNotAskBeforeTagList.isEmpty()) {
            startActivity(etiketEkrani(tickettag2.class));
            return;
        }
        terminalIle(() -> {
            String terminal = q(settings.getString("terminal_id", ""));
            StringBuilder m = new StringBuilder("mutation m{");
            // A new terminal ticket is created when none is loaded or in "evet" mode; otherwise
            // the open ticket is loaded by id.
            if (ticketId.isEmpty() || transferMode.equals("evet")) {
                m.append("t:createTerminalTicket(terminalId:").append(terminal).append("){id} ");
            } else {
                m.append("t:loadTerminalTicket(terminalId:").append(terminal).append(",ticketId:").append(q(ticketId)).append("){id} ");
            }
            m.append("e:changeEntityOfTerminalTicket(terminalId:").append(terminal).append(",type:").append(q(entityType)).append(",name:").append(q(tableName)).append("){id} ");
            if (!customerName.isEmpty()) {
                m.append("k:changeEntityOfTerminalTicket(terminalId:").append(terminal).append(",type:").append(q(customerEntityType)).append(",name:").append(q(customerName)).append("){id} ");
            }
            ArrayList<HashMap<String, String>> lines = database.orders();
            // Each order gets its own alias o0, o1, and so on, because GraphQL rejects two fields
            // with the same response name and different arguments. productid and quantity go in
            // unquoted, so they must be numeric literals.
            for (int i = 0; i < lines.size(); i++) {
                HashMap<String, String> line = lines.get(i);
                m.append("o").append(i).append(":addOrderToTerminalTicket(terminalId:").append(terminal)
                        .append(",productId:").append(line.get("productid")).append(",quantity:").append(line.get("quantity"))
                        .append(",portion:").append(q(line.get("portion"))).append(",orderTags:").append(orderTags(line)).append("){id} ");
            }
            StringBuilder tagList = new StringBuilder("[");
            for (HashMap<String, String> tag : tagarraylist) {
                tagList.append("{tagName:").append(q(tag.get("tagname"))).append(",tag:").append(q(tag.get("tagvalue"))).append("}");
            }
            // The note and the ticket tags are written in one update; the tag objects are not
            // comma separated, which GraphQL allows.
            m.append("u:updateTerminalTicket(terminalId:").append(terminal).append(",note:").append(q(noteText)).append(",tags:").append(tagList).append("]){id} ");
            // The terminal ticket is closed last, after every change above.
            m.append("c:closeTerminalTicket(terminalId:").append(terminal).append(")}");
            graphql(m.toString(), new Answer() {
                @Override
                public void onResponse(JSONObject response) {
                    // Runs only on success. The local lines are flushed, the saved tag values and
                    // tickettagistegi are removed, and the shared tag list is emptied. After an
                    // error all of these stay for another try.
                    database.order_line_flush();
                    SharedPreferences.Editor editor = settings.edit();
                    for (HashMap<String, String> group : ticket_tag_groups) editor.remove("tickettag_" + group.get("name"));
                    editor.remove("tickettagistegi").commit();
                    tagarraylist.clear();
                    // Posts a refresh message and ignores its reply apart from the error toast.
                    graphql("mutation m{postTicketRefreshMessage(id:0){id}}", new Answer() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    });
                    // auto_logout "evet", in any case, goes to login; any other value goes back to
                    // entities.
                    Class<?> next = settings.getString("auto_logout", "").equalsIgnoreCase("evet") ? login.class : entities.class;
                    startActivity(new Intent(getApplicationContext(), next));
                    finish();
                }
            });
        });
    }

    /** Offers the automation commands chosen in the settings; one tapped runs on the ticket. */
    void otomasyonSec() {
        View view = getLayoutInflater().inflate(R.layout.select_otomasyon, null);
        LinearLayout commands = (LinearLayout) view.findViewById(R.id.komutlar);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton(R.string.iptal, null).create();
        // Commands come from "otomasyon" split on ", ", and blank entries get no button.
        for (final String command : settings.getString("otomasyon", "").split(", ")) {
            if (command.trim().isEmpty()) continue;
            Button button = new Button(this);
            button.setText(command);
            button.setOnClickListener(v -> {
                dialog.dismiss();
                otomasyonCalistir(command);
            });
            commands.addView(button);
        }
        dialog.show();
    }

    void otomasyonCalistir(String command) {
        // Automation needs a ticket already on the server, so an empty ticketId only shows the
        // gonderilmedi text.
        if (ticketId.isEmpty()) {
            Toast.makeText(this, getString(R.string.gonderilmedi), Toast.LENGTH_LONG).show();
            return;
        }
        terminalIle(() -> {
            String terminal = q(settings.getString("terminal_id", ""));
            // One mutation loads the ticket, runs the command with an empty value and closes it.
            // On success the command name is shown and the ticket reloaded.
            graphql("mutation m{l:loadTerminalTicket(terminalId:" + terminal + ",ticketId:" + q(ticketId) + "){id} "
                    + "a:executeAutomationCommandForTerminalTicket(terminalId:" + terminal + ",name:" + q(command) + ",value:\"\"){id} "
                    + "c:closeTerminalTicket(terminalId:" + terminal + ")}", new Answer() {
                @Override
                public void onResponse(JSONObject response) {
                    Toast.makeText(ticket.this, command, Toast.LENGTH_LONG).show();
                    ticket_oper();
                }
            });
        });
    }

    /** A fetch error: offers to retry the operation or to go back to the entity screen. */
    void errorDialogMaker(String message, String op) {
        // Only one error dialog is shown at a time; one already showing is dismissed first.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.tamam, (dialog, which) -> {
                    // op names the step to retry, and any other value just closes the dialog.
                    if (op.equals("ticket_oper")) ticket_oper();
                    else if (op.equals("ticketadetkontrol")) new ticketadetkontrol().kontrol();
                })
                .setNegativeButton(R.string.iptal, (dialog, which) -> {
                    startActivity(new Intent(getApplicationContext(), entities.class));
                    finish();
                })
                .show();
    }

    /** A tapped unsent line: its quantity changes, or it is removed. */
    static void onUnsentLineClick(ticket owner, String id, String name, String quantity, String price, View view) {
        final EditText input = new EditText(owner);
        input.setText(quantity);
        new AlertDialog.Builder(owner).setTitle(name).setView(input)
                .setPositiveButton(R.string.tamam, (dialog, which) -> {
                    try {
                        // Non-numeric input shows a toast, and zero or a negative number keeps the
                        // old quantity; in every case the ticket reloads.
                        double qty = Double.parseDouble(input.getText().toString());
                        if (qty > 0) owner.database.order_line_update_qty(Integer.parseInt(id), qty);
                    } catch (NumberFormatException e) {
                        Toast.makeText(owner, owner.getString(R.string.gercerlimiktargiriniz), Toast.LENGTH_LONG).show();
                    }
                    owner.ticket_oper();
                })
                .setNeutralButton(R.string.sil, (dialog, which) -> {
                    // Removes the line from the local store before the reload.
                    owner.database.order_line_delete(Integer.parseInt(id));
                    owner.ticket_oper();
                })
                .setNegativeButton(R.string.iptal, null)
                .show();
    }

    /** Counts the entity's open tickets; TicketAdetKontrolListener opens one or offers the picker. */
    class ticketadetkontrol {
        final ticket outer = ticket.this;

        void kontrol() {
            // Resets the picker state from any previous count before asking again.
            ticketIdList = "";
            dialogTicketIds.clear();
            acikAdisyonlar(new TicketAdetKontrolListener(this));
        }
    }
}
