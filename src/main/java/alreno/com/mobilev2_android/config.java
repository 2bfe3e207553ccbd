/*
 * Lets the user point the app at a server, pull its setup lists, pick options and save them before
 * moving on to login. onCreate loads earlier choices from default SharedPreferences into the
 * *Config fields and styles two tab buttons. buttonClickFunction reads the typed address and runs
 * config_operation. That task POSTs to port 8999, parses a seven-element JSON array into the
 * spinner arrays, stores entity types through db, then binds adapters and restores saved
 * selections on the UI thread. kaydetbuttonClickFunction runs kaydetoperation, which reads the
 * chosen values, writes them to the private files "config" and "ekranlar" and starts login. Saving
 * reads arrays that only a successful fetch fills, so a fetch must come first.
 */
package alreno.com.mobilev2_android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import io.apptik.widget.multiselectspinner.MultiSelectSpinner;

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
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class config extends AppCompatActivity {

    /**
     * Created on first use by whichever handler runs first, then reused by both fetch and save, so
     * title and message are set only once.
     */
    private ProgressDialog progress;
    /**
     * Starts as "hayır", is reset to "hayır" on every fetch and becomes "evet" only when the
     * second tab is opened. kaydetbuttonClickFunction checks it for "evet" to decide whether to
     * save at once or ask first.
     */
    String configured = "hayır";
    /**
     * Previously saved choices, read from preferences in onCreate. config_operation resets them
     * when the server changes, and its onPostExecute uses them to preselect spinner items; empty
     * means nothing is preselected.
     */
    String ticketTypeConfig;
    String terminalConfig;
    String departmentConfig;
    String entityTypeConfig;
    String customerEntityConfig;
    String menuConfig;
    String automationConfig;
    /**
     * Address stored in preferences, compared case-insensitively with serverIp to detect a server
     * change.
     */
    String savedServerIp;
    /**
     * Address typed in the sunucu_ip field, with all spaces removed; used to build the request URL
     * and saved as a field of the config line.
     */
    String serverIp;
    String autoLogoutConfig;
    /**
     * These five hold either "0"/"1" or text values; onPostExecute turns them into spinner
     * positions. Only customerSelectConfig, orderMergeConfig and tableChangeConfig also accept
     * "Evet"/"Hayır".
     */
    String customerSelectConfig;
    String orderMergeConfig;
    String tableChangeConfig;
    String otherStaffConfig;
    String autoSelectConfig;
    /**
     * Static, so other classes can read it without an instance; holds the language display name
     * from the "dil" preference and is cleared on a server change.
     */
    public static String dil_ayar;
    database db;
    /**
     * Each array is filled from one element of the server's JSON array and used as adapter data
     * for one spinner.
     */
    private String[] tickettype_spinner;
    private String[] terminal_spinner;
    private String[] department_spinner;
    private String[] entitytype_spinner;
    /**
     * Parallel to entitytype_spinner: entry i is the Id of the type named at entry i.
     * kaydetoperation relies on this alignment to turn selected names into ids.
     */
    private String[] entitytypeid_spinner;
    private String[] menu_spinner;
    private String[] automation_spinner;
    private String[] entitytype_multiselect_spinner;
    /**
     * Three arrays filled together per EntityScreen, sharing an index: screen name, UserRole ("*"
     * when empty), and EntityTypeId.
     */
    private String[] entityscreen_spinner;
    private String[] entityscreenmap_spinner;
    private String[] entityscreenid_spinner;
    /**
     * Fixed choice lists built in doInBackground, not from the server. The yes/no arrays are
     * ordered so that position 0 is hayır and position 1 is evet.
     */
    private String[] dil_spinner;
    private String[] auto_logout_spinner;
    private String[] musteri_sec_spinner;
    private String[] siparis_birlestir_spinner;
    private String[] masa_degistir_spinner;
    private String[] diger_personeller_spinner;

    private String[] oto_sec_spinner;
    /**
     * Accumulates "name|role;" pairs for the screens of the selected entity types; written to the
     * "ekranlar" file.
     */
    String screenConfig = "";
    /**
     * Rebuilt from serverIp on every fetch.
     */
    URL url;

    /**
     * Maps the stored language display name to a language code. A missing value or one that
     * matches no branch keeps "en". For example "Türkçe" gives "tr", and "Deutsch" gives "de". The
     * chain of independent ifs means at most one branch matches, since the names differ.
     */
    private void setLocale() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String language = settings.getString("dil", "en");
        String langSetting = "en";
        if (language.equalsIgnoreCase("English"))
            langSetting = "en";
        if (language.equalsIgnoreCase("Türkçe"))
            langSetting = "tr";
        if (language.equalsIgnoreCase("Italiano"))
            langSetting = "it";
        if (language.equalsIgnoreCase("العربية"))
            langSetting = "ar";
        if (language.equalsIgnoreCase("Español"))
            langSetting = "es";
        if (language.equalsIgnoreCase("Français"))
            langSetting = "fr";
        if (language.equalsIgnoreCase("Português"))
            langSetting = "pt";
        if (language.equalsIgnoreCase("Deutsch"))
            langSetting = "de";
        if (language.equalsIgnoreCase("P\u0443\u0441\u0441\u043a\u0438\u0439"))
            langSetting = "ru";
        // The new Configuration carries only the locale. updateConfiguration applies it to the
        // base context's resources, so later getString calls resolve in that language.
        Locale locale = new Locale(langSetting);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    public void buttonClickFunction(View v) {
        configured = "hayır";
        EditText editText = (EditText) findViewById(R.id.sunucu_ip);
        serverIp = editText.getText().toString();
        serverIp = editText.getText().toString().trim();
        serverIp = serverIp.replace(" ", "");

        // Built once; later fetch or save clicks reuse the same dialog.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setTitle(getString(R.string.yukleniyor));
            progress.setMessage(getString(R.string.bekleyin));

        }

        progress.show();
        // The empty-string argument is ignored by doInBackground; the network call runs off the UI
        // thread, and the dialog stays up until onPostExecute dismisses it.
        new config_operation().execute("");
    }

    /**
     * Click handler for saving. When configured is "evet" it shows the dialog and starts
     * kaydetoperation directly. Otherwise it first asks with a yes/no dialog, and only the
     * positive button starts the same save path.
     */
    public void kaydetbuttonClickFunction(View v) throws IOException {
        if (configured.equalsIgnoreCase("evet")) {
            if (progress == null) {
                progress = new ProgressDialog(this);
                progress.setTitle(getString(R.string.yukleniyor));
                progress.setMessage(getString(R.string.bekleyin));

            }

            progress.show();
            new kaydetoperation().execute("");
        }
        else {
            // setCancelable(false) means the dialog can close only through one of its two buttons,
            // never by back press or an outside tap.
            AlertDialog.Builder ayarlari_yapmadiniz_alert = new AlertDialog.Builder(this);
            ayarlari_yapmadiniz_alert.setMessage(R.string.ayarlariyapmadiniz).setCancelable(false).setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (progress == null) {
                        // config.this is needed because inside the anonymous listener plain this
                        // is the listener, not the activity.
                        progress = new ProgressDialog(config.this);
                        progress.setTitle(getString(R.string.yukleniyor));
                        progress.setMessage(getString(R.string.bekleyin));

                    }

                    progress.show();
                    new kaydetoperation().execute("");
                }
            }).setNegativeButton(R.string.hayır, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = ayarlari_yapmadiniz_alert.create();
            alert.show();
        }
    }

    /**
     * Re-applies the language from preferences on top of any system configuration change, so
     * resources keep the user's chosen language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLocale();
    }

    /**
     * Loads every saved choice into fields before any fetch, so the first successful fetch can
     * preselect them. Empty defaults mean nothing to preselect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        db = new database(getApplicationContext());
        ticketTypeConfig = settings.getString("adisyon_tip", "");
        terminalConfig = settings.getString("terminal", "");
        departmentConfig = settings.getString("departman", "");
        entityTypeConfig = settings.getString("varlik_tip", "");
        customerEntityConfig = settings.getString("musteri_varlik_tip", "");
        menuConfig = settings.getString("menu", "");
        automationConfig = settings.getString("otomasyon", "");
        // The fallback address is non-empty, so when no address was saved and the user types a
        // different one, doInBackground still treats it as a server change and resets everything.
        savedServerIp = settings.getString("sunucu_ip", "androiddemo.alreno.com");
        dil_ayar = settings.getString("dil", "");
        autoLogoutConfig = settings.getString("auto_logout", "");
        customerSelectConfig = settings.getString("musteri_sec_config", "");
        orderMergeConfig = settings.getString("siparis_birlestir_config", "");
        tableChangeConfig = settings.getString("masa_degistir_config", "");
        otherStaffConfig = settings.getString("diger_personeller_config", "");
        autoSelectConfig = settings.getString("oto_sec_config", "");
        // Prefills the address field so a fetch can be run without typing.
        EditText sunucuIP = (EditText) findViewById(R.id.sunucu_ip);
        sunucuIP.setText(savedServerIp);

        // buttonGrup1 and buttonGrup2 switch between two scroll views like tabs; button7 is the
        // save button.
        final Button buttonGrup1 = (Button) findViewById(R.id.buttonGrup1);
        final Button buttonGrup2 = (Button) findViewById(R.id.buttonGrup2);
        final Button kaydetButton = (Button) findViewById(R.id.button7);

        // The cast requires the button's parent to be a LinearLayout; otherwise a
        // ClassCastException is thrown here.
        LinearLayout.LayoutParams kaydetLayout = (LinearLayout.LayoutParams) kaydetButton.getLayoutParams();

        // Flat light gray fill with a 5-pixel corner radius and a 1-pixel opaque black border;
        // margins are raw pixels, not dp.
        GradientDrawable gd_kaydet = new GradientDrawable();
        gd_kaydet.setColor(Color.LTGRAY); // Changes this drawbale to use a single color instead of a gradient
        gd_kaydet.setCornerRadius(5);
        gd_kaydet.setStroke(1, 0xFF000000);
        kaydetButton.setBackground(gd_kaydet);
        kaydetLayout.setMargins(10, 15, 10, 5);
        kaydetButton.setLayoutParams(kaydetLayout);

        final ScrollView scrollviewGrup1 = (ScrollView) findViewById(R.id.scrollviewGrup1);
        final ScrollView scrollviewGrup2 = (ScrollView) findViewById(R.id.scrollviewGrup2);

        GradientDrawable gd_buttonGrup2 = new GradientDrawable();
        gd_buttonGrup2.setColor(Color.LTGRAY); // Changes this drawbale to use a single color instead of a gradient
        gd_buttonGrup2.setCornerRadius(5);
        gd_buttonGrup2.setStroke(1, 0xFF000000);
        buttonGrup2.setBackground(gd_buttonGrup2);

        LinearLayout.LayoutParams buttonGrup2Layout = (LinearLayout.LayoutParams) buttonGrup2.getLayoutParams();
        buttonGrup2Layout.setMargins(0, 5, 10, 5);
        buttonGrup2.setLayoutParams(buttonGrup2Layout);

        // The first tab starts darker (GRAY) than the second (LTGRAY), marking it as the active
        // tab on launch.
        GradientDrawable gd_buttonGrup1 = new GradientDrawable();
        gd_buttonGrup1.setColor(Color.GRAY); // Changes this drawbale to use a single color instead of a gradient
        gd_buttonGrup1.setCornerRadius(5);
        gd_buttonGrup1.setStroke(1, 0xFF000000);
        buttonGrup1.setBackground(gd_buttonGrup1);

        LinearLayout.LayoutParams buttonGrup1Layout = (LinearLayout.LayoutParams) buttonGrup1.getLayoutParams();
        buttonGrup1Layout.setMargins(10, 5, 0, 5);
        buttonGrup1.setLayoutParams(buttonGrup1Layout);

        // Shows the first scroll view and removes the second from layout with GONE, then gives the
        // first button the darker gray and the second the lighter one.
        buttonGrup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scrollviewGrup1.setVisibility(View.VISIBLE);
                scrollviewGrup2.setVisibility(View.GONE);

                GradientDrawable gd_buttonGrup2_pasif = new GradientDrawable();
                gd_buttonGrup2_pasif.setColor(Color.LTGRAY); // Changes this drawbale to use a single color instead of a gradient
                gd_buttonGrup2_pasif.setCornerRadius(5);
                gd_buttonGrup2_pasif.setStroke(1, 0xFF000000);
                buttonGrup2.setBackground(gd_buttonGrup2_pasif);

                GradientDrawable gd_buttonGrup1_aktif = new GradientDrawable();
                gd_buttonGrup1_aktif.setColor(Color.GRAY); // Changes this drawbale to use a single color instead of a gradient
                gd_buttonGrup1_aktif.setCornerRadius(5);
                gd_buttonGrup1_aktif.setStroke(1, 0xFF000000);
                buttonGrup1.setBackground(gd_buttonGrup1_aktif);
            }
        });

        // Opening the second tab is the only place configured becomes "evet", which lets the next
        // save skip the confirmation dialog.
        buttonGrup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configured = "evet";
                scrollviewGrup1.setVisibility(View.GONE);
                scrollviewGrup2.setVisibility(View.VISIBLE);

                // After this listener the first button is LTGRAY and the second GRAY, so the
                // darker color always marks the open tab.
                GradientDrawable gd_buttonGrup2_aktif = new GradientDrawable();
                gd_buttonGrup2_aktif.setColor(Color.LTGRAY); // Changes this drawbale to use a single color instead of a gradient
                gd_buttonGrup2_aktif.setCornerRadius(5);
                gd_buttonGrup2_aktif.setStroke(1, 0xFF000000);
                buttonGrup1.setBackground(gd_buttonGrup2_aktif);

                GradientDrawable gd_buttonGrup1_pasif = new GradientDrawable();
                gd_buttonGrup1_pasif.setColor(Color.GRAY); // Changes this drawbale to use a single color instead of a gradient
                gd_buttonGrup1_pasif.setCornerRadius(5);
                gd_buttonGrup1_pasif.setStroke(1, 0xFF000000);
                buttonGrup2.setBackground(gd_buttonGrup1_pasif);
            }
        });
    }

    /**
     * doInBackground does the network request and parsing and returns false on any caught failure.
     * onPostExecute runs on the UI thread and either binds all spinners or shows an error toast.
     */
    private class config_operation extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... data2) {

            // A server change is detected only when a non-empty saved address differs
            // case-insensitively from the typed one. Selections then go back to defaults:
            // autoLogout and autoSelect "0", the other three flags "1", the rest empty.
            // savedServerIp is set to "", so later fetches in the same session skip this block.
            // Any exception from clearAllTables is swallowed, so the fetch still runs.
            if (!savedServerIp.isEmpty() && !savedServerIp.equalsIgnoreCase(serverIp)) {
                ticketTypeConfig = "";
                terminalConfig = "";
                departmentConfig = "";
                entityTypeConfig = "";
                customerEntityConfig = "";
                menuConfig = "";
                automationConfig = "";
                savedServerIp = "";
                dil_ayar = "";
                autoLogoutConfig = "0";
                customerSelectConfig = "1";
                orderMergeConfig = "1";
                tableChangeConfig = "1";
                otherStaffConfig = "1";
                autoSelectConfig = "0";
                db = new database(getApplicationContext());
                try {
                    db.clearAllTables();
                } catch (Exception e) {
                }

            }

            try {
                JSONObject config_data = new JSONObject();
                config_data.put("query", "baseconfig");
                // LinkedHashMap keeps insertion order, so the body is always
                // "query=baseconfig&serial=111", with each key and value URL-encoded as UTF-8.
                Map<String, Object> perfData = new LinkedHashMap<>();
                perfData.put("query", "baseconfig");
                perfData.put("serial", "111");

                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, Object> param : perfData.entrySet()) {
                    // Adds '&' only between pairs, never before the first one.
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                // The body is encoded before connecting, so Content-Length matches the bytes
                // written exactly.
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                // Plain HTTP on fixed port 8999. A malformed address ends in
                // MalformedURLException, and the task returns false.
                url = new URL("http://" + serverIp + ":8999");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                conn.setDoOutput(true);
                // Writing the body sends the POST. getInputStream then throws IOException for an
                // error status or an unreachable host, which also returns false.
                conn.getOutputStream().write(postDataBytes);

                Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                StringBuilder sb = new StringBuilder();
                // Reads one char at a time until read returns -1; the BufferedReader keeps this
                // from hitting the stream per character.
                for (int c; (c = in.read()) >= 0; )
                    sb.append((char) c);
                in.close();
                conn.disconnect();
                String Json = sb.toString();
                FileOutputStream outputStream;
                // The raw response is saved to the private file "configham", overwriting any
                // earlier copy before parsing, so it is stored even when parsing later fails.
                outputStream = openFileOutput("configham", Context.MODE_PRIVATE);
                outputStream.write(Json.getBytes());
                outputStream.close();
                // The response must be an array whose elements 0 to 6 are objects holding, in
                // order, the arrays TicketType, Terminal, Department, EntityScreen, EntityType,
                // ScreenMenu and AutomationCommand. A missing element, key or "Name" field throws
                // JSONException, and the task returns false.
                JSONArray jsonarray = new JSONArray(Json);
                JSONObject jsTicketType = jsonarray.getJSONObject(0);
                JSONArray jTicketType = jsTicketType.getJSONArray("TicketType");
                tickettype_spinner = new String[jTicketType.length()];
                for (int i = 0; i < jTicketType.length(); i++) {
                    JSONObject jOTicketType = jTicketType.getJSONObject(i);
                    String name = jOTicketType.getString("Name");
                    tickettype_spinner[i] = name;
                }
                JSONObject jsTerminal = jsonarray.getJSONObject(1);
                JSONArray jTerminal = jsTerminal.getJSONArray("Terminal");
                terminal_spinner = new String[jTerminal.length()];
                for (int i = 0; i < jTerminal.length(); i++) {
                    JSONObject jOTerminal = jTerminal.getJSONObject(i);
                    String name = jOTerminal.getString("Name");
                    terminal_spinner[i] = name;
                }
                JSONObject jsDepartment = jsonarray.getJSONObject(2);
                JSONArray jDepartment = jsDepartment.getJSONArray("Department");
                department_spinner = new String[jDepartment.length()];
                for (int i = 0; i < jDepartment.length(); i++) {
                    JSONObject jODepartment = jDepartment.getJSONObject(i);
                    String name = jODepartment.getString("Name");
                    department_spinner[i] = name;
                }

                // The entity_types table is cleared before refilling, so repeated fetches add no
                // duplicate rows. Screens are added first with an empty third argument. The
                // EntityType loop then calls entity_type_update_for_type_name with each id and
                // name, so this order must stay.
                db.clearTable("entity_types");
                JSONObject jsEntityScreen = jsonarray.getJSONObject(3);
                JSONArray jEntityScreen = jsEntityScreen.getJSONArray("EntityScreen");
                Log.e("0205 entityscreens", String.valueOf(jEntityScreen));
                entityscreen_spinner = new String[jEntityScreen.length()];
                entityscreenmap_spinner = new String[jEntityScreen.length()];
                entityscreenid_spinner = new String[jEntityScreen.length()];

                for (int i = 0; i < jEntityScreen.length(); i++) {
                    JSONObject jEntityType = jEntityScreen.getJSONObject(i);
                    String name = jEntityType.getString("Name");
                    String entitytypeid = jEntityType.getString("EntityTypeId");
                    db.entity_type_add(name, entitytypeid, "");
                    entityscreen_spinner[i] = name;

                    // An empty UserRole becomes "*"; for example, a screen with role "" is stored
                    // as "*". Any other role is kept as read.
                    String role = jEntityType.getString("UserRole");
                    if (role.equalsIgnoreCase("")) {
                        role = "*";
                    } else {
                        role = jEntityType.getString("UserRole");
                    }
                    entityscreenmap_spinner[i] = role;
                    entityscreenid_spinner[i] = entitytypeid;

                }
                // Fills names and ids with the same index, keeping entitytype_spinner and
                // entitytypeid_spinner aligned.
                JSONObject jsEntityType = jsonarray.getJSONObject(4);
                JSONArray jEntityType = jsEntityType.getJSONArray("EntityType");
                Log.e("0205 entitystypes", String.valueOf(jEntityType));
                entitytype_spinner = new String[jEntityType.length()];
                entitytypeid_spinner = new String[jEntityType.length()];
                for (int i = 0; i < jEntityType.length(); i++) {
                    JSONObject jOEntityType = jEntityType.getJSONObject(i);
                    String name = jOEntityType.getString("Name");
                    String id = jOEntityType.getString("Id");
                    entitytype_spinner[i] = name;
                    entitytypeid_spinner[i] = id;

                    db.entity_type_update_for_type_name(id, name);
                }
                JSONObject jsScreenMenu = jsonarray.getJSONObject(5);
                JSONArray jScreenMenu = jsScreenMenu.getJSONArray("ScreenMenu");
                menu_spinner = new String[jScreenMenu.length()];
                for (int i = 0; i < jScreenMenu.length(); i++) {
                    JSONObject jOScreenMenu = jScreenMenu.getJSONObject(i);
                    String name = jOScreenMenu.getString("Name");
                    menu_spinner[i] = name;
                }

                ArrayList<String> m_listAutomation = new ArrayList<>();

                JSONObject jsAutomation = jsonarray.getJSONObject(6);
                JSONArray jAutomation = jsAutomation.getJSONArray("AutomationCommand");
                int count = 0;

                // Gift, treat, refund, void, payment and settle commands are left out
                for (int i = 0; i < jAutomation.length(); i++) {
                    JSONObject jOAutomation = jAutomation.getJSONObject(i);
                    String name = jOAutomation.getString("Name");
                    if (!name.toLowerCase().contains("gift") && !name.toLowerCase().contains("kram") && !name.toLowerCase().contains("ade") && !name.toLowerCase().contains("void") && !name.toLowerCase().contains("deme") && !name.toLowerCase().contains("settle")) {

                        count++;
                    }

                }
                automation_spinner = new String[count];

                // Both passes test the same condition, so count2 never goes past count and each
                // slot is filled.
                int count2 = 0;
                for (int i = 0; i < jAutomation.length(); i++) {
                    JSONObject jOAutomation = jAutomation.getJSONObject(i);
                    String name = jOAutomation.getString("Name");
                    if (!name.toLowerCase().contains("gift") && !name.toLowerCase().contains("kram") && !name.toLowerCase().contains("ade") && !name.toLowerCase().contains("void") && !name.toLowerCase().contains("deme") && !name.toLowerCase().contains("settle")) {

                        automation_spinner[count2] = name;
                        m_listAutomation.add(name);
                        count2++;
                    }
                }
                // A second copy of the type names for the multi-select spinner.
                // entitytypeid_spinner is rebuilt with the same values in the same order, so it
                // stays aligned with both name arrays.
                entitytype_multiselect_spinner = new String[jEntityType.length()];
                entitytypeid_spinner = new String[jEntityType.length()];
                for (int i = 0; i < jEntityType.length(); i++) {
                    JSONObject jOEntityType = jEntityType.getJSONObject(i);
                    String name = jOEntityType.getString("Name");
                    String id = jOEntityType.getString("Id");
                    entitytype_multiselect_spinner[i] = name;
                    entitytypeid_spinner[i] = id;
                }

                // Fixed list of language display names, matching the names setLocale maps to
                // language codes; the selection is saved by display name.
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
                // Each yes/no list puts hayır at 0 and evet at 1. Saved flags are positions
                // ("0"/"1"), so this order must not change.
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

                // Only these four checked exceptions are turned into false; onPostExecute then
                // shows the helperservice toast.
                return true;
            } catch (
                    MalformedURLException e) {
                return false;
            } catch (
                    ProtocolException e) {
                return false;
            } catch (
                    IOException e) {
                return false;
            } catch (
                    JSONException e) {
                return false;
            }

        }

        /**
         * Linear, case-insensitive match on each item's toString. The first match wins, and 0 is
         * returned when nothing matches, so a value that is no longer offered falls back to the
         * first item. With items ["Cafe","Bar"], "bar" gives 1 and "Patio" gives 0.
         */
        private int getIndex(Spinner spinner, String myString) {
            int index = 0;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                    index = i;
                    break;

                }

            }
            return index;


        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        /**
         * Each spinner gets an adapter with simple_spinner_item and a single-choice dropdown. A
         * saved value is restored only when the matching field is non-empty.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {

                Spinner adisyon_tipleri = (Spinner) findViewById(R.id.adisyon_tipleri);
                ArrayAdapter<String> ticketTypeAdapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item, tickettype_spinner);
                ticketTypeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                adisyon_tipleri.setAdapter(ticketTypeAdapter);
                if (!ticketTypeConfig.isEmpty()) {
                    adisyon_tipleri.setSelection(getIndex(adisyon_tipleri, ticketTypeConfig));
                }

                Spinner terminaller = (Spinner) findViewById(R.id.terminaller);
                ArrayAdapter<String> terminalAdapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        terminal_spinner);
                terminalAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                terminaller.setAdapter(terminalAdapter);
                if (!terminalConfig.isEmpty()) {
                    terminaller.setSelection(getIndex(terminaller, terminalConfig));
                }

                Spinner departmanlar = (Spinner) findViewById(R.id.departmanlar);
                ArrayAdapter<String> departmentAdapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        department_spinner);
                departmentAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                departmanlar.setAdapter(departmentAdapter);
                if (!departmentConfig.isEmpty()) {
                    departmanlar.setSelection(getIndex(departmanlar, departmentConfig));
                }
                // The customer entity spinner reuses the same type names as the multi-select;
                // kaydetoperation maps its choice back to an id through the parallel id array.
                Spinner musteriVarlikTip = (Spinner) findViewById(R.id.musterivarliktipleri);
                ArrayAdapter<String> customerEntityAdapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        entitytype_spinner);
                customerEntityAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                musteriVarlikTip.setAdapter(customerEntityAdapter);
                if (!customerEntityConfig.isEmpty()) {
                    musteriVarlikTip.setSelection(getIndex(musteriVarlikTip, customerEntityConfig));
                }
                Spinner menuler = (Spinner) findViewById(R.id.menuler);
                ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        menu_spinner);
                menuAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                menuler.setAdapter(menuAdapter);
                if (!menuConfig.isEmpty()) {
                    menuler.setSelection(getIndex(menuler, menuConfig));
                }

                // The all-checked text is every name joined with ", ", trailing separator
                // included. setMinSelectedItems(1) makes the spinner require at least one command.
                MultiSelectSpinner otomasyonlar = (MultiSelectSpinner) findViewById(R.id.otomasyonkomutlari);

                ArrayAdapter<String> listAdapterAutomation = new ArrayAdapter<String>(config.this,
                        android.R.layout.simple_list_item_multiple_choice, automation_spinner);
                String automationdropdowntext = "";

                for (String str : automation_spinner) {
                    automationdropdowntext += str + ", ";
                }
                otomasyonlar.setListAdapter(listAdapterAutomation)
                        .setSelectAll(false)
                        .setAllCheckedText(automationdropdowntext)
                        .setMinSelectedItems(1)
                ;
                // The saved value is split on ", " and each part is looked up with a
                // case-sensitive indexOf. Parts no longer offered by the server give -1 and are
                // skipped. Saved "A, B" with list ["B","C","A"] selects positions 2 and 0.
                if (!automationConfig.isEmpty()) {
                    String[] otomasyonKomut = automationConfig.split(", ");
                    for (String komut : otomasyonKomut) {
                        int position = Arrays.asList(automation_spinner).indexOf(komut);
                        if (position > -1)
                            otomasyonlar.selectItem(position, true);
                    }
                }
                // Runs after the selections above, so it changes only the field's value, not what
                // the spinner shows.
                if (automationConfig.toLowerCase().contains("iade") || automationConfig.toLowerCase().contains("ikram") || automationConfig.toLowerCase().contains("gift") || automationConfig.toLowerCase().contains("void") || automationConfig.toLowerCase().contains("ödeme") || automationConfig.toLowerCase().contains("settle")) {
                    automationConfig = "";
                }
                // Same pattern as the automation spinner but with no minimum selection.
                MultiSelectSpinner varliktipleri = (MultiSelectSpinner) findViewById(R.id.varliktipleri);

                ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(config.this,
                        android.R.layout.simple_list_item_multiple_choice, entitytype_multiselect_spinner);
                String dropdowntext = "";

                for (String str : entitytype_multiselect_spinner) {
                    dropdowntext += str + ", ";
                }
                varliktipleri.setListAdapter(listAdapter)
                        .setSelectAll(false)
                        .setAllCheckedText(dropdowntext)
                ;
                // Empty or single-space parts, which can come from stray separators, are skipped
                // before the case-sensitive lookup.
                if (!entityTypeConfig.isEmpty()) {
                    String[] vTip = entityTypeConfig.split(", ");
                    for (String varlik : vTip) {
                        if (!varlik.equalsIgnoreCase(" ") && !varlik.equalsIgnoreCase("")) {
                            int position = Arrays.asList(entitytype_multiselect_spinner).indexOf(varlik);
                            if (position > -1)
                                varliktipleri.selectItem(position, true);
                        }
                    }
                }


                // With nothing saved, the only type is selected when there is one, otherwise the
                // second type. With three types, position 1 is checked.
                if (entityTypeConfig.equalsIgnoreCase("")) {
                    if (entitytype_multiselect_spinner.length == 1) {
                        varliktipleri.selectItem(0, true);
                    } else {
                        varliktipleri.selectItem(1, true);
                    }

                }

                // The language is restored by display name through getIndex; an empty dil_ayar
                // leaves the first entry, English.
                Spinner diller = (Spinner) findViewById(R.id.dil);
                ArrayAdapter<String> dilAdapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        dil_spinner);
                dilAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                diller.setAdapter(dilAdapter);
                if (!dil_ayar.isEmpty()) {
                    diller.setSelection(getIndex(diller, dil_ayar));
                }

                Spinner auto_logout = (Spinner) findViewById(R.id.auto_logout);
                ArrayAdapter<String> auto_logout_Adapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        auto_logout_spinner);
                auto_logout_Adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                auto_logout.setAdapter(auto_logout_Adapter);

                // The auto-logout value is matched as text against the localized hayır/evet
                // strings. After a server reset the value is "0", which matches neither, so
                // getIndex returns position 0.
                if (!autoLogoutConfig.isEmpty()) {
                    auto_logout.setSelection(getIndex(auto_logout, autoLogoutConfig));
                }
                // The value must be "0", "1", "Evet" or "Hayır" (any case) by the time it reaches
                // Integer.parseInt, since it is used directly as the spinner position.
                if (customerSelectConfig.equalsIgnoreCase("Evet")) {
                    customerSelectConfig = "1";
                }
                if (customerSelectConfig.equalsIgnoreCase("Hayır")) {
                    customerSelectConfig = "0";
                }
                Spinner musteri_sec = (Spinner) findViewById(R.id.musteri_sec);
                ArrayAdapter<String> musteri_sec_Adapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        musteri_sec_spinner);
                musteri_sec_Adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                musteri_sec.setAdapter(musteri_sec_Adapter);

                if (!customerSelectConfig.isEmpty()) {
                    musteri_sec.setSelection(Integer.parseInt(customerSelectConfig));
                }
                // Same conversion as for customer selection: text yes/no becomes "1"/"0", then the
                // string is used as the position.
                if (orderMergeConfig.equalsIgnoreCase("Evet")) {
                    orderMergeConfig = "1";
                }
                if (orderMergeConfig.equalsIgnoreCase("Hayır")) {
                    orderMergeConfig = "0";
                }
                Spinner siparis_birlestir = (Spinner) findViewById(R.id.siparis_birlestir);
                ArrayAdapter<String> siparis_birlestir_Adapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        siparis_birlestir_spinner);
                siparis_birlestir_Adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                siparis_birlestir.setAdapter(siparis_birlestir_Adapter);

                if (!orderMergeConfig.isEmpty()) {
                    siparis_birlestir.setSelection(Integer.parseInt(orderMergeConfig));
                }
                // Same conversion again, for the table change flag.
                if (tableChangeConfig.equalsIgnoreCase("Evet")) {
                    tableChangeConfig = "1";
                }
                if (tableChangeConfig.equalsIgnoreCase("Hayır")) {
                    tableChangeConfig = "0";
                }
                Spinner masa_degistir = (Spinner) findViewById(R.id.masa_degistir);
                ArrayAdapter<String> masa_degistir_Adapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        masa_degistir_spinner);
                masa_degistir_Adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                masa_degistir.setAdapter(masa_degistir_Adapter);

                if (!tableChangeConfig.isEmpty()) {
                    masa_degistir.setSelection(Integer.parseInt(tableChangeConfig));
                }
                Spinner diger_personeller = (Spinner) findViewById(R.id.diger_personeller);
                ArrayAdapter<String> diger_personeller_Adapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        diger_personeller_spinner);
                diger_personeller_Adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                diger_personeller.setAdapter(diger_personeller_Adapter);

                // No text conversion here, so only "0" or "1" can be parsed into a position; the
                // same holds for autoSelectConfig below.
                if (!otherStaffConfig.isEmpty()) {
                    diger_personeller.setSelection(Integer.parseInt(otherStaffConfig));
                }
                Spinner oto_sec = (Spinner) findViewById(R.id.oto_sec);
                ArrayAdapter<String> oto_sec_Adapter = new ArrayAdapter<String>(config.this, android.R.layout.simple_spinner_item,
                        oto_sec_spinner);
                oto_sec_Adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                oto_sec.setAdapter(oto_sec_Adapter);

                if (!autoSelectConfig.isEmpty()) {
                    oto_sec.setSelection(Integer.parseInt(autoSelectConfig));
                }
                // The dialog is dismissed only after every spinner is bound, so the user cannot
                // interact with a half-filled form.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // The kaydet button is enabled here, after a successful fetch.
                Button b = (Button) findViewById(R.id.kaydet);
                b.setEnabled(true);
            } else {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(config.this, getString(R.string.helperservice), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The background step always returns true, so onPostExecute always takes its success branch;
     * all reading and writing happen on the UI thread.
     */
    private class kaydetoperation extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... data) {
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        /**
         * Every getSelectedItem call below needs an adapter bound by a successful
         * config_operation; otherwise it returns null and toString fails.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // The address is normalized the same way as in buttonClickFunction, so a value
                // edited after the fetch is still saved without spaces.
                EditText sunucuIP = (EditText) findViewById(R.id.sunucu_ip);
                serverIp = sunucuIP.getText().toString();
                serverIp = sunucuIP.getText().toString().trim();
                serverIp = serverIp.replace(" ", "");
                Spinner tickettypespinner = (Spinner) findViewById(R.id.adisyon_tipleri);
                String tickettype = tickettypespinner.getSelectedItem().toString();

                Spinner terminalspinner = (Spinner) findViewById(R.id.terminaller);
                String terminal = terminalspinner.getSelectedItem().toString();

                Spinner departmentspinner = (Spinner) findViewById(R.id.departmanlar);
                String department = departmentspinner.getSelectedItem().toString();

                // The multi-select is read as a plain Spinner; its selected text is treated as
                // names joined by ", ".
                Spinner entitytypespinner = (Spinner) findViewById(R.id.varliktipleri);
                String entitytype = entitytypespinner.getSelectedItem().toString();

                String[] e_tips = entitytype.split(", ");
                ArrayList<String> etipids = new ArrayList<String>();
                etipids.clear();
                String entITYpeId = "";
                // Each selected name is compared case-insensitively against every type name, and
                // the id at the same index is collected. Names ["Customers","Tables","Rooms"] with
                // ids ["1","2","3"] and the selection "Tables, Rooms" give etipids ["2","3"].
                // entITYpeId keeps the last match and is only logged.
                for (int i = 0; i < e_tips.length; i++) {
                    int m = 0;
                    for (String s : entitytype_spinner) {

                        if (s.equalsIgnoreCase(e_tips[i])) {
                            entITYpeId = entitytypeid_spinner[m];
                            etipids.add(entitytypeid_spinner[m]);
                        }
                        m = m + 1;
                    }
                }

                Spinner musterientitytypespinner = (Spinner) findViewById(R.id.musterivarliktipleri);
                String musterientitytype = musterientitytypespinner.getSelectedItem().toString();

                // The customer type id is found the same way, scanning all names; the last match
                // wins when names repeat.
                String musterientitytypeid = "";
                int mm = 0;
                for (String s : entitytype_spinner) {

                    if (s.equalsIgnoreCase(musterientitytype)) {
                        musterientitytypeid = entitytypeid_spinner[mm];


                    }
                    mm = mm + 1;
                }
                int ii = 0;

                // Collect screen name and role pairs for every selected entity type
                screenConfig = "";
                // Screens are visited in server order. Each screen whose EntityTypeId equals a
                // collected id appends its name and role, so screen "Hall" with id "2" and role
                // "*" adds "Hall|*;". An id collected twice appends the same pair twice.
                for (String s : entityscreenid_spinner) {
                    for (int j = 0; j < etipids.size(); j++) {
                        if (s.equals(etipids.get(j))) {
                            screenConfig = screenConfig + entityscreen_spinner[ii] + "|" + entityscreenmap_spinner[ii] + ";";
                        }
                    }


                    ii = ii + 1;
                }

                Spinner menuspinner = (Spinner) findViewById(R.id.menuler);
                String menu = menuspinner.getSelectedItem().toString();

                Spinner otomasyonspinner = (Spinner) findViewById(R.id.otomasyonkomutlari);
                String otomasyon = otomasyonspinner.getSelectedItem().toString();


                Log.e("2404a otomasyon", otomasyon);
                Log.e("2404a varlık ekranı id", entITYpeId);
                Log.e("2404a varlık ekranı", entitytype);
                Log.e("2404a ekranlar", screenConfig);

                Spinner dil = (Spinner) findViewById(R.id.dil);
                String ayar_dil = dil.getSelectedItem().toString();

                Spinner auto_logout = (Spinner) findViewById(R.id.auto_logout);
                // Auto-logout is saved as text: position 0 gives "Hayır", and any other position,
                // including -1 for no selection, gives "Evet". The five flags below are saved as
                // "0"/"1" in the same way.
                String auto_logout_ayar = String.valueOf(auto_logout.getSelectedItemPosition());
                if (auto_logout_ayar.equalsIgnoreCase("0")) {
                    auto_logout_ayar = "Hayır";
                } else {
                    auto_logout_ayar = "Evet";
                }


                Spinner musteri_sec = (Spinner) findViewById(R.id.musteri_sec);
                String musteri_sec_ayar = String.valueOf(musteri_sec.getSelectedItemPosition());
                if (musteri_sec_ayar.equalsIgnoreCase("0")) {
                    musteri_sec_ayar = "0";
                } else {
                    musteri_sec_ayar = "1";
                }
                Spinner siparis_birlestir = (Spinner) findViewById(R.id.siparis_birlestir);
                String siparis_birlestir_ayar = String.valueOf(siparis_birlestir.getSelectedItemPosition());
                if (siparis_birlestir_ayar.equalsIgnoreCase("0")) {
                    siparis_birlestir_ayar = "0";
                } else {
                    siparis_birlestir_ayar = "1";
                }
                Spinner masa_degistir = (Spinner) findViewById(R.id.masa_degistir);
                String masa_degistir_ayar = String.valueOf(masa_degistir.getSelectedItemPosition());
                if (masa_degistir_ayar.equalsIgnoreCase("0")) {
                    masa_degistir_ayar = "0";
                } else {
                    masa_degistir_ayar = "1";
                }
                Spinner diger_personeller = (Spinner) findViewById(R.id.diger_personeller);
                String diger_personeller_ayar = String.valueOf(diger_personeller.getSelectedItemPosition());
                if (diger_personeller_ayar.equalsIgnoreCase("0")) {
                    diger_personeller_ayar = "0";
                } else {
                    diger_personeller_ayar = "1";
                }
                Spinner oto_sec = (Spinner) findViewById(R.id.oto_sec);
                String oto_sec_ayar = String.valueOf(oto_sec.getSelectedItemPosition());
                if (oto_sec_ayar.equalsIgnoreCase("0")) {
                    oto_sec_ayar = "0";
                } else {
                    oto_sec_ayar = "1";
                }

                // commit writes the "varlik" preference synchronously before the files are
                // written.
                SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = defaults.edit();
                editor.putString("varlik", "N/A");
                editor.commit();

                FileOutputStream outputStream;
                FileOutputStream outputStream_ekranlar;
                try {
                    // Fifteen fields joined with ';' in a fixed order: ticket type, terminal,
                    // department, entity types, menu, automation, address, customer type,
                    // language, then the six flags. Position is each value's only marker, so a ';'
                    // inside a server name would shift every later field.
                    String config_values = tickettype + ";" + terminal + ";" + department + ";" + entitytype + ";" + menu + ";" + otomasyon + ";" + serverIp + ";" + musterientitytype + ";" + ayar_dil + ";" + auto_logout_ayar + ";" + musteri_sec_ayar + ";" + siparis_birlestir_ayar + ";" + masa_degistir_ayar + ";" + diger_personeller_ayar + ";" + oto_sec_ayar;
                    // MODE_PRIVATE replaces any earlier file. If writing "config" throws,
                    // "ekranlar" is not written; the error is only printed and login still starts.
                    outputStream = openFileOutput("config", Context.MODE_PRIVATE);
                    outputStream.write(config_values.getBytes());
                    outputStream.close();
                    outputStream_ekranlar = openFileOutput("ekranlar", Context.MODE_PRIVATE);
                    outputStream_ekranlar.write(screenConfig.getBytes());
                    outputStream_ekranlar.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Starts login without finishing this activity, so it stays on the back stack.
                Intent intent = new Intent(getApplicationContext(), login.class);
                startActivity(intent);
            } else {
                Toast.makeText(config.this, getString(R.string.helperservice), Toast.LENGTH_LONG).show();
            }
        }
    }
}
