/*
 * Shows the entity screen. onCreate reads the user and settings from the default shared
 * preferences and builds one button per visible screen from the "ekranlar" setting. It then loads
 * the first screen's entities into a grid through a GraphQL query to the message server. The
 * static fields hold state that other screens share: ticket reads and clears
 * coklu_secimde_secili_ticket_id, and reuses graphql and the row map keys. When
 * kurum_ici_haberlesme_config is "1", onCreate starts NotificationService, registers on EventBus
 * and shows a chat list, which mesajGonder and onEvent both feed; onDestroy unregisters.
 */
package alreno.com.mobilev2_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import microsoft.aspnet.signalr.client.Logger;

/**
 * Entity (table) screen: the entity screens of "ekranlar" that the user's role and terminal may
 * see, the chosen screen's entities as buttons, and the internal chat when it is switched on.
 */
public class entities extends AppCompatActivity {
    public static entities thisEntities;
    /**
     * Id of a merged ticket. ticket uses it as its initial ticket id and empties it when no ticket
     * is found. onCreate resets it so each visit here starts without a selection.
     */
    public static String coklu_secimde_secili_ticket_id = "";
    public static String user_ayar_ticket_kontrolu_icin = "";
    public static int lastServerStatus = 0;
    /**
     * SignalR logger that writes each message to logcat under the tag "SignalR".
     */
    public static Logger logger = message -> Log.d("SignalR", message);
    public static ArrayList<HashMap<String, String>> urunlerIcinarraylist = new ArrayList<>();
    /**
     * Row keys shared with ticket's entity pickers, so entity_adapter rows built here and there
     * use the same names for name, color and label color.
     */
    public static String nameKey = "name";
    public static String colorKey = "color";
    public static String labelColorKey = "labelColor";

