package alreno.com.mobilev2_android;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** Starts the stand-in servers in this process, fresh for each test, and drives the app as its tests need. */
final class StandIns {
    static StandInServer server;

    static StandInServer restart(String dataFile) throws Exception {
        if (server != null) server.stop();
        server = new StandInServer(new File(dataFile));
        server.start(9000);
        // the device id the licence check sends; Robolectric's device has none
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        return server;
    }

    static StandInServer restart() throws Exception {
        return restart("stubs/data.json");
    }

    /** Sends a query to the message server stand-in as another device would, and answers its "data". */
    static JSONObject graphql(String query) throws Exception {
        String token = new JSONObject(post("/Token", "application/x-www-form-urlencoded", "grant_type=password")).getString("access_token");
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:9000/api/graphql").openConnection();
        http.setRequestProperty("Authorization", "Bearer " + token);
        return new JSONObject(send(http, "application/json", new JSONObject().put("query", query).toString())).getJSONObject("data");
    }

    private static String post(String path, String type, String body) throws Exception {
        return send((HttpURLConnection) new URL("http://127.0.0.1:9000" + path).openConnection(), type, body);
    }

    private static String send(HttpURLConnection http, String type, String body) throws Exception {
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", type);
        http.getOutputStream().write(body.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /** Logs in with the PIN behind the licence check, then sets the settings and opens the entity screen login opens. */
    static entities loginAndOpen(String pin, String... settings) {
        login login = Robolectric.buildActivity(login.class).setup().get();
        waitFor(() -> true);
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.loginPin));
        login.enteredPin = pin;
        login.ME263("OK");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(login).edit();
        for (int i = 0; i < settings.length; i += 2) editor.putString(settings[i], settings[i + 1]);
        editor.commit();
        entities screen = Robolectric.buildActivity(entities.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> ((GridView) screen.findViewById(R.id.entity_grid)).getAdapter().getCount() > 0);
        return screen;
    }

    /** The menu, tags and ticket tags of the stand-in in the local store, as login's data update puts them. */
    static void dataUpdate() {
        login login = Robolectric.buildActivity(login.class).setup().get();
        login.guncelleClickFunction(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        database db = new database(login);
        waitFor(() -> db.tickettags("2").size() == 2);
    }

    /** Taps an entity's button on the entity screen and opens the ticket screen it starts. */
    static ticket openTicket(entities screen, String name) {
        GridView grid = screen.findViewById(R.id.entity_grid);
        for (int i = 0; i < screen.entityRows.size(); i++) {
            if (screen.entityRows.get(i).get(entities.nameKey).equals(name)) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.entity_button).performClick();
            }
        }
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ticket t = Robolectric.buildActivity(ticket.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(() -> t.productAdapter != null || ShadowDialog.getLatestDialog() != before || shadowOf(t).peekNextStartedActivity() != null);
        return t;
    }

    /** A ticket another device sends for a table: orders as "productId:quantity:portion[:group/tag]"; answers its id. */
    static int serverTicket(String user, String table, String... orders) throws Exception {
        String terminal = graphql("mutation m{id:registerTerminal(user:\"" + user + "\",ticketType:\"Ticket\",department:\"Restaurant\",terminal:\"Bar\")}").getString("id");
        StringBuilder m = new StringBuilder("mutation m{t:createTerminalTicket(terminalId:\"" + terminal + "\"){id} e:changeEntityOfTerminalTicket(terminalId:\""
                + terminal + "\",type:\"Tables\",name:\"" + table + "\"){id} ");
        for (int i = 0; i < orders.length; i++) {
            String[] o = orders[i].split(":");
            String tags = o.length > 3 ? "[{tagName:\"" + o[3].split("/")[0] + "\",tag:\"" + o[3].split("/")[1] + "\",quantity:1}]" : "[]";
            m.append("o").append(i).append(":addOrderToTerminalTicket(terminalId:\"").append(terminal).append("\",productId:").append(o[0])
                    .append(",quantity:").append(o[1]).append(",portion:\"").append(o[2]).append("\",orderTags:").append(tags).append("){id} ");
        }
        m.append("c:closeTerminalTicket(terminalId:\"").append(terminal).append("\")}");
        return graphql(m.toString()).getJSONObject("t").getInt("id");
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
