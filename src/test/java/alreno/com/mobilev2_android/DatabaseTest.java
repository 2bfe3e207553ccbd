package alreno.com.mobilev2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Collects table names from sqlite_master into a set, so the containsAll checks ignore order
     * and any extra tables, such as sqlite_sequence, which AUTOINCREMENT creates.
     */
    static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }

    @Test
    public void aNewStoreHasEveryTable() {
        Context context = RuntimeEnvironment.getApplication();
        // The count itself is ignored; the call is there so that database opens the store and
        // creates the file and its tables.
        new database(context).product_rowcount();
        // Flags 0 opens read-write without create, so this throws if the previous call left no
        // file behind.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("sqlite_database").getPath(), null, 0);
        assertTrue(tables(db).containsAll(java.util.Arrays.asList("order_line", "product_groups", "products", "portions",
                "order_tag_groups", "order_tags", "ticket_tag_groups", "ticket_tags", "entity_types", "chat_messages", "payment_types")));
        db.close();
    }

    @Test
    public void aStoreOfVersionTwoIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("sqlite_database"), null);
        // Builds the two tables without the type and portion_name columns checked below, plus one
        // order tag group row for product 5, so the upgrade has to keep an existing row.
        old.execSQL("CREATE TABLE ticket_tag_groups ( id INTEGER PRIMARY KEY AUTOINCREMENT, ticket_tag_group_id TEXT, free_tagging TEXT, force_value TEXT, ask_before_creating_ticket TEXT, roles TEXT, name TEXT)");
        old.execSQL("CREATE TABLE order_tag_groups ( id INTEGER PRIMARY KEY AUTOINCREMENT, order_tag_group_id TEXT, product_id TEXT, name TEXT, color TEXT, max TEXT, min TEXT, hidden TEXT)");
        old.execSQL("INSERT INTO order_tag_groups (order_tag_group_id, product_id, name, color, max, min, hidden) VALUES ('1', '5', 'Freetag', '#FFFFFF', '1', '0', '0')");
        // Version 2 makes the next open through database run the upgrade from 2 instead of
        // building the store afresh.
        old.setVersion(2);
        old.close();

        // This first call through database triggers the upgrade. ticket_tag_groups is empty, so
        // the Admin query finds no numeric groups.
        assertEquals(0, new database(context).numericTicketTagGroups("Admin").size());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("sqlite_database").getPath(), null, 0);
        assertEquals(7, db.getVersion());
        assertTrue(columns(db, "ticket_tag_groups").contains("type"));
        assertTrue(columns(db, "order_tag_groups").contains("portion_name"));
        assertTrue(columns(db, "entity_types").contains("state_filter"));
        assertTrue(tables(db).containsAll(java.util.Arrays.asList("user_colors", "chat_messages", "payment_types")));
        db.close();
        // a group stored before portion_name existed has none
        assertEquals(1, new database(context).order_tags_freetag_count(5));
    }
}
