/*
 * Connects the app to a server and saves its settings. The user enters a host and port, and the
 * port is probed with a GET to its helper endpoint. On success, config_operation posts two form
 * queries, fills the static spinner arrays, and installs two fragments in the ViewPager. Saving
 * runs kaydetoperation, whose onPostExecute reads the fragment spinners, rewrites the
 * payment_types table and the "config" and "ekranlar" files, then opens login. The enabled state
 * of button7 links the two flows: connecting disables it, a failed probe or download enables it
 * again, and saving does nothing while it is enabled.
 */
package alreno.com.mobilev2_android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class configtypetwo extends AppCompatActivity {

    /**
     * Setting values, loaded from the default SharedPreferences in onCreate. config_operation
     * overwrites them with fixed defaults when the server IP changes. They are static, so they
     * belong to the class rather than to one activity instance and keep their values while the
     * process lives.
     */
    public static String adisyon_tip_ayar, terminal_ayar, departman_ayar, varlik_tip_ayar, musteri_varlik_tip_ayar,
            menu_ayar, otomasyon_ayar, payTypes_ayar,
            dil_ayar, auto_logout, payment,
            musteri_sec, siparis_birlestir, masa_degistir, diger_personeller, oto_sec, kurum_ici_haberlesme;
    /**
     * Spinner contents, all filled in config_operation.doInBackground. Each two-entry yes/no array
     * puts R.string.hayır at index 0 and R.string.evet at index 1. This matches kaydetoperation,
     * which reads selection position 0 as "0" (or "Hayır") and any other position as "1" (or
     * "Evet").
     */
    public static String[] tickettype_spinner,terminal_spinner,department_spinner,entitytype_spinner,auto_logout_spinner,payment_spinner,
            menu_spinner,automation_spinner,entitytype_multiselect_spinner,
            payTypesSpinner, dil_spinner, musteri_sec_spinner, siparis_birlestir_spinner, masa_degistir_spinner, diger_personeller_spinner, oto_sec_spinner, kurum_ici_haberlesme_spinner;
    /**
     * entityscreen_spinner, entityscreenmap_spinner and entityscreenid_spinner share one index per
     * EntityScreen element. entitytypeid_spinner instead runs parallel to entitytype_spinner,
     * holding the Id for the name at the same index.
     */
    private String[] entityscreen_spinner,entitytypeid_spinner,entityscreenmap_spinner,entityscreenid_spinner;
    /**
     * Further arrays indexed like the EntityScreen arrays. They hold the screen's TerminalName, or
     * "*" when it is absent or blank, and its EntityTypeId, or "1" when it is blank.
     */
    private String[] entityScreenTerminalData,entityScreenEntityType;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Rebuilt from "" on every save as records of name|role|terminal|type, each ending in ";". The
     * result is written to the private file "ekranlar".
     */
    String entityScreenConfig="";
    database localDatabase;
    ProgressDialog progress;
    String savedServerIp, messagingServerPort,
            helperAddress, serverIpInput, serverPortInput, portChangeConfirmed="hayır";

    URL serverUrl;

    /**
     * One map per distinct payment type name, with keys button_header, button_color, name and
     * user_role. Entries that repeat a name are merged into the first map by appending their role
     * after a "|". The list is recreated at the start of every config_operation run.
     */
    ArrayList<HashMap<String,String>> paymentOptions;

    /**
     * Maps the display name stored under "dil" to a language code and applies it to the base
     * context's resources. The checks are separate ifs, but the names are distinct, so at most one
     * can match; any unmatched value, including the "en" default, leaves lang at "en". In the
     * shown code it runs only from onConfigurationChanged.
     */
    private void setLocale() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String sharedLanguage = prefs.getString("dil", "en");

        String lang = "en"; // Varsayılan dil

        if(sharedLanguage.equalsIgnoreCase("English")) {
                lang = "en";
        }
        if(sharedLanguage.equalsIgnoreCase("Türkçe")) {
                lang = "tr";
        }
        if(sharedLanguage.equalsIgnoreCase("Italiano")) {
            lang = "it";
        }
        if(sharedLanguage.equalsIgnoreCase("العربية")) {
            lang = "ar";
        }
        if(sharedLanguage.equalsIgnoreCase("Español")) {
            lang = "es";
        }
        if(sharedLanguage.equalsIgnoreCase("Français")) {
            lang = "fr";
        }
        if(sharedLanguage.equalsIgnoreCase("Português")) {
            lang = "pt";
        }
        if(sharedLanguage.equalsIgnoreCase("Deutsch")) {
            lang = "de";
        }
        // This escaped name is the same string stored at dil_spinner[6]. A language saved from
        // that spinner entry therefore maps to "ru" here.
        if(sharedLanguage.equalsIgnoreCase("P\u0443\u0441\u0441\u043a\u0438\u0439")) {
            lang = "ru";
        }
        // Locale.setDefault changes the default locale for the whole process, not only for this
        // activity. The fresh Configuration carries only the chosen locale into
        // updateConfiguration.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Handler for the connect button; the View parameter fits an onClick bound from the layout.
     * Both inputs are trimmed and then stripped of every inner space, so " a b " becomes "ab". The
     * cleaned IP is written back into the field so the user sees the value that will be used.
     */
    public void buttonClickFunction(View v) {
        EditText serverIpEditText = findViewById(R.id.sunucu_ip);
        serverIpInput = serverIpEditText.getText().toString().trim();
        serverIpInput = serverIpInput.replace(" ", "");
        serverIpEditText.setText(serverIpInput);

        // Only the port is kept in a field here. helperPortuKontrol reads both inputs again from
        // their EditTexts, and serverPortInput is used later for the token and GraphQL requests.
        EditText serverPortEditText = findViewById(R.id.sunucu_port);
        serverPortInput = serverPortEditText.getText().toString().trim();
        serverPortInput = serverPortInput.replace(" ", "");

        // The port is saved before the probe result is known. commit() writes synchronously, so
        // onCreate shows this port on the next launch even if the probe fails.
        SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        settingsEditor.putString("messaging_server_port", serverPortInput);
        settingsEditor.commit();

        // Disabling button7 stops repeated connects while a request is running. It also opens the
        // gate in kaydetbuttonClickFunction, which returns at once while this button is enabled.
        Button btnConfigConnect = findViewById(R.id.button7);
        btnConfigConnect.setEnabled(false);
        helperPortuKontrol();

        // The dialog object is reused across attempts. The probe's error path sets progress to
        // null, so the next attempt builds a new one. setCancelable(false) keeps the user from
        // dismissing it before a callback does.
        if(progress==null) {
            progress = new ProgressDialog(this);
            progress.setTitle(getString(R.string.yukleniyor));
            progress.setMessage(getString(R.string.bekleyin));
            progress.setIndeterminate(false);
            progress.setCancelable(false);
        }
        progress.show();
    }

    public void helperPortuKontrol() {
        final String serverIp = ((EditText) findViewById(R.id.sunucu_ip))
                .getText().toString().trim()
                .replace(" ", "");

        final String serverPort = ((EditText) findViewById(R.id.sunucu_port))
                .getText().toString().trim()
                .replace(" ", "");

        String raw = new StringBuilder()
                .append("http://").append(serverIp).append(":").append(serverPort).append("/api/helper/").toString();

        Log.e("Test",raw);
        AndroidNetworking.get(raw)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("helperPortuKontrolRespo", String.valueOf(response));

                        SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        settingsEditor.putString("helper_portu_ayar", serverPort+"/api/helper");
                        settingsEditor.commit();
                        helperAddress=serverPort+"/api/helper";
                        // The HttpURLConnection calls in config_operation block the thread they
                        // run on. Running them in an AsyncTask keeps them off the thread that
                        // receives this callback.
                        new config_operation().execute("");
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();

                        // Every failure returns the screen to its pre-connect state. button7 is
                        // enabled again, which also closes the save gate, and the dialog is
                        // dismissed and dropped.
                        Button btnConfigConnect = findViewById(R.id.button7);
                        btnConfigConnect.setEnabled(true);

                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        progress = null;

                        // A zero error code is treated as a failure with no HTTP status, and the
                        // error detail picks the toast code. "connectionError" gives #4001,
                        // "parseError" gives #4002, and anything else gives #4003. A non-zero code
                        // means the server answered with an error status, which gives #4000 and
                        // logs the code, body and detail.
                        if (anError.getErrorCode() == 0) {
                            Log.e("helperPortuKontrol","onError errorDetail : " + anError.getErrorDetail());
                            if (anError.getErrorDetail().equals("connectionError")) {
                                Toast.makeText(configtypetwo.this, getString(R.string.error_cantreachmserver) + " " + getString(R.string.error_errorcode) + " #4001", Toast.LENGTH_LONG).show();
                            } else if (anError.getErrorDetail().equals("parseError")) {
                                Toast.makeText(configtypetwo.this, getString(R.string.error_parseerror) + " " + getString(R.string.error_errorcode) + " #4002", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(configtypetwo.this, getString(R.string.error_cantreachmserver) + " " + getString(R.string.error_errorcode) + " #4003", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(configtypetwo.this, getString(R.string.error_cantreachmserver) + " " + getString(R.string.error_errorcode) + " #4000", Toast.LENGTH_LONG).show();
                            Log.e("helperPortuKontrol","onError errorCode : " + anError.getErrorCode());
                            Log.e("helperPortuKontrol","onError errorBody : " + anError.getErrorBody());
                            Log.e("helperPortuKontrol","onError errorDetail : " + anError.getErrorDetail());
                        }

                        // The error body is expected to look like {"errors":[{"Message":...,
                        // "InnerException":{"Message":...}}]}. Each key is accepted in either
                        // capitalised or lower-camel form. The first error's message and inner
                        // message are joined as "message - inner". Any missing key throws
                        // JSONException, which is only printed.
                        if (anError.getErrorBody() != null) {
                            try {
                                JSONObject jArray = new JSONObject(anError.getErrorBody());
                                JSONArray errors = jArray.getJSONArray("errors");
                                JSONObject error = errors.getJSONObject(0);

                                String messageTag = error.has("Message") ? "Message" : "message";
                                String message = error.getString(messageTag);

                                String exceptionTag = error.has("InnerException") ? "InnerException" : "innerException";
                                JSONObject exceptionObj = error.getJSONObject(exceptionTag);

                                String exceptionMessageTag = exceptionObj.has("Message") ? "Message" : "message";
                                String exception = exceptionObj.getString(exceptionMessageTag);

                                exception = message + " - " + exception;

                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Save handler. It returns immediately while button7 is enabled, and button7 stays disabled
     * only after a connect tap that has not failed. Otherwise it shows the shared progress dialog
     * and starts kaydetoperation. In the shown code, kaydetoperation's onPostExecute or the PIN
     * dialog's callbacks are the ones that dismiss that dialog.
     */
    public void kaydetbuttonClickFunction(View v) throws IOException {
        Button btnSaveConfig = findViewById(R.id.button7);
        if (btnSaveConfig.isEnabled()) {
            return;
        }

        if(progress==null) {
            progress = new ProgressDialog(this);
            progress.setTitle(getString(R.string.yukleniyor));
            progress.setMessage(getString(R.string.bekleyin));
            progress.setIndeterminate(false);
            progress.setCancelable(false);
        }
        progress.show();

        // kaydetoperation.doInBackground always returns true, so all the saving work happens in
        // its onPostExecute on the UI thread.
        new kaydetoperation().execute("");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_type_two);

        // The 30-second timeouts apply to the AndroidNetworking requests only: the probe, the
        // token request and the GraphQL requests. The HttpURLConnection calls in config_operation
        // do not use this client.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // Android Networking Client'a OkHttpClient set etmeliyiz.
        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);
        // Keeps the display awake while this window is shown, so the screen does not turn off
        // during slow downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The database object is created against the application context. config_operation
        // replaces it with a new instance when the server IP has changed, before clearing all
        // tables.
        localDatabase = new database(getApplicationContext());

        // Every setting falls back to "" when absent, except the server IP and messaging port.
        // Those two get non-empty defaults and are shown in the input fields.
        adisyon_tip_ayar = settings.getString("adisyon_tip", "");
        terminal_ayar = settings.getString("terminal", "");
        departman_ayar = settings.getString("departman", "");
        varlik_tip_ayar = settings.getString("varlik_tip", "");
        musteri_varlik_tip_ayar = settings.getString("musteri_varlik_tip", "");
        menu_ayar = settings.getString("menu", "");
        otomasyon_ayar = settings.getString("otomasyon", "");
        payTypes_ayar = settings.getString("paytypes", "");
        // The default here is non-empty. On a first run, config_operation compares it with the
        // entered IP and clears the stored configuration unless they match.
        savedServerIp = settings.getString("sunucu_ip", "server-host.example");
        messagingServerPort = settings.getString("messaging_server_port", "9000");
        helperAddress = settings.getString("helper_portu_ayar", "");
        dil_ayar = settings.getString("dil", "");
        auto_logout = settings.getString("auto_logout", "");
        musteri_sec = settings.getString("musteri_sec_config", "");
        siparis_birlestir = settings.getString("siparis_birlestir_config", "");
        masa_degistir = settings.getString("masa_degistir_config", "");
        diger_personeller = settings.getString("diger_personeller_config", "");
        oto_sec = settings.getString("oto_sec_config", "");
        kurum_ici_haberlesme = settings.getString("kurum_ici_haberlesme_config", "");
        payment = settings.getString("payment_config", "");

        EditText serverIpEditText = findViewById(R.id.sunucu_ip);

        serverIpEditText.setText(savedServerIp);

        EditText serverPortEditText = findViewById(R.id.sunucu_port);
        // The port text is set before the TextWatcher is added. Filling the field at startup
        // therefore does not trigger the confirmation dialog.
        serverPortEditText.setText(messagingServerPort);

        serverPortEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // port değişikliği yalnızca ilk seferde onaylatılıyor
                if (portChangeConfirmed.equalsIgnoreCase("hayır")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(configtypetwo.this);

                    builder.setMessage(R.string.degisiklik)
                            .setCancelable(false)
                            .setPositiveButton(R.string.evet, (dialog, which) -> serverPortEditText.setEnabled(true))
                            .setNegativeButton(R.string.hayır, (dialog, which) -> {
                                // Declining locks the port field and restores the port loaded in
                                // onCreate. Accepting keeps the field editable.
                                serverPortEditText.setEnabled(false);
                                serverPortEditText.setText(messagingServerPort);
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                    portChangeConfirmed="evet";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayoutLeadDetail);
        viewPager = (ViewPager) findViewById(R.id.viewPagerLeadDetail);

        // The pager has no adapter until viewPagerAyarla runs after a successful download. Until
        // then the tab strip has no tabs.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Installs a new adapter holding two new fragment instances, titled R.string.ayarlargrup1 and
     * R.string.ayarlargrup2. It runs only from config_operation.onPostExecute on success, after
     * the static arrays have been filled.
     */
    private void viewPagerAyarla(){
        ViewPagerAdapter fragment = new ViewPagerAdapter(getSupportFragmentManager());

        fragment.addFragment(new temel_ayarlar_fragment_class(),getString(R.string.ayarlargrup1));
        fragment.addFragment(new secenekler_fragment_class(),getString(R.string.ayarlargrup2));

        viewPager.setAdapter(fragment);
    }

    /**
     * Downloads the server configuration with two blocking form POSTs to the helper address:
     * "baseconfig" and then "paytypes". Any exception in either request block makes it return
     * false; otherwise it fills the fixed language and yes/no arrays and returns true.
     * onPostExecute then either shows the settings pages or re-enables the connect button.
     */
    private class config_operation extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... strings) {
            // ip değişmiş sonucuna vardığımız zaman varlık tipleri ve değerleri temizleniyor config daha sonra girilip guncelleniyor
            if (!savedServerIp.isEmpty()) {
                if (!(savedServerIp.equalsIgnoreCase(serverIpInput))) { // ip değişimi kontrolü
                    adisyon_tip_ayar = "";
                    terminal_ayar = "";
                    departman_ayar = "";
                    varlik_tip_ayar = "";
                    musteri_varlik_tip_ayar = "";
                    menu_ayar = "";
                    otomasyon_ayar = "";
                    payTypes_ayar = "";
                    savedServerIp = "";
                    dil_ayar = "";
                    // The reset defaults are 0 for auto logout, automatic selection, internal
                    // messaging and payment, and 1 for customer selection, order merging, table
                    // change and other staff.
                    auto_logout = "0";
                    musteri_sec = "1";
                    siparis_birlestir = "1";
                    masa_degistir = "1";
                    diger_personeller = "1";
                    oto_sec = "0";
                    kurum_ici_haberlesme = "0";
                    payment = "0";

                    // Exceptions from clearAllTables are only printed, so the download still
                    // proceeds after a failed clear.
                    localDatabase = new database(getApplicationContext());
                    try {
                        localDatabase.clearAllTables(); // burada bütün tablolar sıfırlanıyor
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The list is recreated before any request. A failure in either request block
            // therefore leaves it empty or partly filled.
            paymentOptions = new ArrayList<HashMap<String,String>>();

            try {


                JSONObject bodys = new JSONObject();
                bodys.put("query", "baseconfig");


                // A LinkedHashMap keeps insertion order, so the encoded body is always
                // "query=baseconfig&serial=111". Each key and value passes through URLEncoder with
                // UTF-8.
                final Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("query", "baseconfig");
                parameters.put("serial", "111");

                final StringBuilder postBuilder = new StringBuilder();
                for (Map.Entry<String, String> param : parameters.entrySet()) {
                    // An '&' is added only when the builder already holds a pair, so it separates
                    // pairs and never leads.
                    if (postBuilder.length() != 0) postBuilder.append('&');
                    postBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postBuilder.append('=');
                    postBuilder.append(URLEncoder
                            .encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                // Content-Length is the UTF-8 byte count. For "query=baseconfig&serial=111" that
                // is 27.
                byte[] postDataBytes = postBuilder.toString().getBytes("UTF-8");

                // The URL joins the entered IP with helperAddress, which the successful probe set
                // to "<port>/api/helper".
                serverUrl = new URL("http://" + serverIpInput + ":" + helperAddress);
                HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                conn.setDoOutput(true);

                // getInputStream sends the request and waits for the response. An error status or
                // an unreachable host throws IOException, which makes the task return false.
                conn.getOutputStream().write(postDataBytes);

                Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                StringBuilder sb = new StringBuilder();
                // Reads one char at a time until read() returns -1. The BufferedReader keeps this
                // from hitting the socket for every character.
                for (int c; (c = in.read()) >= 0; )
                    sb.append((char) c);
                in.close();
                conn.disconnect();
                String response = sb.toString();

                // ham config yanıtını configham dosyasına kaydediyoruz
                FileOutputStream fileOutputStream = openFileOutput("configham", Context.MODE_PRIVATE);
                fileOutputStream.write(response.getBytes());
                fileOutputStream.close();
                // The response must be a JSON array whose elements at fixed positions 0 to 6 each
                // wrap one named array: TicketType, Terminal, Department, EntityScreen,
                // EntityType, ScreenMenu and AutomationCommand. A shorter array or a different key
                // throws JSONException, so the task returns false.
                JSONArray resultJSONArray = new JSONArray(response);

                JSONArray ticketTypeArray = resultJSONArray.getJSONObject(0).getJSONArray("TicketType");
                tickettype_spinner = new String[ticketTypeArray.length()];

                for (int i = 0; i < ticketTypeArray.length(); i++) {
                    String name = ticketTypeArray.getJSONObject(i).getString("Name");
                    tickettype_spinner[i] = name;
                }

                JSONArray terminalArray = resultJSONArray.getJSONObject(1).getJSONArray("Terminal");
                terminal_spinner = new String[terminalArray.length()];

                for (int i = 0; i < terminalArray.length(); i++) {
                    String name = terminalArray.getJSONObject(i).getString("Name");
                    terminal_spinner[i] = name;
                }

                JSONArray departmantArray = resultJSONArray.getJSONObject(2).getJSONArray("Department");
                department_spinner = new String[departmantArray.length()];

                for (int i = 0; i < departmantArray.length(); i++) {
                    String name = departmantArray.getJSONObject(i).getString("Name");
                    department_spinner[i] = name;
                }

                // The entity_types table is cleared and refilled with one row per EntityScreen
                // element (name, EntityTypeId, StateFilter). The EntityType loop below then
                // updates those rows by type id, so it must run after this one.
                localDatabase.clearTable("entity_types");
                JSONArray entityScreenArray = resultJSONArray.getJSONObject(3).getJSONArray("EntityScreen");
                entityscreen_spinner = new String[entityScreenArray.length()];
                entityscreenmap_spinner = new String[entityScreenArray.length()];
                entityscreenid_spinner = new String[entityScreenArray.length()];
                entityScreenTerminalData = new String[entityScreenArray.length()];
                entityScreenEntityType = new String[entityScreenArray.length()];

                for (int i = 0; i < entityScreenArray.length(); i++) {
                    JSONObject item = entityScreenArray.getJSONObject(i);

                    // Name, EntityTypeId, StateFilter and UserRole are read with getString. Any
                    // element missing one of them throws, and the whole download fails.
                    String name = item.getString("Name");
                    String entityTypeId = item.getString("EntityTypeId");
                    String stateFilter = item.getString("StateFilter");

                    // entityType bilgilerini sqlite a ekliyoruz
                    localDatabase.entity_type_add(name,entityTypeId,stateFilter);
                    entityscreen_spinner[i] = name;

                    // A blank UserRole becomes "*". The else branch reads the same value again, so
                    // non-blank roles pass through unchanged.
                    String userRole = item.getString("UserRole");
                    if(userRole.equalsIgnoreCase("")) {
                        userRole = "*";
                    } else {
                        userRole = item.getString("UserRole");
                    }

                    entityscreenmap_spinner[i] = userRole;
                    entityscreenid_spinner[i] =  entityTypeId;

                    String terminalData;
                    // TerminalName is optional: a missing or blank value becomes "*". A blank
                    // EntityTypeId becomes "1" in the per-screen type array, while
                    // entityscreenid_spinner keeps the raw value.
                    if (item.has("TerminalName") && !(item.getString("TerminalName").equalsIgnoreCase(""))) {
                        terminalData = item.getString("TerminalName");
                    } else {
                        terminalData = "*";
                    }

                    entityScreenTerminalData[i] = terminalData;

                    String entityTypeId2;
                    if (item.has("EntityTypeId") && !(item.getString("EntityTypeId").equalsIgnoreCase(""))) {
                        entityTypeId2 = item.getString("EntityTypeId");
                    } else {
                        entityTypeId2 = "1";
                    }

                    entityScreenEntityType[i] = entityTypeId2;
                }

                // Names and ids are stored at matching indexes. kaydetoperation uses them to turn
                // selected type names into ids.
                JSONArray entityTypeArray = resultJSONArray.getJSONObject(4).getJSONArray("EntityType");
                entitytype_spinner = new String[entityTypeArray.length()];
                entitytypeid_spinner = new String[entityTypeArray.length()];

                for (int i = 0; i < entityTypeArray.length(); i++) {
                    JSONObject item = entityTypeArray.getJSONObject(i);

                    String name = item.getString("Name");
                    String id = item.getString("Id");
                    entitytype_spinner[i] = name;
                    entitytypeid_spinner[i] = id;

                    // entityType bilgilerini sqlite da güncelliyoruz
                    localDatabase.entity_type_update_for_type_name(id,name);
                }

                JSONArray screenMenuArray = resultJSONArray.getJSONObject(5).getJSONArray("ScreenMenu");
                menu_spinner = new String[screenMenuArray.length()];
                for (int i = 0; i < screenMenuArray.length(); i++) {
                    String name = screenMenuArray.getJSONObject(i).getString("Name");
                    menu_spinner[i] = name;
                }

                // Commands are dropped when their lowercase name contains any of six substrings
                // anywhere, so "Upgrade" is excluded through "ade". The first pass counts the kept
                // names to size the array exactly, and the second fills it in order. For example,
                // "Gift", "Print", "Void" gives a count of 1 and the array ["Print"].
                int gift_ctr = 0;

                JSONArray automationCommandArray = resultJSONArray.getJSONObject(6).getJSONArray("AutomationCommand");

                for (int i = 0; i < automationCommandArray.length(); i++) {
                    String name = automationCommandArray.getJSONObject(i).getString("Name");
                    if (!(name.toLowerCase().contains("gift") || name.toLowerCase().contains("kram") || name.toLowerCase().contains("ade") || name.toLowerCase().contains("void") || name.toLowerCase().contains("deme") || name.toLowerCase().contains("settle"))) {
                        gift_ctr++;
                    }
                }

                automation_spinner = new String[gift_ctr];
                int ctr = 0;
                for (int i = 0; i < automationCommandArray.length(); i++) {
                    String name = automationCommandArray.getJSONObject(i).getString("Name");
                    if (!(name.toLowerCase().contains("gift") || name.toLowerCase().contains("kram") || name.toLowerCase().contains("ade") || name.toLowerCase().contains("void") || name.toLowerCase().contains("deme") || name.toLowerCase().contains("settle"))) {
                        automation_spinner[ctr] = name;
                        ctr++;
                    }
                }

                List<String> automationList=new ArrayList<String>();

                for (int i = 0; i < automationCommandArray.length(); i++) {
                    String name = automationCommandArray.getJSONObject(i).getString("Name");
                    if (!(name.toLowerCase().contains("gift") || name.toLowerCase().contains("kram") || name.toLowerCase().contains("ade") || name.toLowerCase().contains("void") || name.toLowerCase().contains("deme") || name.toLowerCase().contains("settle"))) {
                        automationList.add(name);
                    }
                }

                // Rebuilt from the same EntityType array, so the multiselect names match
                // entitytype_spinner by index. entitytypeid_spinner ends up holding the same ids
                // as before.
                entitytype_multiselect_spinner = new String[entityTypeArray.length()];
                entitytypeid_spinner = new String[entityTypeArray.length()];

                for (int i = 0; i < entityTypeArray.length(); i++) {
                    JSONObject item = entityTypeArray.getJSONObject(i);

                    String name = item.getString("Name");
                    String id = item.getString("Id");

                    entitytype_multiselect_spinner[i] = name;
                    entitytypeid_spinner[i] = id;
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (ProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }


            // The second request uses the same form encoding and helper URL as the first, with
            // query "paytypes". Its failure also makes the task fail, even though the base arrays
            // are already filled.
            try {
                //payTypes

                final Map<String, String> parameters2 = new LinkedHashMap<>();
                parameters2.put("query", "paytypes");
                parameters2.put("serial", "111");

                final StringBuilder postBuilder2 = new StringBuilder();
                for (Map.Entry<String, String> param : parameters2.entrySet()) {
                    if (postBuilder2.length() != 0) postBuilder2.append('&');
                    postBuilder2.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postBuilder2.append('=');
                    postBuilder2.append(URLEncoder
                            .encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes2 = postBuilder2.toString().getBytes("UTF-8");

                serverUrl = new URL("http://" + serverIpInput + ":" + helperAddress);
                HttpURLConnection conn2 = (HttpURLConnection) serverUrl.openConnection();
                conn2.setDoOutput(true);
                conn2.setRequestMethod("POST");
                conn2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                conn2.setRequestProperty("Content-Length", String.valueOf(postDataBytes2.length));
                conn2.setDoOutput(true);
                conn2.getOutputStream().write(postDataBytes2);

                Reader in2 = new BufferedReader(new InputStreamReader(conn2.getInputStream(), "UTF-8"));

                StringBuilder sb2 = new StringBuilder();
                for (int c; (c = in2.read()) >= 0; )
                    sb2.append((char) c);
                in2.close();
                conn2.disconnect();
                String response2 = sb2.toString();

                JSONArray resultJSONArray2 = new JSONArray(response2);
                Log.e("payTypesJSONArray", resultJSONArray2.toString());

                // tüm payment types lara buradan ulaşıyorum
                JSONArray payTypesJSONArray = resultJSONArray2.getJSONObject(0).getJSONArray("PaymentTypes");
                // The array is sized to every entry. A duplicate name leaves its slot null, and
                // those slots are removed after the loop.
                payTypesSpinner = new String[payTypesJSONArray.length()];


                for (int i = 0; i < payTypesJSONArray.length(); i++) {

                    JSONObject item = payTypesJSONArray.getJSONObject(i);
                    Log.e("payTypesActor", item.toString());

                    String name = item.getString("Name");
                    String buttonColor = item.getString("ButtonColor");
                    String buttonHeader = item.getString("ButtonHeader");
                    String userRole = item.getString("UserRole");

                    // Scans paymentOptions until a stored name equals this one, ignoring case.
                    // Because the loop stops on the first match, the index then points at that
                    // map. With A/r1, B/r2, A/r3 the list holds A with "r1|r3" and B with "r2",
                    // and the array is [A, B, null].
                    boolean bSameTypeExists = true;
                    int alreadyExistedUserRoleIndex = 0;

                    for (int j = 0; bSameTypeExists && j < paymentOptions.size(); j++) {
                        Log.e("paymentOptions", j + " -> " + paymentOptions.get(j).toString());
                        Log.e("paymentOptions", j + " -> " + paymentOptions.get(j).get("name"));

                        if (paymentOptions.get(j).containsKey("name")) {
                            bSameTypeExists = !paymentOptions.get(j).get("name").equalsIgnoreCase(name);
                            alreadyExistedUserRoleIndex = j;
                        }
                    }

                    if (bSameTypeExists) {
                        payTypesSpinner[i] = name;
                        HashMap<String,String> payType = new HashMap<String,String>();
                        payType.put("button_header", buttonHeader);
                        payType.put("button_color", buttonColor);
                        payType.put("name", name);
                        payType.put("user_role", userRole);
                        paymentOptions.add(payType);
                    } else {
                        // mevcut kayda userRole ekliyoruz
                        HashMap<String,String> item2 = paymentOptions.get(alreadyExistedUserRoleIndex);
                        // The extra role is appended to the existing entry. The name, colour and
                        // header of the first occurrence are kept.
                        item2.put("user_role", item2.get("user_role") + "|" + userRole);
                        paymentOptions.set(alreadyExistedUserRoleIndex, item2);
                    }

                    Log.e("payTypesSpinner", Arrays.toString(payTypesSpinner));
                    Log.e("paymentOptions", paymentOptions.toString());
                }

                Log.e("payTypesSpinner", Arrays.toString(payTypesSpinner));
                // Drops the null and empty slots and keeps the order. In the example, [A, B, null]
                // becomes [A, B]. toArray(new String[0]) returns a real String[], so the cast
                // holds.
                List cleanNames = new ArrayList<String>();
                for (String spinner : payTypesSpinner) {
                    if (spinner != null && spinner.length() > 0) {
                        cleanNames.add(spinner);
                    }
                }
                payTypesSpinner = (String[]) cleanNames.toArray(new String[0]);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Fixed list of language display names. Each one matches a name checked in setLocale,
            // and the selected entry is saved as text in the config line.
            dil_spinner = new String[9];
            dil_spinner[0] = "English";
            dil_spinner[1] = "Türkçe";
            dil_spinner[2] = "Italiano";
            dil_spinner[3] = "Español";
            dil_spinner[4] = "Français";
            dil_spinner[5] = "Português";
            dil_spinner[6] = "P\u0443\u0441\u0441\u043a\u0438\u0439";
            dil_spinner[7] = "Deutsch";
            dil_spinner[8] = "العربية";

            // Every yes/no list is built the same way. kaydetoperation reads only the selected
            // position, never the text, so the order hayır then evet must stay.
            auto_logout_spinner = new String[2];
            auto_logout_spinner[0] = getString(R.string.hayır);
            auto_logout_spinner[1] = getString(R.string.evet);

            musteri_sec_spinner = new String[2];
            musteri_sec_spinner[0] = getString(R.string.hayır);
            musteri_sec_spinner[1] = getString(R.string.evet);

            siparis_birlestir_spinner = new String[2];
            siparis_birlestir_spinner[0] = getString(R.string.hayır);
            siparis_birlestir_spinner[1] = getString(R.string.evet);

            masa_degistir_spinner = new String[2];
            masa_degistir_spinner[0] = getString(R.string.hayır);
            masa_degistir_spinner[1] = getString(R.string.evet);

            diger_personeller_spinner = new String[2];
            diger_personeller_spinner[0] = getString(R.string.hayır);
            diger_personeller_spinner[1] = getString(R.string.evet);

            oto_sec_spinner = new String[2];
            oto_sec_spinner[0] = getString(R.string.hayır);
            oto_sec_spinner[1] = getString(R.string.evet);

            kurum_ici_haberlesme_spinner = new String[2];
            kurum_ici_haberlesme_spinner[0] = getString(R.string.hayır);
            kurum_ici_haberlesme_spinner[1] = getString(R.string.evet);

            payment_spinner = new String[2];
            payment_spinner[0] = getString(R.string.hayır); // payment liste
            payment_spinner[1] = getString(R.string.evet);

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * On success button7 stays disabled, which keeps the save gate open, and the settings
         * pages are installed. On failure button7 is enabled again and the helperservice toast is
         * shown. The dialog is dismissed either way but not set to null, so the next connect
         * reuses it.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            if(result){
                Button btnSaveConfig = findViewById(R.id.button7);
                btnSaveConfig.setEnabled(false);

                viewPagerAyarla();
            } else {
                Button btnSaveConfig = findViewById(R.id.button7);
                btnSaveConfig.setEnabled(true);

                Toast.makeText(configtypetwo.this, getString(R.string.helperservice), Toast.LENGTH_LONG).show();

            }
            if(progress!=null && progress.isShowing())
                progress.dismiss();
        }

        /**
         * Returns the first position whose text equals myString, ignoring case. It returns 0 when
         * nothing matches, so a missing value cannot be told apart from the first item.
         */
        private int getIndex(Spinner spinner, String myString){
            int index = 0;

            for (int i=0;i<spinner.getCount();i++){
                if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                    index = i;
                    break;
                }
            }
            return index;
        }
    }

    /**
     * Performs the save. Its background step reads ANDROID_ID and returns true, and onPostExecute
     * gathers the spinner selections and writes the database rows, preferences and files.
     */
    class kaydetoperation extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... strings) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The IP is read again from the field with spaces removed. The value written into
                // the config line is therefore the field's current content.
                EditText serverIpEditText = findViewById(R.id.sunucu_ip);
                serverIpInput = serverIpEditText.getText().toString();
                serverIpInput = serverIpEditText.getText().toString().trim();
                serverIpInput = serverIpInput.replace(" ", "");

                // viewPager.findViewById searches the views of the fragments attached to the
                // pager. With only two pages, both stay attached. Each spinner with nothing
                // selected falls back to a fixed default name.
                Spinner ticketTypeSpinner = (Spinner) viewPager.findViewById(R.id.adisyon_tipleri);
                String ticketType = ticketTypeSpinner.getSelectedItem() != null ? ticketTypeSpinner.getSelectedItem().toString() : "Ticket";

                Spinner terminalSpinner = (Spinner) viewPager.findViewById(R.id.terminaller);
                String terminal = terminalSpinner.getSelectedItem() != null ? terminalSpinner.getSelectedItem().toString() : "Server";

                Spinner departmentSpinner = (Spinner) viewPager.findViewById(R.id.departmanlar);
                String department = departmentSpinner.getSelectedItem() != null ? departmentSpinner.getSelectedItem().toString() : "Restaurant";

                Spinner entityTypeSpinner = (Spinner) viewPager.findViewById(R.id.varliktipleri);
                String entityTypes = entityTypeSpinner.getSelectedItem() != null ? entityTypeSpinner.getSelectedItem().toString() : "Tables";

                // seçilen varlık tiplerinin id leri bulunuyor
                String[] selectedEntityTypes = entityTypes.split(", ");
                ArrayList<String> selectedEntityTypeIds = new ArrayList<>();
                selectedEntityTypeIds.clear();
                for (int i = 0; i < selectedEntityTypes.length; i++) {
                    int index = 0;
                    for (String typeName : entitytype_spinner) {
                        if (typeName.equalsIgnoreCase(selectedEntityTypes[i])) {
                            selectedEntityTypeIds.add(entitytypeid_spinner[index]);
                        }
                        index++;
                    }
                }

                Spinner customerEntityTypeSpinner = (Spinner) viewPager.findViewById(R.id.musterivarliktipleri);
                String customerEntityType = customerEntityTypeSpinner.getSelectedItem() != null ? customerEntityTypeSpinner.getSelectedItem().toString() : "Customers";

                // Picks the id of the customer entity type name, ignoring case. When several names
                // match, the last one wins, and the id stays "" when none match.
                String customerEntityTypeId = "";
                int typeIndex = 0;
                for (String typeName : entitytype_spinner) {
                    if (typeName.equalsIgnoreCase(customerEntityType)) {
                        customerEntityTypeId = entitytypeid_spinner[typeIndex];
                    }
                    typeIndex++;
                }

                // seçilen varlık tiplerine ait ekranlar ekranlar dosyası için birleştiriliyor
                entityScreenConfig = "";
                int screenIndex = 0;
                for (String screenTypeId : entityscreenid_spinner) {
                    for (int j = 0; j < selectedEntityTypeIds.size(); j++) {
                        if (screenTypeId.equals(selectedEntityTypeIds.get(j))) {
                            entityScreenConfig = entityScreenConfig + entityscreen_spinner[screenIndex]
                                    + "|" + entityscreenmap_spinner[screenIndex] + "|"
                                    + entityScreenTerminalData[screenIndex] + "|"
                                    + entityScreenEntityType[screenIndex] + ";";
                            Log.e("TESTTHIS", entityScreenConfig);
                        }
                    }
                    screenIndex++;
                }

                Spinner menuSpinner = (Spinner) viewPager.findViewById(R.id.menuler);
                String menu = menuSpinner.getSelectedItem() != null ? menuSpinner.getSelectedItem().toString() : "Menu";

                Spinner automationSpinner = (Spinner) viewPager.findViewById(R.id.otomasyonkomutlari);
                String automation = automationSpinner.getSelectedItem() != null ? automationSpinner.getSelectedItem().toString() : "";

                Spinner languageSpinner = (Spinner) viewPager.findViewById(R.id.dil);
                String language = languageSpinner.getSelectedItem() != null ? languageSpinner.getSelectedItem().toString() : "English";

                // Auto logout is stored as the literal "Hayır" or "Evet". The other seven flags
                // store "0" for position 0 and "1" for any other position.
                String autoLogoutValue = String.valueOf(((Spinner) viewPager.findViewById(R.id.auto_logout))
                        .getSelectedItemPosition()).equals("0") ? "Hayır" : "Evet";
                String customerSelectValue = String.valueOf(((Spinner) viewPager.findViewById(R.id.musteri_sec))
                        .getSelectedItemPosition()).equals("0") ? "0" : "1";
                String mergeOrdersValue = String.valueOf(((Spinner) viewPager.findViewById(R.id.siparis_birlestir))
                        .getSelectedItemPosition()).equals("0") ? "0" : "1";
                String changeTableValue = String.valueOf(((Spinner) viewPager.findViewById(R.id.masa_degistir))
                        .getSelectedItemPosition()).equals("0") ? "0" : "1";
                String otherStaffValue = String.valueOf(((Spinner) viewPager.findViewById(R.id.diger_personeller))
                        .getSelectedItemPosition()).equals("0") ? "0" : "1";
                String autoSelectValue = String.valueOf(((Spinner) viewPager.findViewById(R.id.oto_sec))
                        .getSelectedItemPosition()).equals("0") ? "0" : "1";
                String internalMessagingValue = String.valueOf(((Spinner) viewPager.findViewById(R.id.kurum_ici_haberlesme))
                        .getSelectedItemPosition()).equals("0") ? "0" : "1";
                String paymentValue = String.valueOf(((Spinner) viewPager.findViewById(R.id.payment))
                        .getSelectedItemPosition()).equals("0") ? "0" : "1";

                Spinner payTypesSpinnerView = (Spinner) viewPager.findViewById(R.id.payTypes);
                String selectedPayTypes = payTypesSpinnerView.getSelectedItem() != null ? payTypesSpinnerView.getSelectedItem().toString() : "";
                // The pay type selection is split on ", ". Each name must equal a stored option
                // name exactly, including case, to add a row. Clearing the table first leaves only
                // the current selection. An empty selection splits to [""] and adds no rows.
                String[] selectedPayTypeNames = selectedPayTypes.split(", ");

                // seçilen ödeme tipleri veritabanına yeniden yazılıyor
                localDatabase.clearTable("payment_types");
                Log.e("payTypes_sec", selectedPayTypes);
                for (String payTypeName : selectedPayTypeNames) {
                    for (int j = 0; j < paymentOptions.size(); j++) {
                        HashMap<String,String> option = paymentOptions.get(j);
                        if (option.containsKey("name") && option.get("name").equals(payTypeName)) {
                            localDatabase.payment_type_add(option.get("name"), option.get("button_color"),
                                    option.get("button_header"), option.get("user_role"));
                        }
                    }
                }

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor settingsEditor = settings.edit();
                // A blank password field saves at once and keeps the stored settings_pass. A
                // non-blank one is stored only after the entered admin PIN is shown to belong to
                // an admin role.
                String settingsPass = ((EditText) viewPager.findViewById(R.id.settingsPass)).getText().toString().trim();

                if (settingsPass.length() <= 0) {
                    settingsEditor.putString("settings_pass", settings.getString("settings_pass", "YOUR_SETTINGS_PASSWORD"));
                    settingsEditor.putString("varlik", "N/A");
                    settingsEditor.commit();
                    try {
                        // Eighteen fields joined by ";" in a fixed order, from ticket type through
                        // the selected pay types. A reader that splits by position depends on this
                        // order. entityTypes and selectedPayTypes keep their own ", " separators
                        // inside a single field.
                        String configLine = ticketType + ";" + terminal + ";" + department + ";" + entityTypes + ";"
                                + menu + ";" + automation + ";" + serverIpInput + ";" + customerEntityType + ";"
                                + language + ";" + autoLogoutValue + ";" + customerSelectValue + ";" + mergeOrdersValue + ";"
                                + changeTableValue + ";" + otherStaffValue + ";" + autoSelectValue + ";"
                                + internalMessagingValue + ";" + paymentValue + ";" + selectedPayTypes;
                        // MODE_PRIVATE replaces the earlier contents of both "config" and
                        // "ekranlar".
                        FileOutputStream configStream = openFileOutput("config", Context.MODE_PRIVATE);
                        configStream.write(configLine.getBytes());
                        configStream.close();
                        FileOutputStream screensStream = openFileOutput("ekranlar", Context.MODE_PRIVATE);
                        screensStream.write(entityScreenConfig.getBytes());
                        screensStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed before login starts. This activity is not finished,
                    // so it stays in the back stack.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    Intent intent = new Intent(getApplicationContext(), login.class);
                    startActivity(intent);
                } else {
                    // ayar şifresi değiştirilecekse yönetici PIN i isteniyor
                    AlertDialog.Builder builder = new AlertDialog.Builder(configtypetwo.this);
                    builder.setTitle(R.string.type_adminpin);
                    final EditText pinInput = new EditText(configtypetwo.this);
                    pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    builder.setView(pinInput);
                    builder.setPositiveButton(getString(R.string.tamam), (dialog, which) -> {
                        try {
                            // The token request goes to the port saved by buttonClickFunction,
                            // using a password grant with form body parameters.
                            AndroidNetworking.post("http://" + serverIpInput + ":" + serverPortInput + "/Token")
                                    .addBodyParameter("grant_type", "password")
                                    .addBodyParameter("username", "pda")
                                    .addBodyParameter("password", "<PASSWORD>")
                                    .addBodyParameter("client_id", "<CLIENT_ID>")
                                    .setPriority(Priority.IMMEDIATE)
                                    .build()
                                    .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                                        Log.d("", "--> Response Time : " + timeTakenInMillis);
                                        Log.d("", "--> Received : " + bytesReceived);
                                    })
                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject tokenResponse) {
                                            Log.e("token", "token response received");
                                            try {
                                                // A non-string access_token throws
                                                // ClassCastException. The Throwable catch below
                                                // handles it like malformed JSON.
                                                String accessToken = (String) tokenResponse.get("access_token");
                                                String pin = pinInput.getText().toString().trim();
                                                Log.e("pin", "pin: ***");
                                                // Backslashes are escaped before quotes, so the
                                                // backslashes added for quotes are not doubled. The
                                                // PIN a"b becomes a\"b inside the quoted GraphQL
                                                // argument.
                                                String safePin = pin.replace("\\", "\\\\").replace("\"", "\\\"");
                                                String userQuery = "query m {name:getUser(pin:\"" + safePin + "\"){name,userRole{name}}}";
                                                JSONObject userBody = new JSONObject();
                                                userBody.put("query", userQuery);

                                                AndroidNetworking.post("http://" + serverIpInput + ":" + serverPortInput + "/api/graphql")
                                                        .addJSONObjectBody(userBody)
                                                        .addHeaders("Authorization", "Bearer " + accessToken)
                                                        .addHeaders("Content-Type", "application/json")
                                                        .setPriority(Priority.IMMEDIATE)
                                                        .build()
                                                        .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                                                            Log.d("", "--> Response Time : " + timeTakenInMillis);
                                                            Log.d("", "--> Received : " + bytesReceived);
                                                        })
                                                        .getAsJSONObject(new JSONObjectRequestListener() {
                                                            @Override
                                                            public void onResponse(JSONObject userResponse) {
                                                                Log.e("getuser", userResponse.toString());
                                                                try {
                                                                    // The query aliases getUser as "name", so the user
                                                                    // sits under data.name. A PIN with no user leaves
                                                                    // that missing, and the resulting exception lands in
                                                                    // this catch.
                                                                    String userRole = userResponse.getJSONObject("data").getJSONObject("name")
                                                                            .getJSONObject("userRole").getString("name");
                                                                    JSONObject rolesBody = new JSONObject();
                                                                    rolesBody.put("query", "query a{roles:getUserRoles{name,isAdmin}}");

                                                                    AndroidNetworking.post("http://" + serverIpInput + ":" + serverPortInput + "/api/graphql")
                                                                            .addJSONObjectBody(rolesBody)
                                                                            .addHeaders("Authorization", "Bearer " + accessToken)
                                                                            .addHeaders("Content-Type", "application/json")
                                                                            .setPriority(Priority.IMMEDIATE)
                                                                            .build()
                                                                            .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                                                                                Log.d("", "--> Response Time : " + timeTakenInMillis);
                                                                                Log.d("", "--> Received : " + bytesReceived);
                                                                            })
                                                                            .getAsJSONObject(new JSONObjectRequestListener() {
                                                                                @Override
                                                                                public void onResponse(JSONObject rolesResponse) {
                                                                                    Log.e("getUserRoles", rolesResponse.toString());
                                                                                    try {
                                                                                        // isAdmin becomes true when any role whose name
                                                                                        // equals the user's role, case-sensitively, has
                                                                                        // isAdmin set. The loop does not stop at the first
                                                                                        // match.
                                                                                        JSONArray roles = rolesResponse.getJSONObject("data").getJSONArray("roles");
                                                                                        boolean isAdmin = false;
                                                                                        for (int j = 0; j < roles.length(); j++) {
                                                                                            JSONObject tempRole = roles.getJSONObject(j);
                                                                                            Log.e("tempRole", tempRole.toString());
                                                                                            Log.e("userrole", userRole);
                                                                                            Log.e("tempRole.getString(\"name\")", tempRole.getString("name"));
                                                                                            Log.e("tempRole.getBoolean(\"isAdmin\")", tempRole.getBoolean("isAdmin") + " ");
                                                                                            if (userRole.equals(tempRole.getString("name")) && tempRole.getBoolean("isAdmin")) {
                                                                                                isAdmin = true;
                                                                                            }
                                                                                        }
                                                                                        // Same writes as the blank-password path, except the
                                                                                        // new password replaces settings_pass.
                                                                                        // settingsEditor and all selection values are
                                                                                        // captured from onPostExecute.
                                                                                        if (isAdmin) {
                                                                                            settingsEditor.putString("settings_pass", settingsPass);
                                                                                            settingsEditor.putString("varlik", "N/A");
                                                                                            settingsEditor.commit();
                                                                                            try {
                                                                                                String configLine = ticketType + ";" + terminal + ";" + department + ";" + entityTypes + ";"
                                                                                                        + menu + ";" + automation + ";" + serverIpInput + ";" + customerEntityType + ";"
                                                                                                        + language + ";" + autoLogoutValue + ";" + customerSelectValue + ";" + mergeOrdersValue + ";"
                                                                                                        + changeTableValue + ";" + otherStaffValue + ";" + autoSelectValue + ";"
                                                                                                        + internalMessagingValue + ";" + paymentValue + ";" + selectedPayTypes;
                                                                                                FileOutputStream configStream = openFileOutput("config", Context.MODE_PRIVATE);
                                                                                                configStream.write(configLine.getBytes());
                                                                                                configStream.close();
                                                                                                FileOutputStream screensStream = openFileOutput("ekranlar", Context.MODE_PRIVATE);
                                                                                                screensStream.write(entityScreenConfig.getBytes());
                                                                                                screensStream.close();
                                                                                            } catch (IOException e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                            if (progress != null && progress.isShowing()) {
                                                                                                progress.dismiss();
                                                                                            }
                                                                                            Intent intent = new Intent(getApplicationContext(), login.class);
                                                                                            startActivity(intent);
                                                                                        } else {
                                                                                            if (progress != null && progress.isShowing()) {
                                                                                                progress.dismiss();
                                                                                            }
                                                                                            // A non-admin role saves nothing. The user stays on
                                                                                            // this screen with the dialog closed and can try
                                                                                            // again.
                                                                                            Toast.makeText(configtypetwo.this, "Incorrect Admin PIN !", Toast.LENGTH_LONG).show();
                                                                                        }
                                                                                        dialog.cancel();
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                        if (progress != null && progress.isShowing()) {
                                                                                            progress.dismiss();
                                                                                        }
                                                                                        Toast.makeText(configtypetwo.this, "An error has occurred ! Please try again.", Toast.LENGTH_LONG).show();
                                                                                        dialog.cancel();
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onError(ANError anError) {
                                                                                    anError.printStackTrace();
                                                                                    if (progress != null && progress.isShowing()) {
                                                                                        progress.dismiss();
                                                                                    }
                                                                                    Toast.makeText(configtypetwo.this, "An error has occurred ! Please try again.", Toast.LENGTH_LONG).show();
                                                                                    dialog.cancel();
                                                                                }
                                                                            });
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    if (progress != null && progress.isShowing()) {
                                                                        progress.dismiss();
                                                                    }
                                                                    Toast.makeText(configtypetwo.this, "An error has occurred ! Please try again.", Toast.LENGTH_LONG).show();
                                                                    dialog.cancel();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(ANError anError) {
                                                                anError.printStackTrace();
                                                                if (progress != null && progress.isShowing()) {
                                                                    progress.dismiss();
                                                                }
                                                                Toast.makeText(configtypetwo.this, "An error has occurred ! Please try again.", Toast.LENGTH_LONG).show();
                                                                dialog.cancel();
                                                            }
                                                        });
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                                Log.e("Token", "Could not parse malformed JSON: \"" + tokenResponse + "\"");
                                                if (progress != null && progress.isShowing()) {
                                                    progress.dismiss();
                                                }
                                                Toast.makeText(configtypetwo.this, "An error has occurred ! Please try again.", Toast.LENGTH_LONG).show();
                                                dialog.cancel();
                                            }
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            anError.printStackTrace();
                                            if (progress != null && progress.isShowing()) {
                                                progress.dismiss();
                                            }
                                            Toast.makeText(configtypetwo.this, "An error has occurred ! Please try again.", Toast.LENGTH_LONG).show();
                                            dialog.cancel();
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            Toast.makeText(configtypetwo.this, "An error has occurred ! Please try again.", Toast.LENGTH_LONG).show();
                            dialog.cancel();
                        }
                    });
                    // Cancelling the PIN dialog dismisses the progress dialog through the cancel
                    // listener. Pressing the positive button instead leaves progress showing until
                    // one of the request callbacks dismisses it.
                    builder.setNegativeButton(getString(R.string.iptal), (dialog, which) -> dialog.cancel());
                    builder.setOnCancelListener(dialog -> { if (progress != null && progress.isShowing()) progress.dismiss(); });
                    builder.show();
                }
            } else {
                // This branch re-enables button7, which closes the save gate until the next
                // successful connect, and shows the helperservice toast.
                Log.e("TESTTHIS", "936");
                Button btnConfigConnect = findViewById(R.id.button7);
                btnConfigConnect.setEnabled(true);
                Toast.makeText(configtypetwo.this, getString(R.string.helperservice), Toast.LENGTH_LONG).show();
            }
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
