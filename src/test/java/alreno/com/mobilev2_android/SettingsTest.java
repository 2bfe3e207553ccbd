/*
 * Tests the configtypetwo settings screen, and the older config screen, under Robolectric against
 * the StandInServer that setUp restarts before each test. Each test seeds the default
 * SharedPreferences and connects through connect(), which types the server address and port,
 * accepts the change dialog and waits for both spinner tabs. It then checks spinner selections,
 * the static lists configtypetwo fills, rows in the local database, and what login reads back
 * after a save. Every wait goes through StandIns.waitFor, which runs the main looper so the
 * screen's background requests can finish.
 */
package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import io.apptik.widget.multiselectspinner.MultiSelectSpinner;
import stubs.server.StandInServer;

/**
 * Each test method runs in Robolectric's simulated Android environment, so activities, dialogs and
 * toasts can be driven without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept as a field so anUnreachableHelperEnablesConnectAgain can stop it and make the connect
     * request fail.
     */
    StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // restart stops any earlier server, starts one on port 9000 from stubs/data.json and sets
        // the device id; it must come before any activity is built so the screen's requests reach
        // it.
        server = StandIns.restart();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The default preferences are the store these tests seed before a screen opens and read after
     * a save, under the same keys the screens use, such as sunucu_ip.
     */
    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Opens the settings screen and connects to the stand-in with the given port text. */
    configtypetwo connect() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // text is typed into them.
        configtypetwo activity = Robolectric.buildActivity(configtypetwo.class).setup().get();
        ((EditText) activity.findViewById(R.id.sunucu_ip)).setText("demo-server.example");
        ((EditText) activity.findViewById(R.id.sunucu_port)).setText("9000");
        // Typing the port is expected to raise a confirmation dialog with the degisiklik message;
        // pressing its positive button accepts the change before connecting.
        assertEquals(activity.getString(R.string.degisiklik), LoginTest.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A null view is passed because the click handler is called directly; the wait treats both
        // payTypes and adisyon_tipleri existing as the sign that loading finished, and fails after
        // 20 seconds.
        activity.buttonClickFunction(null);
        StandIns.waitFor(() -> activity.findViewById(R.id.payTypes) != null && activity.findViewById(R.id.adisyon_tipleri) != null);
        return activity;
    }

    /**
     * Returns null instead of throwing when the spinner has no selection, so an empty spinner
     * fails the equality check with a readable null.
     */
    static String selected(configtypetwo activity, int id) {
        Object item = ((Spinner) activity.findViewById(id)).getSelectedItem();
        return item == null ? null : item.toString();
    }

    @Test
    public void connectFillsBothTabsWithTheStoredChoices() {
        // The stored address matches the one connect() types, so the stored choices survive the
        // connect; commit() writes them synchronously before the activity reads them.
        prefs().edit().putString("sunucu_ip", "demo-server.example").putString("terminal", "Bar")
                .putString("otomasyon", "Lock Ticket").putString("varlik_tip", "Tables")
                .putString("paytypes", "Card").putString("payment_config", "1").commit();
        configtypetwo activity = connect();
        // button7 is expected to be disabled after a successful connect; the unreachable-server
        // test expects it enabled again after a failure.
        assertFalse(activity.findViewById(R.id.button7).isEnabled());
        assertEquals("Bar", selected(activity, R.id.terminaller));
        assertEquals("Lock Ticket", selected(activity, R.id.otomasyonkomutlari));
        assertEquals("Tables", selected(activity, R.id.varliktipleri));
        assertEquals("Card", selected(activity, R.id.payTypes));
        // A stored payment_config of "1" is expected to show as the evet string in the payment
        // spinner.
        assertEquals(activity.getString(R.string.evet), selected(activity, R.id.payment));
        // gift, void and payment commands are left out; payment types of one name merge their roles
        assertEquals("[Print Bill, Lock Ticket]", java.util.Arrays.toString(configtypetwo.automation_spinner));
        assertEquals("[Cash, Card]", java.util.Arrays.toString(configtypetwo.payTypesSpinner));
        // Index 1 is Card, matching the order of payTypesSpinner; the expected role text begins
        // with a "|".
        assertEquals("|Admin", activity.paymentOptions.get(1).get("user_role"));
    }

    @Test
    public void anotherServerClearsTheStoredSettingsAndTables() {
        // A different stored address from the one connect() types makes the screen treat this as
        // another server.
        prefs().edit().putString("sunucu_ip", "old-server.example").putString("terminal", "Bar").commit();
        // Puts something in the product table, so the 0 row count below shows the switch cleared
        // it.
        LoginTest.addProduct(app);
        connect();
        // The static terminal_ayar is expected to be reset to an empty string, not left at "Bar".
        assertEquals("", configtypetwo.terminal_ayar);
        assertEquals(0, new database(app).product_rowcount());
    }

    @Test
    public void anUnreachableHelperEnablesConnectAgain() {
        // Built without connect(): no port is typed, so no change dialog appears, and the server
        // is stopped before the click so the request fails.
        configtypetwo activity = Robolectric.buildActivity(configtypetwo.class).setup().get();
        server.stop();
        ((EditText) activity.findViewById(R.id.sunucu_ip)).setText("demo-server.example");
        activity.buttonClickFunction(null);
        StandIns.waitFor(() -> activity.findViewById(R.id.button7).isEnabled());
        // startsWith is used because the toast may carry more text after the
        // error_cantreachmserver message.
        assertTrue(LoginTest.toast().startsWith(activity.getString(R.string.error_cantreachmserver)));
    }

    @Test
    public void saveWritesTheFilesAndLoginReadsThemBack() throws Exception {
        // paytypes is a comma-and-space separated list of names; kurum_ici_haberlesme_config must
        // reach login through the save.
        prefs().edit().putString("sunucu_ip", "demo-server.example").putString("varlik_tip", "Tables")
                .putString("paytypes", "Cash, Card").putString("kurum_ici_haberlesme_config", "1").commit();
        configtypetwo activity = connect();
        activity.kaydetbuttonClickFunction(null);
        // The save finishes asynchronously, so the test waits until it starts the next activity.
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        ArrayList<HashMap<String, String>> payTypes = new database(app).getPaymentTypes();
        // Expects two stored payment types, Cash and Card, each stored once.
        assertEquals(2, payTypes.size());
        assertEquals("|Admin", payTypes.get(1).get("user_role"));
        // a type listed twice with another between them is stored once, with both roles
        assertEquals("|Waiter", payTypes.get(0).get("user_role"));
        // an empty new password keeps login's default
        assertEquals("YOUR_SETTINGS_PASSWORD", prefs().getString("settings_pass", ""));

        // Clearing the preferences shows that the values asserted next come from the files the
        // save wrote, not from preferences left over.
        prefs().edit().clear().commit();
        // login is started with the intent the save produced, as the app would start it.
        Robolectric.buildActivity(login.class, next).setup();
        assertEquals("Ticket", prefs().getString("adisyon_tip", ""));
        assertEquals("Tables", prefs().getString("varlik_tip", ""));
        assertEquals("demo-server.example", prefs().getString("sunucu_ip", ""));
        assertEquals("1", prefs().getString("kurum_ici_haberlesme_config", ""));
        // The screens string is compared verbatim: two entries, each ending in ";" with fields
        // split by "|".
        assertEquals("All Tables|*|*|1;Garden|Admin|Server|1;", prefs().getString("ekranlar", ""));
    }

    @Test
    public void aNewSettingsPasswordNeedsAnAdminPin() throws Exception {
        prefs().edit().putString("sunucu_ip", "demo-server.example").putString("varlik_tip", "Tables").commit();
        configtypetwo activity = connect();
        ((EditText) activity.findViewById(R.id.settingsPass)).setText("4321");
        activity.kaydetbuttonClickFunction(null);
        // Waiting for an AlertDialog that holds an EditText tells the PIN dialog apart from other
        // dialogs, such as a progress dialog.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && LoginTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels the PIN prompt without saving.
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // a cancelled PIN leaves no progress over the screen
        StandIns.waitFor(() -> !activity.progress.isShowing());

        activity.kaydetbuttonClickFunction(null);
        // The second save must open a new dialog, so the test waits until the latest one is no
        // longer the cancelled one.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != cancelled);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        LoginTest.find(pin.getWindow().getDecorView(), EditText.class).setText("5678");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong PIN of 5678 is expected to show this exact toast and leave the new password
        // unsaved.
        StandIns.waitFor(() -> "Incorrect Admin PIN !".equals(LoginTest.toast()));
        assertFalse("4321".equals(prefs().getString("settings_pass", "")));

        activity.kaydetbuttonClickFunction(null);
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != pin);
        AlertDialog pin2 = (AlertDialog) ShadowDialog.getLatestDialog();
        // 1234 is the PIN the other tests log in with; here it is expected to be accepted as the
        // admin PIN.
        LoginTest.find(pin2.getWindow().getDecorView(), EditText.class).setText("1234");
        pin2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Only the accepted save stores the new password.
        assertEquals("4321", prefs().getString("settings_pass", ""));
        // the refused save left nothing behind: each screen is written once
        assertEquals("All Tables|*|*|1;Garden|Admin|Server|1;", new String(java.nio.file.Files.readAllBytes(new java.io.File(app.getFilesDir(), "ekranlar").toPath()), "UTF-8"));
    }

    // the older settings screen
    @Test
    public void olderSettingsConnectOnPort8999AndSave() {
        // Unlike connect(), no port is typed, so no change dialog is handled before connecting.
        config activity = Robolectric.buildActivity(config.class).setup().get();
        ((EditText) activity.findViewById(R.id.sunucu_ip)).setText("demo-server.example");
        activity.buttonClickFunction(null);
        // On this screen, kaydet becoming enabled is the signal that the connect finished.
        StandIns.waitFor(() -> activity.findViewById(R.id.kaydet).isEnabled());
        // Two terminals from the server's data are expected in the spinner.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.terminaller)).getCount());
        // buttonGrup2 is tapped before saving, so the save runs with that option chosen.
        activity.findViewById(R.id.buttonGrup2).performClick();
        activity.findViewById(R.id.kaydet).performClick();
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The older screen's save is expected to write a file named config in the app's files
        // directory.
        assertTrue(new java.io.File(app.getFilesDir(), "config").exists());
    }
}
