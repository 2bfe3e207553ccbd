/*
 * Runs the login screen of a point-of-sale style client. On creation it reads a
 * semicolon-separated "config" file (or, if it is empty or missing, writes demo defaults and
 * copies a bundled SQLite database) into default shared preferences and the static server fields,
 * then sets the UI locale. A PIN typed in or scanned from a QR code starts an asynchronous chain:
 * ME262 asks the helper endpoint for a connection status, ME263 reads it and fetches an access
 * token, getUser resolves the PIN to a user, and loginResult opens the entities screen or shows an
 * error. If the local product table is empty, the veriguncelle task first downloads the menu,
 * products, portions, order tags and ticket tags into the database, and it resumes the login when
 * guncelleLogin is set. The static fields sunucu_ayar, messaging_server_port and helper_portu_ayar
 * build every request URL, so onCreate must set them before any network call.
 */
package alreno.com.mobilev2_android;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state lives in instance fields that asynchronous network callbacks fill in and read back:
 * enteredPin, userName, serverStatus and errorMessage pass along the ME262, ME263, getUser and
 * loginResult chain.
 */
public class login extends AppCompatActivity {

    /**
     * The demo registration dialog built in kullanClickFunction; its own button dismisses it
     * through this field once the form is valid.
     */
    AlertDialog dialog;
    /**
     * Single progress dialog shared by the login chain, the data refresh and helperPortuKontrol.
     * loginResult and veriguncelle.onPostExecute dismiss it. helperPortuKontrol's error path sets
     * it to null, which is why the refresh paths recreate it when it is null.
     */
    private ProgressDialog progress;

    /**
     * PIN entry field. onCreate assigns it again after setContentView runs a second time, because
     * the earlier reference points at a view from the replaced layout.
     */
    private EditText pinKlavye;
    /**
     * PIN captured when a login is submitted. getUser escapes it into the query, and every failure
     * path resets it to an empty string.
     */
    String enteredPin;
    database db;
    /**
     * Filled by getUser from the server reply. loginResult treats the value "*" as a PIN that
     * matched no user.
     */
    String userName;
    public Button wifiButton;
    public Button helperButton;
    public static String entity_screen_button_color = "N/A";
    /**
     * Connectivity broadcast receiver. updateConnectedFlags replaces it with a new instance on
     * each onStart, and onStop unregisters it and sets it to null.
     */
    private NetworkReceiver receiver = new NetworkReceiver(this);
    /**
     * Background thread whose looper receives the connectivity broadcasts. It is started in
     * updateConnectedFlags and quit in onStop together with the receiver.
     */
    private HandlerThread ht;
    private FirebaseFirestore firestoreDB;
    public static String varlik_tip_public="";
    String department;
    /**
     * Password that unlocks the configuration screen in configClickFunction. onCreate loads it
     * from preferences, with a built-in default when the key is absent.
     */
    private String settings_pass;
    /**
     * Shared by every request veriguncelle makes; each step overwrites it before opening its
     * connection.
     */
    URL requestUrl;
    /**
     * Set to true only when a login attempt finds the product table empty and starts a refresh.
     * veriguncelle.onPostExecute clears it and then continues the login with the current PIN.
     */
    private boolean guncelleLogin =false;
    /**
     * Menu name placed in the getMenu query. It comes from config field 4, or is "Menu" in demo
     * mode.
     */
    String menuName;
    /**
     * Tells onPostExecute which failure toast to show: 0 for the messaging-service stages (token,
     * menu, products), 1 for the helper ticket-tag stage.
     */
    int errorType=0;
    /**
     * Text that loginResult(false) shows as a toast. ME263 and getUser fill it in before they
     * report failure.
     */
    String errorMessage        = "";
    /**
     * ME262 resets it to 0, and ME263 sets it to 1 for a license-count or "L" rejection.
     */
    Integer errorState         = 0;
    /**
     * 1 when no config file content was read and demo defaults were applied, 0 when the config
     * file drove the setup.
     */
    Integer demoMode           = 0;
    Integer loginStatus        = 0;
    /**
     * Percent-encoded name, email, phone, country and city pairs that kullanClickFunction builds
     * and demogonder appends to its GET URL.
     */
    String demoQuery           = "";
    /**
     * "1" once the demo form has been accepted with HTTP 200; it is persisted as "demogonderildi"
     * so the form is not offered again after logout.
     */
    String demoSent            = "0";
    /**
     * Terminal name sent with every getOrderTagGroups query, so the tag groups stored depend on
     * it. It is "Server" in demo mode, otherwise config field 1.
     */
    String terminalType        =  "";
    /**
     * Placeholder country and city, replaced by the ulkesehirbul lookup if it finishes before the
     * demo form is submitted.
     */
    String country             = "Bilinmiyor";
    String city                = "Bilinmiyor";

    /**
     * Raw reply of the helper "conn" query, or "NOK" on a transport error; ME263 interprets it.
     */
    String serverStatus        =  "NOK";
    public static String messaging_server_port;

