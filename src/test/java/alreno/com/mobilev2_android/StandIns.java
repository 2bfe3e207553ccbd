package alreno.com.mobilev2_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** Starts the stand-in servers in this process, fresh for each test, and waits on the main looper. */
final class StandIns {
    static StandInServer server;

    static StandInServer restart(String dataFile) throws Exception {
        if (server != null) server.stop();
        server = new StandInServer(new File(dataFile));
        server.start(9000);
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
