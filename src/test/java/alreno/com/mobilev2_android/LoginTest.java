/*
 * Exercises the login activity under Robolectric against StandInServer, which StandIns restarts
 * before each test. The tests cover startup from the config files or the demo defaults, PIN and QR
 * login, the answers ME263 accepts, the settings password, the data update into the local
 * database, demo registration, the version check and the network-status indicators. Each test
 * starts the activity, acts through its click functions or dialog buttons, then waits with
 * StandIns.waitFor on toasts, dialogs or started intents, since much of the work finishes later.
 * Helpers read the latest toast and dialog through Robolectric shadows, find views by type, and
 * rewrite the server's data file for single tests.
 */
package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // restart returns the server, so tests can stop it or read the registrations it received.
        server = StandIns.restart();
        app = RuntimeEnvironment.getApplication();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    login start() {
        login activity = Robolectric.buildActivity(login.class).setup().get();
        // waitFor with a condition that is already true gives StandIns one turn before the test
        // acts on the freshly started activity. The same call is used further down after clicks.
        StandIns.waitFor(() -> true);
        return activity;
    }

    static void writeFile(Context context, String name, String text) throws Exception {
        // openFileOutput writes into the app's private files directory, where login reads its
        // config and ekranlar files at startup.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    static void addProduct(Context context) {
        // One stored product lets a PIN login go past the empty-store case, which instead offers
        // the data update.
        new database(context).products_add("1", "1", "Tea", "#795548", "#FFFFFF", "", "", "Tea", "1", "1");
    }

    /** Restarts the stand-ins on a copy of stubs/data.json with one text replaced. */
    static void restartWithData(String from, String to) throws Exception {
        File data = new File("target/data-changed.json");
        String text = new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8");
        // Fails at once if the text to replace is absent, so a changed data file cannot make a
        // test silently run on the original data.
        assertTrue(text.contains(from));
        Files.write(data.toPath(), text.replace(from, to).getBytes("UTF-8"));
        // The schema is copied next to the changed data file so that the server restarted from
        // target finds both files together.
        Files.copy(new File("stubs/schema.graphqls").toPath(), new File("target/schema.graphqls").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        StandIns.restart(data.getPath());
    }

    static String toast() {
        // Returns null when no toast has been shown yet, else the latest toast's text as a String.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // A depth-first search that returns the first view of the given type, the root itself
        // included, or null if none is found.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Uses the platform message view, so a dialog without one gives null here and a
        // NullPointerException on the next line.
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title sits in appcompat's alertTitle view, because the dialogs are support
        // AlertDialogs.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    @Test
    public void startsInDemoModeWithoutConfigFile() {
        login activity = start();
        // With no config file present, login writes the demo defaults: this server and two
        // screens, both for Admin.
        assertEquals("demo-server.example", prefs().getString("sunucu_ip", ""));
        assertEquals("All Tables|Admin;Garden|Admin", prefs().getString("ekranlar", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.demoyazi).getVisibility());
    }

    @Test
    public void startsWithTheValuesOfTheConfigFile() throws Exception {
        // The config line is split on semicolons and read by position. The second field, Bar,
        // becomes terminal, the last becomes paytypes, and the only 0, the fifteenth field,
        // becomes musteri_sec_config. Türkçe switches the default locale to Turkish.
        writeFile(app, "config", "Ticket;Bar;Restaurant;Tables;Menu;Print Bill;demo-server.example;Customers;Türkçe;Evet;Hayır;1;1;1;0;1;1;Cash, Card");
        writeFile(app, "ekranlar", "All Tables|*|*|1;");
        login activity = start();
        assertEquals("Bar", prefs().getString("terminal", ""));
        assertEquals("1", prefs().getString("kurum_ici_haberlesme_config", ""));
        assertEquals("Cash, Card", prefs().getString("paytypes", ""));
        assertEquals("All Tables|*|*|1;", prefs().getString("ekranlar", ""));
        assertEquals("0", prefs().getString("musteri_sec_config", ""));
        assertEquals("tr", Locale.getDefault().getLanguage());
        assertEquals(View.GONE, activity.findViewById(R.id.demoyazi).getVisibility());
        // The default locale is JVM-wide, so it is set back to English for the tests that run
        // after this one.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void pinLoginAsksForPinOffersUpdateThenShowsTheLicenceRefusal() {
        login activity = start();
        addProduct(app);
        // An empty PIN field only shows the lutfenpingirin toast.
        activity.buttonClickFunction(null);
        assertEquals(activity.getString(R.string.lutfenpingirin), toast());

        ((EditText) activity.findViewById(R.id.loginPin)).setText("1234");
        activity.buttonClickFunction(null);
        // With a PIN and a stored product, the flow reaches the licence check, which answers with
        // the e8771hw toast.
        StandIns.waitFor(() -> activity.getString(R.string.e8771hw).equals(toast()));
    }

    @Test
    public void theEnterKeyLogsInOnce() {
        login activity = start();
        addProduct(app);
        EditText pin = activity.findViewById(R.id.loginPin);
        pin.setText("1234");
        // Counts dialogs first. Key down and key up both reach the listener, yet exactly one more
        // dialog may appear, so one Enter press starts one login.
        int shown = ShadowDialog.getShownDialogs().size();
        TextView.OnEditorActionListener listener = shadowOf(pin).getOnEditorActionListener();
        listener.onEditorAction(pin, 0, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        listener.onEditorAction(pin, 0, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        StandIns.waitFor(() -> activity.getString(R.string.e8771hw).equals(toast()));
    }

    @Test
    public void pinLoginWithoutProductsOffersTheDataUpdate() {
        login activity = start();
        ((EditText) activity.findViewById(R.id.loginPin)).setText("1234");
        activity.buttonClickFunction(null);
        // With no products stored, the PIN login shows a dialog with the veriguncelle message
        // instead of logging in.
        assertEquals(activity.getString(R.string.veriguncelle), dialogMessage());
    }

    @Test
    public void behindTheLicenceCheckAKnownPinOpensEntities() {
        login activity = start();
        // the PIN field has the focus while a user types (Robolectric's activity tracks it apart)
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.loginPin));
        assertNotNull(activity.getCurrentFocus());
        // Sets the PIN directly and feeds ME263 the OK answer, so the test runs past the licence
        // request itself.
        activity.enteredPin = "1234";
        activity.ME263("OK");
        // The user lookup finishes later, so the test waits for any started activity before
        // checking that it is entities and that the user name and role were saved.
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(entities.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Admin", prefs().getString("useri", ""));
        assertEquals("Admin", prefs().getString("userrole", ""));
    }

    @Test
    public void behindTheLicenceCheckAnUnknownPinIsRefused() {
        login activity = start();
        activity.enteredPin = "0000";
        activity.ME263("OK");
        // An unknown PIN gives the pinhatali toast, and no activity is started.
        StandIns.waitFor(() -> activity.getString(R.string.pinhatali).equals(toast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnreachableMessageServerIsShown() {
        login activity = start();
        // The server is stopped after startup, so the user lookup fails and the messageservice
        // toast is shown.
        server.stop();
        activity.enteredPin = "1234";
        activity.ME263("OK");
        StandIns.waitFor(() -> activity.getString(R.string.messageservice).equals(toast()));
    }

    @Test
    public void licenceAnswersSetTheErrorMessage() {
        login activity = start();
        activity.ME263("NOK");
        // A plain NOK and an unknown answer both give the generic messageservice text. NOK- with
        // text shows the text after the dash, for example NOK-Device blocked gives Device blocked.
        assertEquals(activity.getString(R.string.messageservice), activity.errorMessage);
        activity.ME263("NOK-License Count exceeded");
        assertEquals("License Count exceeded", activity.errorMessage);
        assertEquals(Integer.valueOf(1), activity.errorState);
        activity.ME263("NOK-Device blocked");
        assertEquals("Device blocked", activity.errorMessage);
        assertEquals(Integer.valueOf(1), activity.loginStatus);
        activity.ME263("garbage");
        assertEquals(activity.getString(R.string.messageservice), activity.errorMessage);
    }

    @Test
    public void qrButtonAsksForTheCameraFirst() throws Exception {
        login activity = start();
        activity.buttonqrClickFunction(null);
        // Without the camera permission, the QR button only asks for it and starts no scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void qrScanFillsThePinAndLogsIn() throws Exception {
        login activity = start();
        addProduct(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.buttonqrClickFunction(null);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
        Intent result = new Intent();
        // The scanned text ends in CR LF, which is removed, so enteredPin becomes 1234 and the
        // login goes on.
        result.putExtra("SCAN_RESULT", "1234\r\n");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("1234", activity.enteredPin);
        StandIns.waitFor(() -> activity.getString(R.string.e8771hw).equals(toast()));
    }

    @Test
    public void settingsPasswordOpensSettingsOrIsRefused() {
        login activity = start();
        activity.configClickFunction(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by type. A wrong password gives the sifrehatali toast and
        // starts nothing.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> true);
        assertEquals(activity.getString(R.string.sifrehatali), toast());

        activity.configClickFunction(null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The accepted password opens configtypetwo.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("YOUR_SETTINGS_PASSWORD");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> true);
        assertEquals(configtypetwo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataUpdateFillsTheLocalStore() {
        login activity = start();
        activity.guncelleClickFunction(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        database db = new database(app);
        StandIns.waitFor(() -> db.tickettags("2").size() == 2);
        assertEquals(2, db.product_group_rowcount());
        assertEquals(3, db.product_rowcount());
        // Colour names from the server data are stored as hex. The first product group ends up
        // with #0000FF.
        assertEquals("#0000FF", db.product_groups().get(0).get("color"));
        ArrayList<HashMap<String, String>> pizza = db.products_all_select_like("Pizza");
        int pizzaRow = Integer.parseInt(pizza.get(0).get("id"));
        assertEquals(2, db.portions(pizzaRow).size());
        // Order tag groups are filtered by product 3 and portion name: one group for Large, none
        // for Small.
        assertEquals(1, db.order_tag_groups(3, "Large").size());
        assertEquals(0, db.order_tag_groups(3, "Small").size());
        assertEquals(1, db.numericTicketTagGroups("Waiter").size());
        assertEquals("Guests", db.numericTicketTagGroups("Waiter").get(0).get("name"));
        // "Service" is for Admin and Waiter in department Restaurant: stored once per role
        assertEquals(2, db.tickettaggroups("Waiter").size());
        assertEquals(2, db.tickettaggroups("Admin").size());
        assertEquals(1, db.tickettaggroups("Cook").size());
    }

    @Test
    public void dataUpdateStoresAGroupWithoutDepartmentsForEachOfItsRoles() throws Exception {
        // Dropping the Departments entry must leave the same stored result, so a group with no
        // departments is still stored once for each of its roles.
        restartWithData(", \"Departments\": \"Restaurant\"", "");
        dataUpdateFillsTheLocalStore();
    }

    @Test
    public void dataUpdateShowsAMenuThatCannotBeImported() throws Exception {
        // With an empty colour name the menu cannot be imported, and the update shows the
        // messageservice toast.
        restartWithData("\"color\": \"Blue\"", "\"color\": \"\"");
        login activity = start();
        activity.guncelleClickFunction(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> activity.getString(R.string.messageservice).equals(toast()));
    }

    @Test
    public void dataUpdateShowsAnUnreachableServer() {
        login activity = start();
        server.stop();
        activity.guncelleClickFunction(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> activity.getString(R.string.messageservice).equals(toast()));
    }

    @Test
    public void demoRegistrationNeedsAllFieldsThenIsSent() {
        login activity = start();
        // kullanClickFunction opens the demo registration dialog held in activity.dialog.
        activity.kullanClickFunction(null);
        View dialog = activity.dialog.getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.ad)).setText("Ada");
        ((EditText) dialog.findViewById(R.id.email)).setText("ada@example.org");
        ((EditText) dialog.findViewById(R.id.telefon)).setText("123");
        dialog.findViewById(R.id.button8).performClick();
        // A phone number of 123 is refused like an empty field, so tumalanlaridoldurun is shown
        // and nothing is sent.
        assertEquals(activity.getString(R.string.tumalanlaridoldurun), toast());

        ((EditText) dialog.findViewById(R.id.telefon)).setText("5551234");
        dialog.findViewById(R.id.button8).performClick();
        StandIns.waitFor(() -> activity.getString(R.string.tesekkurler).equals(toast()));
        // The registration reaches the server with adi=Ada in it, and demogonderildi is set to 1.
        assertTrue(server.registrations.get(0).contains("adi=Ada"));
        assertEquals("1", prefs().getString("demogonderildi", ""));
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialog() throws Exception {
        // latestVersion 2 in the server data is newer than the app, so startup shows the
        // surumguncelleme dialog.
        restartWithData("\"latestVersion\": 1", "\"latestVersion\": 2");
        login activity = start();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.surumguncelleme), dialogTitle());
    }

    @Test
    public void aVersionAnswerWithALineEndIsStillRead() throws Exception {
        server.stop();
        // Replaces the server with one on port 1902 that answers every request with 2 and a
        // newline. The update dialog still appears, so the answer is read without its line end.
        com.sun.net.httpserver.HttpServer version = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(1902), 0);
        version.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("2\n".getBytes("UTF-8"));
            ex.close();
        });
        version.start();
        try {
            login activity = start();
            StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(activity.getString(R.string.surumguncelleme), dialogTitle());
        } finally {
            // Stopped in finally so the port is free for later tests even when the assertion
            // fails.
            version.stop(0);
        }
    }

    @Test
    public void networkStatusFollowsWifiAndTheHelper() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        login activity = start();
        Button helper = activity.findViewById(R.id.helperButton);
        Button wifi = activity.findViewById(R.id.wifiButton);
        // Robolectric hands receivers its ContextImpl; Android hands the activity they were registered on
        new NetworkReceiver(activity).onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // lastServerStatus is static on entities. 2 goes with green indicators and 1 with red, and
        // the extra wait lets the button backgrounds change.
        StandIns.waitFor(() -> entities.lastServerStatus == 2);
        StandIns.waitFor(() -> true);
        assertEquals(R.drawable.status_green, shadowOf(wifi.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.status_green, shadowOf(helper.getBackground()).getCreatedFromResId());

        // With no active network, both Wi-Fi and the helper turn red.
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkReceiver(activity).onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor(() -> entities.lastServerStatus == 1);
        StandIns.waitFor(() -> true);
        assertEquals(R.drawable.status_red, shadowOf(wifi.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.status_red, shadowOf(helper.getBackground()).getCreatedFromResId());

        // with any network allowed, Wi-Fi still shows and the helper is still checked
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // login.sPref is static and stays at Any for whatever runs after it in the same process.
        login.sPref = "Any";
        new NetworkReceiver(activity).onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor(() -> entities.lastServerStatus == 2);
        StandIns.waitFor(() -> true);
        assertEquals(R.drawable.status_green, shadowOf(wifi.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aScreenStartedAgainListensWithOneReceiver() {
        org.robolectric.android.controller.ActivityController<login> controller = Robolectric.buildActivity(login.class).setup();
        // A full pause, stop, restart and resume cycle must leave exactly one NetworkReceiver
        // registered on the application.
        controller.pause().stop().restart().resume();
        long receivers = shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof NetworkReceiver).count();
        assertEquals(1, receivers);
    }

    @Test
    public void yesNoSettingsAreTurnedIntoFlags() {
        login activity = start();
        prefs().edit().putString("diger_personeller_config", "Hayır").putString("masa_degistir_config", "Evet")
                .putString("siparis_birlestir_config", "Hayır").putString("musteri_sec_config", "Evet").commit();
        // sharedPreferancesDuzelt rewrites each Evet or Hayır setting in place as 1 or 0.
        activity.sharedPreferancesDuzelt();
        assertEquals("0", prefs().getString("diger_personeller_config", ""));
        assertEquals("1", prefs().getString("masa_degistir_config", ""));
        assertEquals("0", prefs().getString("siparis_birlestir_config", ""));
        assertEquals("1", prefs().getString("musteri_sec_config", ""));
    }

    @Test
    public void colourNamesBecomeHexValues() {
        login activity = start();
        // renkdon maps a colour name to its hex value and an unknown name to the empty string.
        assertEquals("#FF0000", activity.renkdon("red"));
        assertEquals("", activity.renkdon("no such colour"));
    }
}