    /**
     * Counts tags containing non-digit characters for one ticket tag group at a time. veriguncelle
     * resets it per group and converts the group to numeric only when it stays 0.
     */
    Integer invalidCharCount = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Copies a file from one location to another location
     * This method is used to copy the database file from the assets folder to the database
     *
     * @param src the name of source file
     * @param dst the name of destination file
     * @throws IOException
     */
    public static void copy(File src, File dst) throws IOException {
        // The outer try/finally closes the input file even when opening the output fails; the
        // inner one closes the output even when a read or write throws.
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, and 0 only for an empty buffer, so "> 0" stops
                // the loop at end of file.
                while ((len = inStream.read(buf)) > 0) {
                    outStream.write(buf, 0, len);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * Copies a file from one input stream to an output stream
     *
     * @param in  the input stream
     * @param out the output stream
     * @throws IOException
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read reports -1. Neither stream is closed here; the
        // caller owns both and closes them in its finally block.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Refreshed by updateConnectedFlags on each onStart: true only when the active network is both
     * connected and available.
     */
    public static boolean isConnected = false;
    public static String connectionType;
    /**
     * Network preference read from "listPref" in onStart, defaulting to the WIFI constant.
     */
    public static String sPref = null;
    public static boolean lastServerStatus = false;
    public static boolean refreshDisplay = true;

    // Whether there is a Wi-Fi connection.
    public static final String WIFI = "Wi-Fi";
    // Whether there is a mobile connection.
    public static final String ANY = "Any";
    // sunucu ayar
    public static String sunucu_ayar;
    /**
     * Port plus path placed after the host and colon, for example "9000/api/helper", so a single
     * setting carries both the port and the endpoint path.
     */
    public static String helper_portu_ayar;

    /**
     * Checks whether all given permissions are granted (only on Marshmallow and above)
     * @param context current activity context
     * @param permissions array of permissions
     * @return true or false depending on permission check
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so the check is skipped. A null
        // context or a null array also falls through to true. Otherwise the first permission that
        // is not granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) !=  PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asks the helper service whether this device may connect and continues the login with the answer
     */
    public void ME262() {

        // Cleared so that a rejection kept from an earlier attempt does not carry over into this
        // one.
        errorState = 0;

        // The device's ANDROID_ID is sent as the "serial" form field, which lets the helper decide
        // per device whether it may connect.
        String imei = Settings.Secure.getString(login.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("cid", imei);
        Log.e("sunucu_ayar", sunucu_ayar + ":" + helper_portu_ayar);

        // URL is http, the host, a colon and helper_portu_ayar. With "9000/api/helper" this
        // becomes port 9000 and path /api/helper. The body is form-encoded with query=conn and the
        // serial.
        AndroidNetworking.post("http://" + sunucu_ayar + ":" + helper_portu_ayar)
                .addBodyParameter("query", "conn")
                .addBodyParameter("serial", imei)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        Log.d("", "--> Response Time : " + timeTakenInMillis);
                        Log.d("", "--> Received : " + bytesReceived);
                    }
                })
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error){
                        error.printStackTrace();
                        if (error.getResponse() != null) {Log.e("ME262", "onError getResponse : " + error.getResponse().toString());}
                        Log.e("ME262", "onError errorCode : " + error.getErrorCode());
                        Log.e("ME262", "onError errorBody : " + error.getErrorBody());
                        Log.e("ME262", "onError errorDetail : " + error.getErrorDetail());
                        // A transport failure is stored as "NOK" so that ME263 sets the generic
                        // service message before the failure toast appears.
                        serverStatus="NOK";
                        ME263(serverStatus);
                        loginResult(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        // Any reply body, including rejection texts such as "NOK-..." and
                        // unexpected content, is passed to ME263 unchanged.
                        serverStatus=response;
                        ME263(serverStatus);
                    }
                });
    }

    /**
     * Sorts the helper status into three cases. "OK" (any letter case) continues with a
     * password-grant token request. Exactly "NOK" reports the generic service error. Anything else
     * is split on "-": for "NOK-License Count exceeded" the second part becomes the message with
     * errorState 1, "NOK-L" shows the e8771hw string, and any other "NOK-text" shows the text with
     * loginStatus 1. Every non-OK case ends in loginResult(false).
     */
    public void ME263(String serverStatus) {
        //if ServerStatus OK
        if (serverStatus.equalsIgnoreCase("OK")) {

            // Password-grant token request to the messaging server's /Token path, with form
            // parameters for grant type, user, password and client id. A successful reply is a
            // JSON object holding access_token.
            AndroidNetworking.post("http://" + sunucu_ayar + ":" + messaging_server_port + "/Token")
                    .addBodyParameter("grant_type", "password")
                    .addBodyParameter("username", "pda")
                    .addBodyParameter("password", "YOUR_PASSWORD")
                    .addBodyParameter("client_id", "pda")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            Log.d("", "--> Response Time : " + timeTakenInMillis);
                            Log.d("", "--> Received : " + bytesReceived);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            error.printStackTrace();
                            // Starts from the generic service message and replaces it with the
                            // server's error_description when the error body parses as JSON; a
                            // body without that key keeps the generic text.
                            errorMessage = getString(R.string.messageservice);
                            if (error.getErrorBody() != null) {
                                try {
                                    JSONObject obj = new JSONObject(error.getErrorBody());
                                    errorMessage = obj.getString("error_description");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            loginResult(false);
                            Log.e("ME263", "onError errorCode : " + error.getErrorCode());
                            Log.e("ME263", "onError errorBody : " + error.getErrorBody());
                            Log.e("ME263", "onError errorDetail : " + error.getErrorDetail());
                        }

                        @Override
                        public void onResponse(JSONObject result) {
                            try {
                                // A missing key throws JSONException, and a non-string value
                                // throws ClassCastException; both land in the Throwable catch,
                                // which reports a generic failure.
                                String accessToken = (String) result.get("access_token");
                                Log.d("Token", "access token received");

                                // The token is stored under "access_token" and any stored
                                // "terminal_id" is removed. commit writes synchronously, so both
                                // are in place before getUser starts.
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("access_token", accessToken);
                                editor.remove("terminal_id");
                                editor.commit();
                                // The token goes straight into getUser as its bearer credential,
                                // so the PIN lookup happens only after authentication has
                                // succeeded.
                                getUser(accessToken);
                            }
                            catch (Throwable t) { Log.e("Token", "Could not parse malformed JSON: \"" + result + "\""); errorMessage = getString(R.string.messageservice); loginResult(false); }
                        }
                    });
        }

        //if ServerStatus NOK
        else if (serverStatus.equals("NOK")) {
            loginStatus = 0;
            errorMessage = getString(R.string.messageservice);
            errorState = 0;
            loginResult(false);
        }

        else {
            // split keeps only the text between the first and second hyphens in parts[1].
            // "NOK-License Count-5" therefore yields "License Count" as the message.
            String[] parts = serverStatus.split("-");
            if (parts[0].equalsIgnoreCase("NOK")) {
                loginStatus = 0;
                if (parts[1].contains("License Count")) {
                    errorMessage = parts[1];
                    errorState = 1;
                }
                else if (parts[1].equalsIgnoreCase("L")) {
                    errorMessage = getString(R.string.e8771hw);
                    errorState = 1;
                }
                else {
                    errorMessage = parts[1];
                    errorState = 0;
                    loginStatus = 1;
                }
            }
            else {
                errorMessage = getString(R.string.messageservice);
                errorState = 0;
                loginStatus = 0;
            }
            loginResult(false);
        }
    }



    /**
     * Resolves the PIN to a user through a GraphQL query whose alias "name" wraps the result. For
     * PIN 1234 the body is {"query":"query m{name:getUser(pin:\"1234\"){name,userRole{name}}}"}.
     * The request carries the bearer token, and the outer catch covers a failure while building
     * the JSON body.
     */
    public void getUser(String token) {
        try {

            // Escape the pin so it cannot break out of the GraphQL string literal
            String pin = enteredPin.replace("\\", "\\\\").replace("\"", "\\\"");
            String query = "query m {name:getUser(pin:\"" + pin + "\"){name,userRole{name}}}";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("query", query);

            Log.e("getUser", "getUser query");

            AndroidNetworking.post("http://" + sunucu_ayar + ":" + messaging_server_port + "/api/graphql")
                    .addJSONObjectBody(jsonObject)
                    .addHeaders("Authorization", "Bearer " + token)
                    .addHeaders("Content-Type", "application/json")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            Log.d("", "--> Response Time : " + timeTakenInMillis);
                            Log.d("", "--> Received : " + bytesReceived);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            errorMessage = getString(R.string.messageservice);
                            loginResult(false);
                            error.printStackTrace();
                            Log.e("getUser", "onError errorCode : " + error.getErrorCode());
                            Log.e("getUser", "onError errorBody : " + error.getErrorBody());
                            Log.e("getUser", "onError errorDetail : " + error.getErrorDetail());
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The reply must contain data.name.name and
                                // data.name.userRole.name. A missing level, for example a null
                                // user, throws, and the catch reports the generic service error.
                                JSONObject data = response.getJSONObject("data");
                                JSONObject name = data.getJSONObject("name");
                                JSONObject userRole = name.getJSONObject("userRole");

                                userName = name.getString("name");

                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = settings.edit();
                                // The user name and role are persisted for later screens before
                                // loginResult runs, and loginResult writes the name again on
                                // success.
                                editor.putString("useri", userName);
                                editor.putString("userrole", userRole.getString("name"));
                                editor.commit();
                                loginResult(true);

                            } catch (Throwable e) {
                                e.printStackTrace();
                                errorMessage = getString(R.string.messageservice);
                                loginResult(false);
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = getString(R.string.messageservice);
            loginResult(false);
        }
    }


    /**
     * Every outcome first dismisses the progress dialog. Success with a real user hides the
     * keyboard, saves the name and opens the entities screen without finishing this activity.
     * Success with user "*" and every failure clear the PIN field and show a toast.
     */
    public void loginResult(Boolean success) {

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

        Log.e("success", success+" ");

        if (success) {

            // "*" is the name returned when the PIN matches nobody, so that case counts as a wrong
            // PIN even though the request succeeded.
            if (!userName.equalsIgnoreCase("*")) {

                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        this.getCurrentFocus().getWindowToken(),
                        0);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("useri", userName);
                editor.commit();

                Log.e("2306 entity aç", "2306 entity aç");
                Intent myIntent0 = new Intent(getApplicationContext(), entities.class);
                startActivity(myIntent0);

            } else {

                pinKlavye.setText("");
                enteredPin = "";

                Toast.makeText(this, getString(R.string.pinhatali), Toast.LENGTH_LONG).show();
                Log.e("2306 pin hatalı", "2306 pin hatalı");
            }
        }

        else {
            // Any failure text containing "pda" is replaced with the localized error_missedpda
            // message; all other texts are shown as they are.
            if (errorMessage.contains("pda")) {
                errorMessage=getString(R.string.error_missedpda);
            }
            pinKlavye.setText("");
            enteredPin = "";
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only ASCII letters and digits. At the first other character it adds exactly one to
     * invalidCharCount and returns false, so "A1-?" adds 1, not 2. An empty string returns true.
     */
    boolean isAlphanumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!('0' <= c  && c <= '9') && !('A' <= c  && c <= 'Z')&& !('a' <= c  && c <= 'z')) {
                invalidCharCount++;
                return false;
            }
        }
        return true;
    }

    /**
     * Login button handler. If the product table is empty, the user must confirm a data refresh;
     * guncelleLogin is set so that the refresh resumes this login afterwards, and the method
     * returns without reading the PIN. Otherwise an empty PIN only shows a toast, and a non-empty
     * one shows a new progress dialog and starts ME262.
     */
    public void buttonClickFunction(View v){

        Integer donan = Integer.valueOf(db.product_rowcount());
        if (donan ==0) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            final Activity activity = this;
            dlgAlert.setMessage(R.string.veriguncelle)
                    .setCancelable(false)
                    .setNegativeButton(R.string.tamam, (dialog, which) -> {
                        // A dialog is created only when none exists. Its horizontal style with max
                        // 1 is later resized by veriguncelle to the number of menu categories.
                        if (progress == null) {
                            progress = new ProgressDialog(activity);
                            progress.setTitle(getString(R.string.yukleniyor));
                            progress.setMessage(getString(R.string.bekleyin));
                            progress.setCancelable(false);
                            progress.setCanceledOnTouchOutside(false);
                            progress.setIndeterminate(false);
                            progress.setMax(1);
                            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        }
                        progress.show();
                        // Errors while clearing the tables are ignored, because the refresh
                        // inserts fresh rows into whatever tables remain.
                        try {db.clearAllTables();} catch (Exception e) {}
                        guncelleLogin = true;
                        new veriguncelle().execute("");
                        dialog.cancel();
                    });
            AlertDialog dy = dlgAlert.create();
            dy.show();
            return;
        }

        enteredPin = pinKlavye.getText().toString();
        Log.e("2 pini", "length: " + enteredPin.length());

        if (enteredPin.isEmpty()) {
            Toast.makeText(login.this, getString(R.string.lutfenpingirin), Toast.LENGTH_LONG).show();
        } else {


            // A new dialog replaces any earlier one, so the later dismiss in loginResult targets
            // this instance.
            progress = new ProgressDialog(this);
            progress.setTitle(getString(R.string.yukleniyor));
            progress.setMessage(getString(R.string.bekleyin));
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.setCanceledOnTouchOutside(false);
            progress.show();

            ME262();
        }
    }


    /**
     * Sends a GraphQL mutation to reset the server's cache with the given bearer token. The result
     * is only logged, and errors while building the body are swallowed, so callers get no success
     * signal.
     */
    public void postResetCacheMessage(String token) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("query", "mutation m{postResetCacheMessage(id:0){id}}");
            Log.e("2305 param3 musteri", "mutation m{postResetCacheMessage(id:0){id}}");


            AndroidNetworking.post("http://"+ sunucu_ayar +":"+ messaging_server_port + "/api/graphql")
                    .addJSONObjectBody(jsonObject)
                    .addHeaders("Authorization", "Bearer " + token)
                    .addHeaders("Content-Type", "application/json")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {}
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override

                        public void onError(ANError error) {
                            error.printStackTrace();
                            Log.e("2006", "2006 postResetCacheMessage error");
                            Log.e("2006 response", "hata verdi");
                            Log.e("postResetCacheMessage", "2006 onError errorCode : " + error.getErrorCode());
                            Log.e("postResetCacheMessage", "2006 onError errorBody : " + error.getErrorBody());
                            Log.e("postResetCacheMessage", "2006 onError errorDetail : " + error.getErrorDetail());

                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("2006", "2006 postResetCacheMessage ok");
                        }
                    });


        } catch (Exception ee) {}

    } /* postResetCacheMessage */

    /**
     * Same pattern as postResetCacheMessage with the product-cache mutation: a one-way request
     * whose outcome is only logged.
     */
    public void postResetProductCacheMessage(String token) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("query", "mutation m{postResetProductCacheMessage(id:0){id}}");
            Log.e("2305 param3 musteri", "mutation m{postResetProductCacheMessage(id:0){id}}");


            AndroidNetworking.post("http://"+ sunucu_ayar +":"+messaging_server_port + "/api/graphql")
                    .addJSONObjectBody(jsonObject)
                    .addHeaders("Authorization", "Bearer " + token)
                    .addHeaders("Content-Type", "application/json")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override

                        public void onError(ANError error) {
                            error.printStackTrace();
                            Log.e("2006", "2006 postResetProductCacheMessage error");
                            Log.e("2006 response", "hata verdi");
                            Log.e("postResetProductCache", "onError errorCode : " + error.getErrorCode());
                            Log.e("postResetProductCache", "onError errorBody : " + error.getErrorBody());
                            Log.e("postResetProductCache", "onError errorDetail : " + error.getErrorDetail());

                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("2006", "2006 postResetProductCacheMessage ok");
                        }
                    });


        } catch (Exception ee) {}

    } /* postResetProductCacheMessage */

    /**
     * On API 23 and later the scanner starts only when the camera permission is already granted;
     * otherwise the permission is requested with request code 1 and no scan starts during this
     * call. Older versions scan directly.
     */
    public void buttonqrClickFunction(View v) throws JSONException {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            if(hasPermissions(this, Manifest.permission.CAMERA)){
                IntentIntegrator integrator = new IntentIntegrator (this);

                // The scan runs in the portrait capture activity with rotation locked and no beep;
                // the scanned text comes back through onActivityResult.
                integrator.setOrientationLocked(true);
                integrator.setBeepEnabled(false);
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.initiateScan();
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    String [] permissionRequested = { Manifest.permission.CAMERA };
                    ActivityCompat.requestPermissions(this, permissionRequested, 1);
                }
            }
        } else {
            IntentIntegrator integrator = new IntentIntegrator (this);
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(false);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            integrator.initiateScan();
        }
    }

    /**
     * Asks for a numeric password and opens configtypetwo only when the input equals settings_pass
     * ignoring case; a wrong value shows a toast. Cancel closes the dialog.
     */
    public void configClickFunction(View v){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.lutfensifregirin));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        alert.setView(input);
        final Activity activity = this;

        alert.setPositiveButton(getString(R.string.tamam), (dialog, whichButton) -> {
            if (input.getText().toString().equalsIgnoreCase(settings_pass)) {
                Intent myIntent0 = new Intent(getApplicationContext(), configtypetwo.class);
                startActivity(myIntent0);
            } else {
                Toast.makeText(activity, activity.getString(R.string.sifrehatali), Toast.LENGTH_LONG).show();
            }
        });

        alert.setNegativeButton(getString(R.string.iptal),(dialog, whichButton) -> dialog.cancel());
        alert.setNeutralButton(this.getString(R.string.reset),(dialog, whichButton) -> {});

        alert.show();
    }

    /**
     * Offers to open the app's store page; ACTION_VIEW lets the system pick the handler for the
     * URI.
     */
    public void googlePlayDialogAc() {
        final Activity activity = this;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.surumguncelleme))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.surumguncellemesoru))
                .setPositiveButton(getString(R.string.tamam), (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=alreno.com.mobilev2_android"));
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=alreno.com.mobilev2_android"));
                    activity.startActivity(intent);
                })
                .setNegativeButton(getString(R.string.iptal), (dialog, which) -> dialog.cancel() ).show();
    }

    /**
     * The scanned text is submitted as a PIN.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null when the request code does not belong to the scanner,
        // which leads to the "QR Code Problem" toast. A cancelled scan returns a result with null
        // contents and is ignored silently.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null) {
            if(result.getContents() != null) {
                String pindeger = result.getContents();
                // CR and LF are removed so that a code ending in a line break, such as "1234\r\n",
                // submits "1234".
                String clean = pindeger.replace("\n", "");
                String clean1 = clean.replace("\r", "");
                pinKlavye.setText(clean1);
                View v = this.findViewById(R.id.buttonQRCode);
                // Reuses the normal login path, so the empty-table check and the progress dialog
                // behave as for a typed PIN.
                buttonClickFunction(v);
            }
        } else {
            Toast.makeText(this, "QR Code Problem", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Manual refresh after confirmation. guncelleLogin is not set here, so no login follows when
     * the download finishes.
     */
    public void guncelleClickFunction(View v){

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.veriguncelleeminmisiniz));
        alert.setPositiveButton(getString(R.string.evet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (progress == null) {
                    progress = new ProgressDialog(login.this);
                    progress.setTitle(getString(R.string.yukleniyor));
                    progress.setMessage(getString(R.string.bekleyin));
                    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    progress.setCanceledOnTouchOutside(false);
                    progress.setIndeterminate(false);
                    progress.setMax(1);
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                }

                progress.show();
                // Errors while clearing the tables are ignored, and the download starts in either
                // case.
                try {db.clearAllTables();} catch (Exception e) {}
                new veriguncelle().execute("");
            }});

        alert.setNegativeButton(getString(R.string.iptal),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        alert.show();
    }


    /**
     * Left empty so that the back key does nothing on the login screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Setup order matters: networking is initialized before the version check issues its request,
     * the config file decides between demo and configured setup, and the layout is inflated again
     * after the locale changes, so views must be looked up afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Permits all StrictMode operations on the main thread, such as disk and network access,
        // for this process's main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registration enables the @Subscribe onEvent handler; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must run before sonSurumOgren, the first AndroidNetworking request, two lines below.
        AndroidNetworking.initialize(getApplicationContext());

        wifiButton = (Button) findViewById(R.id.wifiButton);
        helperButton = (Button) findViewById(R.id.helperButton);

        pinKlavye = (EditText) findViewById(R.id.loginPin);
        sonSurumOgren();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        // The entity counter preference is reset to "0" each time this screen is created.
        editor.putString("entity_counter", "0");
        editor.commit();
        settings_pass = settings.getString("settings_pass", "YOUR_SETTINGS_PASSWORD");
        // Read early so that the demo branch can decide whether to show the registration form
        // after a logout.
        demoSent = settings.getString("demogonderildi", "0");

        Log.e("demogonderildi", demoSent);

        db = new database(getApplicationContext());

        AssetManager assetManager = getAssets();

        try {
            // The asset list is only logged; a failure to list is ignored.
            String[] fileList = assetManager.list("");
            Log.e("files", Arrays.toString(fileList));
        } catch (IOException e1) {

        }

        FirebaseInstanceId.getInstance().getToken();

        String adi = "";

        try {

            // The config file lives in the app's private files. A missing file throws, the
            // exception is printed, and adi stays empty, which selects demo mode. The file is read
            // in chunks of up to 100 characters.
            InputStream inputStream = openFileInput("config");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                char[] inputBuffer= new char[100];
                int charRead;

                while ( (charRead=inputStreamReader.read(inputBuffer))>0) {
                    // char to string conversion
                    String readstring=String.copyValueOf(inputBuffer,0,charRead);
                    adi +=readstring;
                }
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("s" ," "+adi);

        // An empty config selects demo mode: the bundled database is copied in and fixed demo
        // settings are written.
        if (adi.length() < 1) {
            demoMode = 1;
            Bundle bundle = new Bundle();
            bundle.putString("Demo", "Yes");
            mFirebaseAnalytics.logEvent("Demo", bundle);

            Context context = getApplicationContext();
            File dbFile = context.getDatabasePath("sqlite_database");    //This is the location of where the database should be held. The database is typically held in the data/data/<package name> folder

            File dbFileAssets = new File(this.getAssets() + "/sqlite_database");

            //Open your local db as the input stream
            InputStream myInput = null;
            OutputStream myOutput = null;

            try {

                // Overwrites the app's "sqlite_database" file with the bundled asset each time the
                // screen is created in demo mode, replacing any data downloaded earlier.
                myInput = assetManager.open("sqlite_database");
                //Open the empty db as the output stream
                File dbPath = getApplicationContext().getDatabasePath("sqlite_database");

                myOutput = new FileOutputStream(dbPath);

                //Transfer bytes from the input file to the output file
                copyFile(myInput, myOutput);

            } catch (IOException e) {
                Log.e("IOException", "on database settings try-catch");
                e.printStackTrace();
            } finally {
                //Close the streams
                if (myInput != null) {
                    try {
                        myInput.close();
                    } catch (IOException e) {
                        Log.e("IOException", "on database settings try-catch - finally - 1");
                        e.printStackTrace();
                    }
                }


                if (myOutput != null) {
                    try {
                        myOutput.close();
                    } catch (IOException e) {
                        Log.e("IOException", "on database settings try-catch - finally - 2");
                        e.printStackTrace();
                    }
                }
            }

            try {
                copy(dbFileAssets, dbFile);
            } catch (IOException e1) {

            }


            // Demo defaults, with feature flags stored as the strings "1" and "0". These are the
            // keys the configured branch fills from config fields.
            SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor1 = settings1.edit();
            editor1.putString("adisyon_tip", "Ticket");
            editor1.putString("terminal", "Server");
            terminalType = "Server";
            editor1.putString("departman", "Restaurant");
            editor1.putString("varlik_tip", "Tables");
            editor1.putString("menu", "Menu");
            editor1.putString("signalr", "0");
            menuName = "Menu";

            editor1.putString("otomasyon", "Print Bill");
            editor1.putString("sunucu_ip", "demo-server.example");
            editor1.putString("messaging_server_port", "9000");
            editor1.putString("helper_portu_ayar", "9000/api/helper");
            editor1.putString("musteri_varlik_tip", "Customers");
            editor1.putString("dil", "en");
            editor1.putString("auto_logout", "hayır");
            editor1.putString("musteri_sec_config", "1");
            editor1.putString("siparis_birlestir_config", "1");
            editor1.putString("masa_degistir_config", "1");
            editor1.putString("diger_personeller_config", "1");
            editor1.putString("oto_sec_config", "0");
            editor1.putString("kurum_ici_haberlesme_config", "0");
            editor1.putString("payment_config", "0");

            editor1.commit();

            // The statics are read back from the values just committed; the fallbacks equal the
            // written values, so the result is the same either way.
            sunucu_ayar =settings1.getString("sunucu_ip", "demo-server.example");
            helper_portu_ayar=settings1.getString("helper_portu_ayar", "9000/api/helper");
            messaging_server_port=settings1.getString("messaging_server_port", "9000");

            // Probes the messaging port's /api/helper path and, if it answers, points
            // helper_portu_ayar there.
            helperPortuKontrol();

            //dil setle
            String dil = Locale.getDefault().getLanguage();
            Locale locale = new Locale(dil);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            setContentView(R.layout.activity_login);

            // The demo banner, the demo login hint and the documentation link are shown only in
            // demo mode.
            TextView demo_giris = (TextView) findViewById(R.id.demoyazi);
            demo_giris.setVisibility(View.VISIBLE);
            TextView demo_giris1 = (TextView) findViewById(R.id.demogiris);
            demo_giris1.setVisibility(View.VISIBLE);

            TextView mc_dokuman_bas = (TextView) findViewById(R.id.textViewMCDokuman);
            mc_dokuman_bas.setVisibility(View.VISIBLE);
            mc_dokuman_bas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent myIntent0= new Intent(Intent.ACTION_VIEW);
                    myIntent0.setData(Uri.parse("https://docs.example/android-client-guide/?lang=en"));

                    startActivity(myIntent0);
                }
            });

            Button iptal_demo = (Button) findViewById(R.id.button6);

            adi="";

            SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor2 = settings2.edit();

            // Demo screens list: entries separated by ";", each with a "|" inside.
            editor2.putString("ekranlar", "All Tables|Admin;Garden|Admin");
            editor2.commit();

            Intent myIntentR = getIntent();
            // The "cikis" extra defaults to "hayir". After a logout marked "evet", and while the
            // demo form has not been accepted, the form opens at once with a null view.
            String cikis_yapildi=  (myIntentR.hasExtra("cikis")) ? myIntentR.getStringExtra("cikis") : "hayir" ;

            if (cikis_yapildi.equalsIgnoreCase("evet") && demoSent.equalsIgnoreCase("0"))
            {
                kullanClickFunction(null); //Eğer demo kullan ise sormasın.
            }

        }

        // Config content of exactly one character matches neither branch, so the preferences keep
        // whatever values were stored before.
        if (adi.length() > 1) {
            demoMode = 0;

            Bundle bundle = new Bundle();
            bundle.putString("Demo", "No");
            mFirebaseAnalytics.logEvent("Demo", bundle);

            String[] temp;

            // delimiter
            String delimiter = ";";
            // given string will be split by the argument delimiter provided.
            db = new database(getApplicationContext());
            // Fields are read by position, and indexes 0 to 8 must be present. Fields 9 to 17 are
            // optional with defaults, so a nine-field config stores auto_logout "Hayır", the four
            // selection flags "1" and the rest "0". split drops trailing empty strings, so a final
            // ";" adds no field.
            temp = adi.split(delimiter);


            SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor1 = settings1.edit();
            editor1.putString("adisyon_tip", temp[0]);
            editor1.putString("terminal", temp[1]);
            terminalType = temp[1];
            editor1.putString("departman", temp[2]);
            editor1.putString("varlik_tip", temp[3]);
            editor1.putString("menu", temp[4]);
            menuName = temp[4];
            editor1.putString("otomasyon", temp[5]);
            editor1.putString("sunucu_ip", temp[6]);
            editor1.putString("musteri_varlik_tip", temp[7]);
            editor1.putString("dil", temp[8]);
            editor1.putString("auto_logout", (temp.length < 10) ? "Hayır" : temp[9]);
            editor1.putString("musteri_sec_config", (temp.length < 11) ? "1" : temp[10]);
            editor1.putString("siparis_birlestir_config", (temp.length < 12) ? "1" : temp[11]);
            editor1.putString("masa_degistir_config", (temp.length < 13) ? "1" : temp[12]);
            editor1.putString("diger_personeller_config", (temp.length < 14) ? "1" : temp[13]);
            editor1.putString("oto_sec_config", (temp.length < 15) ? "0" : temp[14]);
            editor1.putString("kurum_ici_haberlesme_config", (temp.length < 16) ? "0" : temp[15]);
            editor1.putString("payment_config", (temp.length < 17) ? "0" : temp[16]);
            editor1.putString("paytypes", (temp.length < 18) ? "0" : temp[17]);
            editor1.putString("signalr","0");
            String value_dil = temp[8];
            editor1.commit();

            // helper_portu_ayar is not written in this branch. It keeps the value stored earlier,
            // for example by a previous helperPortuKontrol success, or else falls back to
            // "9000/api/helper".
            sunucu_ayar =settings1.getString("sunucu_ip", "demo-server.example");
            messaging_server_port =settings.getString("messaging_server_port", "9000");
            helper_portu_ayar=settings1.getString("helper_portu_ayar", "9000/api/helper");

            // The language name from field 8 picks a locale code, for example "Türkçe" gives "tr".
            // An unmatched name keeps the device language.
            String dil = Locale.getDefault().getLanguage();

            if (value_dil.equalsIgnoreCase("English")) {
                dil="en";
            }
            if (value_dil.equalsIgnoreCase("Türkçe")) {
                dil="tr";
            }
            if (value_dil.equalsIgnoreCase("Italiano")) {
                dil="it";
            }
            if (value_dil.equalsIgnoreCase("\u0627\u0644\u0639\u0631\u0628\u064a\u0629")) {
                dil="ar";
            }
            if (value_dil.equalsIgnoreCase("Español")) {
                dil="es";
            }
            if (value_dil.equalsIgnoreCase("Français")) {
                dil="fr";
            }
            if (value_dil.equalsIgnoreCase("Português")) {
                dil="pt";
            }
            if (value_dil.equalsIgnoreCase("Deutsch")) {
                dil="de";
            }
            if (value_dil.equalsIgnoreCase("P\u0443\u0441\u0441\u043a\u0438\u0439")) {
                dil="ru";
            }

            Locale locale = new Locale(dil);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            // The layout is inflated again with the new locale, so the view lookups below and
            // pinKlavye at the end refer to the new views.
            setContentView(R.layout.activity_login);

            TextView demo_giris = (TextView) findViewById(R.id.demoyazi);
            demo_giris.setVisibility(View.GONE);
            TextView demo_giris1 = (TextView) findViewById(R.id.demogiris);
            demo_giris1.setVisibility(View.GONE);
            TextView mc_dokuman_bas = (TextView) findViewById(R.id.textViewMCDokuman);
            mc_dokuman_bas.setVisibility(View.GONE);
            Button iptal_demo = (Button) findViewById(R.id.button6);
            // The button6 view is shown only when a config file exists.
            iptal_demo.setVisibility(View.VISIBLE);


            String ekranlar= "";

            try {

                // The screens list is copied as it is from the private "ekranlar" file into the
                // preference. A missing file stores an empty string.
                InputStream inputStream = openFileInput("ekranlar");

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    char[] inputBuffer= new char[100];
                    int charRead;

                    while ( (charRead=inputStreamReader.read(inputBuffer))>0) {
                        // char to string conversion
                        String readstring=String.copyValueOf(inputBuffer,0,charRead);
                        ekranlar +=readstring;
                    }
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor2 = settings2.edit();

            editor2.putString("ekranlar", ekranlar);
            editor2.commit();
        }

        // The device's department filters which ticket tag groups veriguncelle stores.
        department = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("departman", "");

        // Must run after the config values are written, so that legacy "Evet" and "Hayır" values
        // from the file are converted to "1" and "0".
        sharedPreferancesDuzelt();

        Log.e("isTablet", "false");

        pinKlavye = (EditText) findViewById(R.id.loginPin);
        // Lets the keyboard submit the PIN with the same rules as the login button.
        pinKlavye.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Triggers on an Enter key-down event or the IME Done action. The handler always
                // returns false, so the keyboard's default handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    // Same empty-product guard as buttonClickFunction: confirming starts a refresh
                    // with guncelleLogin set, and the login continues in onPostExecute.
                    Integer say3 = db.product_rowcount();
                    Log.e("say3", String.valueOf(say3));
                    if (say3==0) {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(login.this);
                        dlgAlert.setMessage(R.string.veriguncelle)
                                .setCancelable(false)
                                .setNegativeButton(R.string.tamam,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                if (progress == null) {
                                                    progress = new ProgressDialog(login.this);
                                                    progress.setTitle(getString(R.string.yukleniyor));
                                                    progress.setMessage(getString(R.string.bekleyin));
                                                    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                                                    progress.setCanceledOnTouchOutside(false);
                                                    progress.setIndeterminate(false);
                                                    progress.setMax(1);
                                                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                }

                                                progress.show();
                                                try {db.clearAllTables();} catch (Exception e) { e.printStackTrace();
                                                    Log.e("ERROR", e.toString());
                                                }
                                                guncelleLogin = true;
                                                new veriguncelle().execute("");
                                                dialog.cancel();
                                            }});
                        AlertDialog dy = dlgAlert.create();
                        dy.show();
                        return false;
                    }

                    enteredPin = pinKlavye.getText().toString();
                    Log.e("1 pini", "length: " + enteredPin.length());

                    if (enteredPin.isEmpty()) {
                        Toast.makeText(login.this, getString(R.string.lutfenpingirin), Toast.LENGTH_LONG).show();
                    }
                    else {
                        progress = new ProgressDialog(login.this);
                        progress.setTitle(getString(R.string.yukleniyor));
                        progress.setMessage(getString(R.string.bekleyin));
                        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                        progress.setCanceledOnTouchOutside(false);
                        progress.show();
                        ME262();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {this.unregisterReceiver(receiver);}
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ActivityToFragmentEvent event) {
        Log.e("2306 onevent",event.getMsg());
    }


    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reloaded on each start, so a changed "listPref" takes effect the next time the screen
        // becomes visible.
        sPref = sharedPrefs.getString("listPref", WIFI);
        updateConnectedFlags();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver, sets it to null and quits its thread, so the next onStart can
        // register a new receiver and thread without duplicates.
        if (receiver != null) {this.unregisterReceiver(receiver); receiver = null; ht.quit();}
    }

    /**
     * Registers a new connectivity receiver whose callbacks run on the "ht" background thread
     * instead of the main thread, then samples the current network. isConnected needs the active
     * network to be both connected and available, and connectionType is "N/A" when there is none.
     */
    public void updateConnectedFlags() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver(this);
        ht = new HandlerThread("ht");
        ht.start();
        registerReceiver(receiver, filter, null, new Handler(ht.getLooper()));
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
        isConnected = activeInfo != null && activeInfo.isConnected() && activeInfo.isAvailable();
        connectionType = activeInfo!=null ?activeInfo.getTypeName():"N/A";
    }

    /**
     * Downloads reference data in a fixed order: token, then menu categories and products, then
     * one portions query per product, then one order-tag-group query per portion, then ticket tags
     * from the helper. It returns true only after the ticket-tag stage succeeds; messaging
     * failures set errorType 0 and helper failures set 1.
     */
    private class veriguncelle extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() { }

        protected Boolean doInBackground(String... params) {

            try {
                // Password-grant token request sent as a form body. Fixed-length streaming needs
                // the exact byte count, taken from the same string that is printed.
                String postUrl = "http://"+sunucu_ayar+":"+messaging_server_port+"/Token";
                requestUrl = new URL(postUrl);

                HttpURLConnection postConnection = (HttpURLConnection) requestUrl.openConnection();

                postConnection.setDoOutput(true);
                postConnection.setRequestMethod("POST");
                String postParams = "grant_type=password&username=pda&password=YOUR_PASSWORD&client_id=pda";
                postConnection.setFixedLengthStreamingMode(postParams.getBytes().length);

                postConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream outputPost = postConnection.getOutputStream();
                PrintWriter outPost = new PrintWriter(outputPost);
                outPost.print(postParams);
                outPost.close();

                String tokenResponse = "";

                InputStream inputPostStream = postConnection.getInputStream();



                Scanner inputPost = new Scanner(inputPostStream);

                while (inputPost.hasNextLine()) {
                    tokenResponse += inputPost.nextLine();
                }

                String accessToken="";
                // If the token reply cannot be parsed, accessToken stays empty and the requests
                // below are still sent, with the header "Bearer " and no credential.
                try { JSONObject result = new JSONObject(tokenResponse); accessToken = (String) result.get("access_token"); Log.d("Token", "access token received"); }
                catch (Throwable t) { Log.e("Token", "Could not parse malformed JSON: \"" + tokenResponse + "\""); }

                // The menu name is placed into the query in quotes, for example
                // getMenu(name:"Menu"), and the nested selection fetches categories together with
                // their menu items.
                String query = "query q{menu:getMenu(name:" + "\"" + menuName + "\"){categories{id,name,color,foreground,image,header,menuId,isFastMenu,menuItems{productId,name,color,caption,foreground,image, header,quantity,categoryId}}}}";

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("query", query);

                String jsonString = jsonObject.toString();

                postUrl = "http://"+sunucu_ayar+":"+messaging_server_port+"/api/graphql";
                requestUrl = new URL(postUrl);

                postConnection = (HttpURLConnection) requestUrl.openConnection();

                postConnection.setDoOutput(true);
                postConnection.setRequestMethod("POST");
                postConnection.setFixedLengthStreamingMode(jsonString.getBytes().length);

                postConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                postConnection.setRequestProperty("Content-Type", "application/json");
                postConnection.setDoInput(true);

                outputPost = postConnection.getOutputStream();
                outPost = new PrintWriter(outputPost);
                outPost.print(jsonString);
                outPost.close();

                // Holds the latest GraphQL response; reused for every following request
                String graphqlResponse = "";

                inputPostStream = postConnection.getInputStream();

                Scanner inputPost1 = new Scanner(inputPostStream);

                while (inputPost1.hasNextLine()) {
                    graphqlResponse += inputPost1.nextLine();
                }


                // Any failure while reading the menu, including a product or tag write that
                // throws, ends here and makes the whole refresh fail with errorType 0. Failures
                // inside the per-product and per-portion requests are caught further in and skip
                // only that item.
                try {

                    JSONObject postMenu = new JSONObject(graphqlResponse);
                    JSONObject data = postMenu.getJSONObject("data");
                    JSONObject menu = data.getJSONObject("menu");
                    JSONArray categories = menu.getJSONArray("categories");

                    // The progress dialog is resized to the category count and advanced once per
                    // category from the background thread, so with 5 categories it shows 0 to 4.
                    progress.setMax(categories.length());

                    for (int a = 0; a < categories.length(); a++) {
                        progress.setProgress(a);

                        JSONObject controls = categories.getJSONObject(a);
                        String id = controls.getString("id");
                        String name = controls.getString("name");
                        String color = controls.getString("color");
                        String foreground = controls.getString("foreground");
                        String image = controls.getString("image");
                        String header = controls.getString("header");
                        String menuId = controls.getString("menuId");
                        String isFastMenu = controls.getString("isFastMenu");

                        // A colour that does not start with "#" is treated as a name and converted
                        // by renkdon. An empty colour makes substring throw and fails the whole
                        // refresh through the outer catch.
                        if (!color.substring(0,1).equalsIgnoreCase("#")) {color = renkdon(color);}
                        if (!foreground.substring(0,1).equals("#")) {foreground = renkdon(foreground);}


                        // The returned row id of the group is passed to products_add, linking each
                        // product to its group row.
                        String product_groups_row_id = Long.toString(db.product_groups_add(id, name, color, foreground, image, header, menuId, isFastMenu));
                        String menuItems = controls.getString("menuItems");
                        JSONArray menuitems = new JSONArray(menuItems);

                        for (int b = 0; b < menuitems.length(); b++) {

                            JSONObject product = menuitems.getJSONObject(b);
                            String productId = product.getString("productId");
                            String productName = product.getString("name");
                            String productColor = product.getString("color");
                            String productForeground = product.getString("foreground");
                            String productImage = product.getString("image");
                            String productHeader = product.getString("header");
                            String productCaption = product.getString("caption");
                            String productCategoryId = product.getString("categoryId");
                            String productQuantity = product.getString("quantity");

                            if (!productColor.substring(0,1).equals("#")) {productColor = renkdon(productColor);}
                            if (!productForeground.substring(0,1).equals("#")) {productForeground = renkdon(productForeground);}

                            // Items with productId "0" get no portions query and are never stored.
                            if (!productId.equals("0"))
                            {
                                // One HTTP request per product; the numeric id is placed unquoted
                                // into the query.
                                String query2 = "query q{product:getProductPortions(productId:" + productId + "){id,name,price}}";


                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("query", query2);

                                String jsonString2 = jsonObject2.toString();

                                postUrl = "http://" + sunucu_ayar + ":" + messaging_server_port + "/api/graphql";
                                requestUrl = new URL(postUrl);

                                postConnection = (HttpURLConnection) requestUrl.openConnection();

                                postConnection.setDoOutput(true);
                                postConnection.setRequestMethod("POST");
                                postConnection.setFixedLengthStreamingMode(jsonString2.getBytes().length);

                                postConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                                postConnection.setRequestProperty("Content-Type", "application/json");
                                postConnection.setDoInput(true);

                                outputPost = postConnection.getOutputStream();
                                outPost = new PrintWriter(outputPost);
                                outPost.print(jsonString2);
                                outPost.close();

                                graphqlResponse = "";

                                inputPostStream = postConnection.getInputStream();

                                Scanner inputPost2 = new Scanner(inputPostStream);

                                while (inputPost2.hasNextLine()) {
                                    graphqlResponse += inputPost2.nextLine();
                                }

                                try {
                                    JSONArray postProductPortions = new JSONObject(graphqlResponse).getJSONObject("data").getJSONArray("product");

                                    // A product is stored only when it has at least one portion,
                                    // and each portion row carries that product's row id.
                                    if (postProductPortions.length() > 0) {
                                        String productrowid = Long.toString(db.products_add(product_groups_row_id, productId, productName, productColor, productForeground, productImage, productHeader, productCaption, productCategoryId, productQuantity));

                                        for (int c = 0; c < postProductPortions.length(); c++) {
                                            JSONObject portions = postProductPortions.getJSONObject(c);
                                            String portionId = portions.getString("id");
                                            String portionName = portions.getString("name");
                                            String portionPrice = portions.getString("price");

                                            db.portions_add(portionId, productrowid, productId, portionName, portionPrice);

                                            // One request per portion: the portion name and the
                                            // terminal type filter the order tag groups, so the
                                            // rows stored depend on terminalType.
                                            String query3 = "query q{product:getOrderTagGroups(productId:" + productId + ",portion:" + "\"" + portionName + "\"" + ",terminal:" + "\"" + terminalType + "\"" + "){id,name,color,max,min,hidden,tags{id,name,color,description,price,maxQuantity,rate}}}";
                                            JSONObject jsonObject3 = new JSONObject();
                                            jsonObject3.put("query", query3);

                                            String jsonString3 = jsonObject3.toString();

                                            postUrl = "http://" + sunucu_ayar + ":" + messaging_server_port + "/api/graphql";

                                            requestUrl = new URL(postUrl);

                                            postConnection = (HttpURLConnection) requestUrl.openConnection();

                                            postConnection.setDoOutput(true);
                                            postConnection.setRequestMethod("POST");
                                            postConnection.setFixedLengthStreamingMode(jsonString3.getBytes().length);

                                            postConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                                            postConnection.setRequestProperty("Content-Type", "application/json");
                                            postConnection.setDoInput(true);

                                            outputPost = postConnection.getOutputStream();
                                            outPost = new PrintWriter(outputPost);
                                            outPost.print(jsonString3);
                                            outPost.close();

                                            graphqlResponse = "";

                                            inputPostStream = postConnection.getInputStream();

                                            Scanner inputPost3 = new Scanner(inputPostStream);

                                            while (inputPost3.hasNextLine()) {
                                                graphqlResponse += inputPost3.nextLine();
                                            }

                                            try {
                                                JSONObject postProductPortions3 = new JSONObject(graphqlResponse);
                                                JSONObject data3 = postProductPortions3.getJSONObject("data");
                                                JSONArray otg = data3.getJSONArray("product");


                                                for (int d = 0; d < otg.length(); d++) {
                                                    JSONObject otgs1 = otg.getJSONObject(d);
                                                    String tagGroupId = otgs1.getString("id");
                                                    String tagGoupName = otgs1.getString("name");
                                                    String color2 = otgs1.getString("color");
                                                    String max = otgs1.getString("max");
                                                    String min = otgs1.getString("min");
                                                    String hidden = otgs1.getString("hidden");
                                                    String orderTagGroupId="";


                                                    String tags = otgs1.getString("tags");

                                                    long tagGroupRecord = db.order_tag_groups_add(tagGroupId, productId, portionName, tagGoupName, color2, max, min, hidden);
                                                    // Tags are inserted only when the group insert
                                                    // returned a non-zero id, and they are linked to
                                                    // that row id rather than the server id.
                                                    if (tagGroupRecord != 0) {
                                                        orderTagGroupId = Long.toString(tagGroupRecord);

                                                        JSONArray postProductPortions2 = new JSONArray(tags);

                                                        for (int e = 0; e < postProductPortions2.length(); e++) {
                                                            JSONObject otgs = postProductPortions2.getJSONObject(e);
                                                            String tagId = otgs.getString("id");
                                                            String tagName = otgs.getString("name");
                                                            String tagColor = otgs.getString("color");
                                                            String tagPrice = otgs.getString("price");
                                                            String rate = otgs.getString("rate");
                                                            String maxQuantity = otgs.getString("maxQuantity");

                                                            String tagrowid = Long.toString(db.order_tags_add(tagId, orderTagGroupId , tagName, tagColor, tagPrice, maxQuantity));

                                                        }
                                                    }
                                                }
                                            } catch (Throwable t) {
                                                // A bad tag-group reply for one portion is only
                                                // logged; the loop continues with the next portion.
                                                Log.e("Token", "Could not parse malformed JSON:2 " + "\"" + graphqlResponse + "\"");
                                            }

                                        }
                                    }

                                } catch (Throwable t) { Log.e("Token", "Could not parse malformed JSON:1 " + "\"" + graphqlResponse + "\""); }

                            }

                        }
                    }
                } catch (Throwable t) { Log.e("Token", "Could not parse malformed JSON:3 " + "\"" + graphqlResponse + "\""); errorType = 0; return false; }


                // The helper is asked for ticket tags with a form body holding the query name and
                // a fixed serial.
                String ticketTags = "tickettags";

                try {
                    Map<String,Object> params1 = new LinkedHashMap<>();
                    params1.put("query", ticketTags);
                    params1.put("serial", "111");

                    StringBuilder postData1 = new StringBuilder();
                    // The map keeps insertion order, so the body is "query=tickettags&serial=111",
                    // with every key and value URL-encoded as UTF-8.
                    for (Map.Entry<String,Object> param1 : params1.entrySet()) {
                        if (postData1.length() != 0) postData1.append('&');
                        postData1.append(URLEncoder.encode(param1.getKey(), "UTF-8"));
                        postData1.append('=');
                        postData1.append(URLEncoder.encode(String.valueOf(param1.getValue()), "UTF-8"));
                    }

                    byte[] postDataBytes1 = postData1.toString().getBytes("UTF-8");




                    postUrl = "http://"+sunucu_ayar+":"+helper_portu_ayar;
                    requestUrl = new URL(postUrl);
                    HttpURLConnection conn5 = (HttpURLConnection) requestUrl.openConnection();
                    conn5.setDoOutput(true);

                    // Only this request gets 15-second connect and read timeouts.
                    conn5.setReadTimeout(15000);
                    conn5.setConnectTimeout(15000);


                    conn5.setRequestMethod("POST");
                    conn5.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn5.setRequestProperty("Content-Length", String.valueOf(postDataBytes1.length));
                    conn5.setDoOutput(true);
                    conn5.getOutputStream().write(postDataBytes1);


                    InputStream in5 = conn5.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(in5, "UTF-8");


                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder sb5 = new StringBuilder();


                    // Reads the reply one character at a time until end of stream.
                    for (int c; (c = bufferedReader.read()) >= 0;)
                        sb5.append((char)c);

                    String tags0=sb5.toString();
                    // Roles and departments are comma separated; a ticket tag group is stored per role

                    String vektor="";
                    int fv =0;
                    ArrayList<String> ttgId_vektor = new ArrayList<String>();
                    // Parse JSON
                    JSONArray ja_all=new JSONArray(tags0);
                    JSONObject jo5=ja_all.getJSONObject(0);
                    JSONArray ja3=jo5.getJSONArray("TicketTagGroups");

                    ttgId_vektor.clear();

                    for (int i = 0; i < ja3.length(); i++) {
                        jo5=ja3.getJSONObject(i);

                        String freeTagging = jo5.getString("FreeTagging");
                        String forceValue = jo5.getString("ForceValue");
                        String  askBeforeCreatingTicket= jo5.getString("AskBeforeCreatingTicket");
                        String name = jo5.getString("Name");
                        String id = jo5.getString("Id");

                        ttgId_vektor.add(id);

                        String userRoles = jo5.getString("Roles");

                        // With several roles, one row is added per role. For Roles "Admin,Waiter"
                        // with Departments "*": Admin finds no row for the id and is added; Waiter
                        // finds the id present and is checked by id and role, so it is added as
                        // well. A department other than "*" must equal this device's department,
                        // and a group without Departments is added for every role.
                        if (userRoles.contains(",")) {
                            String[] userRole = userRoles.split(",");
                            for (String role : userRole) {
                                if (db.ticket_tag_group_select_by(id)<1) {

                                    if (jo5.has("Departments")) {
                                        vektor = jo5.getString("Departments");
                                        String[] temp = vektor.split(",");

                                        for (String department :temp) {
                                            if (department.equals("*")) {
                                                if (db.ticket_tag_group_select_by(id)<1) db.ticket_tag_group_add(id,freeTagging,forceValue,askBeforeCreatingTicket,name,role);
                                            } else {
                                                if (department.equals(login.this.department) ) {
                                                    if (db.ticket_tag_group_select_by(id)<1) db.ticket_tag_group_add(id,freeTagging,forceValue,askBeforeCreatingTicket,name,role);
                                                }
                                            }
                                        }

                                    } else {
                                        if (db.ticket_tag_group_select_by(id)<1) db.ticket_tag_group_add(id,freeTagging,forceValue,askBeforeCreatingTicket,name,role);
                                    }


                                }else
                                {
                                    if (jo5.has("Departments")) {
                                        vektor = jo5.getString("Departments");
                                        String[] temp = vektor.split(",");
                                        for (String department :temp) {

                                            if (department.equals("*")) {
                                                if (db.ticket_tag_group_select_by_and_userrole(id,role)<1) {
                                                    db.ticket_tag_group_add(id,freeTagging,forceValue,askBeforeCreatingTicket,name,role);
                                                }
                                            }else
                                            {
                                                if (department.equals(login.this.department)) {
                                                    fv=(int)db.ticket_tag_group_select_by_and_userrole(id,role);
                                                    if (fv<1) db.ticket_tag_group_add(id,freeTagging,forceValue,askBeforeCreatingTicket,name,role);
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if (db.ticket_tag_group_select_by_and_userrole(id,role)<1) db.ticket_tag_group_add(id,freeTagging,forceValue,askBeforeCreatingTicket,name,role);
                                    }

                                }
                            }
                        } else {
                            // A single role, with no comma, is added once per group id; the
                            // Departments list is not checked in this case.
                            if (db.ticket_tag_group_select_by(id)<1) db.ticket_tag_group_add(id,freeTagging,forceValue,askBeforeCreatingTicket,name,userRoles);
                        }
                    }
                    JSONObject jo6=ja_all.getJSONObject(1);

                    JSONArray ja4=jo6.getJSONArray("TicketTags");

                    for (int i = 0; i < ja4.length(); i++) {
                        jo6=ja4.getJSONObject(i);

                        String tagname = jo6.getString("Name");
                        String tagGroupId = jo6.getString("TicketTagGroupId");

                        // Every tag is stored under its server group id, with no duplicate check.
                        db.ticket_tag_add(tagGroupId,tagname);

                        isAlphanumeric(tagname);
                    }

                    // A tag group whose tags are all digits is switched to the numeric type
                    for (int i =0 ; i < ttgId_vektor.size(); i++) {
                        ArrayList<HashMap<String, String>> musteriadi = db.tickettags(String.valueOf(ttgId_vektor.get(i)));
                        // The counter is reset for each group and counts tags that are not all
                        // digits. Tags "1","2","10" keep it at 0 and make the group numeric, while
                        // "1","A" do not; a group with no tags stays at 0 and also becomes
                        // numeric.
                        invalidCharCount=0;
                        for (int j = 0; j < musteriadi.size(); j++) {

                            HashMap<String, String> hash = new HashMap<String, String>();
                            String tagname =  musteriadi.get(j).get("name");

                            if (!tagname.matches("[0-9]+")) invalidCharCount++;
                        }
                        if (invalidCharCount==0) {
                            db.ticket_tag_group_change_type_numeric(String.valueOf(ttgId_vektor.get(i)));
                        }
                    }

                    return true;
                } catch (MalformedURLException e) {
                    // Failures in the helper stage are marked with errorType 1, so the
                    // helper-service message is shown.
                    errorType = 1;
                    return false;
                } catch (ProtocolException e) {
                    errorType = 1;
                    return false;
                } catch (IOException e) {
                    errorType = 1;
                    return false;
                } catch (JSONException e) {
                    errorType = 1;
                    return false;
                }


            } catch (MalformedURLException e) {
                // Failures before the helper stage (token, menu URL or streams) use errorType 0,
                // so the messaging-service message is shown.
                errorType = 0;
                return false;
            } catch (ProtocolException e) {
                errorType = 0;
                return false;
            } catch (IOException e) {
                errorType = 0;
                return false;
            } catch (JSONException e) {
                errorType = 0;
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, a refresh that came from a login attempt reads the PIN again and runs
            // ME262. A manual refresh only ends.
            if (result) {
                Integer firstcheck = db.product_group_rowcount();
                Integer secondcheck = db.product_rowcount();

                if (guncelleLogin) {
                    guncelleLogin=false;
                    enteredPin = pinKlavye.getText().toString();
                    Log.e("1 pini", "length: " + enteredPin.length());

                    if (enteredPin.isEmpty()) {
                        Toast.makeText(login.this, getString(R.string.lutfenpingirin), Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (progress == null) {
                            progress = new ProgressDialog(login.this);
                            progress.setTitle(getString(R.string.yukleniyor));
                            progress.setMessage(getString(R.string.bekleyin));
                            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                            progress.setCanceledOnTouchOutside(false);
                        }
                        progress.show();
                        ME262();
                    }

                }
            }
            else {
                // errorType decides which service the failure toast names.
                if (errorType == 0) {
                    Toast.makeText(login.this, getString(R.string.messageservice), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(login.this, getString(R.string.helperservice), Toast.LENGTH_LONG).show();
                }
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }


    /**
     * Looks up a colour name in colorNames, ignoring case, takes the colour at the same index in
     * the colors array, and formats it as #RRGGBB without alpha; an opaque red 0xFFFF0000 becomes
     * "#FF0000". The loop does not stop, so the last match wins, and an unknown name returns "".
     */
    public String renkdon(String hex) {
        String color = "";
        String[] colorsTxt=getResources().getStringArray(R.array.colorNames);
        for (int i = 0; i < colorsTxt.length; i++) {
            if (hex.equalsIgnoreCase(colorsTxt[i])) {
                int cola = getResources().obtainTypedArray(R.array.colors).getColor(i, 0);
                color = String.format("#%06X", (0xFFFFFF & cola));
            }
        }
        return color;
    }

    /**
     * Sends the demo registration as a GET query. Only HTTP 200 marks the form as sent and shows
     * the thank-you toast. The task always returns false, and its post-execute step does nothing.
     */
    private class demogonder extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                URL myurl = new URL("http://service.example:1901/?" + demoQuery);
                HttpURLConnection connection = (HttpURLConnection) myurl.openConnection();
                connection.setRequestMethod("GET");
                int status = connection.getResponseCode();

                if(status == HttpURLConnection.HTTP_OK){
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("demogonderildi", "1");
                    editor.commit();
                    // Toasts must be shown on the UI thread
                    runOnUiThread(() -> Toast.makeText(login.this, getString(R.string.tesekkurler), Toast.LENGTH_LONG).show());}

            } catch (Exception e) {
                e.printStackTrace();
            }


            return false;

        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Fills country and city from a public IP geolocation service. Any failure leaves the
     * placeholders, and the task always returns false.
     */
    private class ulkesehirbul extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                URL myurl = new URL("http://ip-api.com/json");
                HttpURLConnection connection = (HttpURLConnection) myurl.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("GET");

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder tempres = new StringBuilder();
                for (int c; (c = bufferedReader.read()) >= 0;)
                    tempres.append((char)c);
                String cevap = tempres.toString();

                JSONObject jObj = new JSONObject(cevap);

                country = String.valueOf(jObj.get("country"));
                city = String.valueOf(jObj.get("city"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Starts the location lookup and shows a non-cancelable registration form at the same time. If
     * the form is submitted before the lookup finishes, the placeholder country and city are sent.
     * The parameter may be null because onCreate calls this method directly.
     */
    public void kullanClickFunction(View v) {

        new ulkesehirbul().execute();

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.kullan, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);


        final Button kullan_demo = (Button) dialogView.findViewById(R.id.button8);

        kullan_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                EditText adi_demo = (EditText) dialogView.findViewById(R.id.ad);
                EditText eposta_demo = (EditText) dialogView.findViewById(R.id.email);
                EditText telefon_demo = (EditText) dialogView.findViewById(R.id.telefon);


                // All three fields must be filled, and the phone must have at least 5 characters.
                // Each value is URI-encoded before it goes into demoQuery.
                if (!adi_demo.getText().toString().isEmpty() && !eposta_demo.getText().toString().isEmpty() && !telefon_demo.getText().toString().isEmpty() && telefon_demo.length() >= 5) {
                    demoQuery = "adi=" + Uri.encode(adi_demo.getText().toString()) + "&email=" + Uri.encode(eposta_demo.getText().toString()) + "&telefon=" + Uri.encode(telefon_demo.getText().toString()) + "&ulke=" + Uri.encode(country) + "&sehir=" + Uri.encode(city);
                    new demogonder().execute("");
                    // The dialog field is assigned at the end of this method, before any click can
                    // reach this line.
                    dialog.dismiss();
                } else {
                    Toast.makeText(login.this, getString(R.string.tumalanlaridoldurun), Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Converts older "Evet" and "Hayır" values of four feature flags to "1" and "0"; for example
     * masa_degistir_config "Hayır" becomes "0". Values that are already numeric, and other keys
     * such as auto_logout, are left unchanged.
     */
    public void sharedPreferancesDuzelt() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();


        if (settings.getString("diger_personeller_config", "1").equals("Evet")) {
            editor.putString("diger_personeller_config", "1");
            editor.commit();
        }

        if (settings.getString("diger_personeller_config", "1").equals("Hayır")) {
            editor.putString("diger_personeller_config", "0");
            editor.commit();
        }

        if (settings.getString("masa_degistir_config", "1").equals("Evet")) {
            editor.putString("masa_degistir_config", "1");
            editor.commit();
        }

        if (settings.getString("masa_degistir_config", "1").equals("Hayır")) {
            editor.putString("masa_degistir_config", "0");
            editor.commit();
        }

        if (settings.getString("siparis_birlestir_config", "1").equals("Evet")) {
            editor.putString("siparis_birlestir_config", "1");
            editor.commit();
        }

        if (settings.getString("siparis_birlestir_config", "1").equals("Hayır")) {
            editor.putString("siparis_birlestir_config", "0");
            editor.commit();
        }

        if (settings.getString("musteri_sec_config", "1").equals("Evet")) {
            editor.putString("musteri_sec_config", "1");
            editor.commit();
        }

        if (settings.getString("musteri_sec_config", "1").equals("Hayır")) {
            editor.putString("musteri_sec_config", "0");
            editor.commit();
        }


    }

    /**
     * The endpoint returns the latest version code as plain text. A whitespace-trimmed value above
     * the installed versionCode opens the update dialog, for example "42\n" against 40. A
     * non-numeric reply is caught and ignored.
     */
    public void sonSurumOgren() {

        try {

            AndroidNetworking.get("http://service.example:1902/")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent,
                                               long bytesReceived, boolean isFromCache) {

                        }
                    })
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {

                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                String version = pInfo.versionName;
                                int verCode = pInfo.versionCode;

                                if (Integer.valueOf(response.trim())>verCode)
                                {
                                    googlePlayDialogAc();
                                }
                            } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                              }
                    });

        } catch (Exception e) {
            e.printStackTrace();   }
    }

	/**
	 * Returns "9000" at once, before the request completes, so the return value never reflects the
	 * probe. A reply from the messaging port's /api/helper path stores that path as
	 * helper_portu_ayar. An error dismisses the progress dialog, sets it to null and shows a coded
	 * toast.
	 */
	public String helperPortuKontrol() {
        String[] ports = {"9000"};
        AndroidNetworking.get("http://"+sunucu_ayar+":"+messaging_server_port+"/api/helper/")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();

                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        progress =null;

                        // Error code 0 means no HTTP response arrived. The error detail then picks
                        // #4001 for a connection error, #4002 for a parse error and #4003 for
                        // anything else, while an HTTP error status shows #4000.
                        if (error.getErrorCode() == 0) {
                            Log.e("helperPortuKontrol", "onError errorDetail : " + error.getErrorDetail());
                            if (error.getErrorDetail().equals("connectionError")) {
                                Toast.makeText(login.this,
                                        getString(R.string.error_cantreachmserver) + " "
                                                + getString(R.string.error_errorcode) + " #4001",
                                        Toast.LENGTH_LONG).show();
                            } else if (error.getErrorDetail().equals("parseError")) {
                                Toast.makeText(login.this,
                                        getString(R.string.error_parseerror) + " "
                                                + getString(R.string.error_errorcode) + " #4002",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(login.this,
                                        getString(R.string.error_cantreachmserver) + " "
                                                + getString(R.string.error_errorcode) + " #4003",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(login.this, getString(R.string.error_cantreachmserver) + " "
                                    + getString(R.string.error_errorcode) + " #4000", Toast.LENGTH_LONG).show();
                            Log.e("helperPortuKontrol", "onError errorCode : " + error.getErrorCode());
                            Log.e("helperPortuKontrol", "onError errorBody : " + error.getErrorBody());
                            Log.e("helperPortuKontrol", "onError errorDetail : " + error.getErrorDetail());
                        }
                        if (error.getErrorBody() != null) {
                            try {
                                JSONObject obj = new JSONObject(error.getErrorBody());
                                JSONArray err = obj.getJSONArray("errors");
                                JSONObject errItem = err.getJSONObject(0);
                                String em = "Message";
                                if (!errItem.has("Message")) { em= "message";}
                                String error_message = errItem.getString(em);
                                String inn = "InnerException";
                                if (!errItem.has("InnerException")) { inn= "innerException";}
                                JSONObject inner_error = errItem.getJSONObject(inn);
                                em = "Message";
                                if (!inner_error.has("Message")) { em= "message";}
                                String inn_error_message = inner_error.getString(em);
                                error_message = error_message + " - " + inn_error_message;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.e("helperPortuKontrolRespo", String.valueOf(response));
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = settings.edit();
                        // The new value is saved to preferences and to the static field together;
                        // for port "9000" it becomes "9000/api/helper".
                        editor.putString("helper_portu_ayar", messaging_server_port + "/api/helper");
                        editor.commit();
                        helper_portu_ayar = messaging_server_port + "/api/helper";
                    }
                });

    return ports[0];
    }


}