    database db;
    String userName, customerEntityType;
    /**
     * Rows behind the entity grid. ekranYukle replaces their contents in place, so the adapter
     * built in onCreate keeps working on the same list object.
     */
    final ArrayList<HashMap<String, String>> entityRows = new ArrayList<>();
    /**
     * Chat lines with the newest at index 0, because both mesajGonder and onEvent insert at the
     * front.
     */
    final ArrayList<String> chatMessages = new ArrayList<>();
    entity_adapter entityAdapter;
    chat_slide_adapter chatAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entities);
        thisEntities = this;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userName = settings.getString("useri", "");
        customerEntityType = settings.getString("musteri_varlik_tip", "");
        user_ayar_ticket_kontrolu_icin = userName;
        // Drops any merged-ticket selection and the ticket tags left from the last ticket, so a
        // ticket opened from here starts fresh.
        coklu_secimde_secili_ticket_id = "";
        ticket.tagarraylist.clear();

        db = new database(getApplicationContext());
        urunlerIcinarraylist = db.products_all_select();

        ((TextView) findViewById(R.id.kullanici)).setText(userName);
        entityAdapter = new entity_adapter(this, entityRows);
        ((GridView) findViewById(R.id.entity_grid)).setAdapter(entityAdapter);

        LinearLayout screenButtons = (LinearLayout) findViewById(R.id.ekranlar);
        ArrayList<String[]> screens = visibleScreens(settings.getString("ekranlar", ""),
                settings.getString("userrole", ""), settings.getString("terminal", ""));
        for (final String[] screen : screens) {
            Button button = new Button(this);
            button.setText(screen[0]);
            // The lambda captures this iteration's own array, so each button loads its own screen
            // name.
            button.setOnClickListener(v -> ekranYukle(screen[0]));
            screenButtons.addView(button);
        }
        // The first visible screen loads at once; with no visible screen the grid stays empty.
        if (!screens.isEmpty()) {
            ekranYukle(screens.get(0)[0]);
        }

        // Logout opens login with the extra "cikis" set to "evet" and closes this activity.
        findViewById(R.id.cikis).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), login.class);
            intent.putExtra("cikis", "evet");
            startActivity(intent);
            finish();
        });

        // Chat is set up only when the setting is "1". Otherwise chatAdapter stays null and the
        // activity is never registered, so onEvent is not delivered.
        if (settings.getString("kurum_ici_haberlesme_config", "0").equals("1")) {
            startService(new Intent(getApplicationContext(), NotificationService.class));
            EventBus.getDefault().register(this);
            findViewById(R.id.chat_panel).setVisibility(View.VISIBLE);
            chatMessages.addAll(db.getChatMessages());
            chatAdapter = new chat_slide_adapter(this, chatMessages);
            ((ListView) findViewById(R.id.chat_list)).setAdapter(chatAdapter);
            findViewById(R.id.chat_send).setOnClickListener(v -> mesajGonder());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers the case where chat was off and onCreate never registered this
        // activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * The screens of "ekranlar" ("name|role|terminal|entityTypeId;" each, missing parts count as
     * "*") that the role and the terminal may see, as {name, role, terminal, entityTypeId}.
     */
    static ArrayList<String[]> visibleScreens(String ekranlar, String userRole, String terminal) {
        ArrayList<String[]> screens = new ArrayList<>();
        for (String item : ekranlar.split(";")) {
            // Skips blank pieces, such as an empty setting (which splits into one empty string) or
            // the gap in ";;".
            if (item.trim().isEmpty()) continue;
            // The limit -1 keeps trailing empty fields, so "A||" still yields three parts; the
            // loop below turns missing and empty fields into "*".
            String[] parts = item.split("\\|", -1);
            String[] screen = new String[4];
            for (int i = 0; i < 4; i++) {
                screen[i] = i < parts.length && !parts[i].isEmpty() ? parts[i] : "*";
            }
            // A screen is kept when its role and its terminal are each "*" or equal to the user's
            // value, ignoring case. Example: "Hall|waiter||3;Bar" with role "Waiter" yields {Hall,
            // waiter, *, 3} and {Bar, *, *, *}.
            if ((screen[1].equals("*") || screen[1].equalsIgnoreCase(userRole))
                    && (screen[2].equals("*") || screen[2].equalsIgnoreCase(terminal))) {
                screens.add(screen);
            }
        }
        return screens;
    }

    /** Posts one GraphQL document to the message server with the token login stored. */
    static void graphql(Context context, String query, JSONObjectRequestListener listener) {
        // The URL is built from sunucu_ip and messaging_server_port (default "9000"), and the
        // stored access_token goes out as a Bearer header. The listener receives the parsed JSON
        // reply or the networking error.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject body = new JSONObject();
        try {
            body.put("query", query);
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and the listener is never called.
            return;
        }
        AndroidNetworking.post("http://" + settings.getString("sunucu_ip", "") + ":" + settings.getString("messaging_server_port", "9000") + "/api/graphql")
                .addJSONObjectBody(body)
                .addHeaders("Authorization", "Bearer " + settings.getString("access_token", ""))
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(listener);
    }

    /**
     * Loads one entity screen's buttons from the message server.
     */
    void ekranYukle(String screenName) {
        // Every entity of the screen is marked as a customer when the screen's entity type equals
        // the customer entity type setting, ignoring case. Each row carries this as isCustomer
        // "yes" or "no".
        final String isCustomer = db.entity_types_select(screenName).equalsIgnoreCase(customerEntityType) ? "yes" : "no";
        // JSONObject.quote wraps the name in double quotes and escapes quotes and backslashes, so
        // it forms a valid GraphQL string literal.
        graphql(this, "query q{items:getEntityScreenItems(name:" + JSONObject.quote(screenName) + "){name,caption,color,labelColor}}",
                new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray items = response.getJSONObject("data").getJSONArray("items");
                            // The clear comes after data.items has been read, so a reply without
                            // it leaves the previous screen's entities in place.
                            entityRows.clear();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                HashMap<String, String> row = new HashMap<>();
                                row.put(nameKey, item.getString("name"));
                                row.put(colorKey, item.getString("color"));
                                row.put(labelColorKey, item.getString("labelColor"));
                                row.put("isCustomer", isCustomer);
                                entityRows.add(row);
                            }
                            entityAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A reply without data.items, or an item lacking name, color or
                            // labelColor, shows the messageservice text.
                            Toast.makeText(entities.this, getString(R.string.messageservice), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(entities.this, getString(R.string.messageservice), Toast.LENGTH_LONG).show();
                    }
                });
    }

    void mesajGonder() {
        EditText text = (EditText) findViewById(R.id.chat_text);
        // Blank input sends nothing and leaves the field as it is.
        if (text.getText().toString().trim().isEmpty()) return;
        // The "userName:" prefix lets onEvent recognise and skip the server's echo of this user's
        // own message.
        String message = userName + ":" + text.getText().toString().trim();
        text.setText("");
        // The message is stored and shown before the server answers. A failed post only shows a
        // toast; the message stays in the list and in the store.
        db.addChatMessage(message);
        chatMessages.add(0, message);
        chatAdapter.notifyDataSetChanged();
        graphql(this, "mutation m{postBroadcastMessage(message:" + JSONObject.quote(message) + "){id}}",
                new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(entities.this, getString(R.string.messageservice), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * A message of the notification channel: chat messages of other users are stored and listed.
     */
    @Subscribe
    public void onEvent(ActivityToFragmentEvent event) {
        try {
            // The event text must parse as a JSON object. Only type "Chat" is handled, and other
            // types are ignored.
            JSONObject message = new JSONObject(event.getMsg());
            final String text = message.optString("message");
            // Messages that start with this user's "name:" prefix were already added by
            // mesajGonder, so skipping them avoids a duplicate.
            if (message.optString("type").equals("Chat") && !text.startsWith(userName + ":")) {
                // EventBus with a plain @Subscribe delivers on the posting thread, which need not
                // be the main thread. The list and adapter changes are therefore moved onto the UI
                // thread.
                runOnUiThread(() -> {
                    db.addChatMessage(text);
                    chatMessages.add(0, text);
                    chatAdapter.notifyDataSetChanged();
                });
            }
        } catch (JSONException e) {
            Log.e("entities", "not a message: " + event.getMsg());
        }
    }
}
