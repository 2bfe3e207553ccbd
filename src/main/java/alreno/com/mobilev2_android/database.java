/*
 * Keeps the app's local SQLite data: the menu catalog (product groups, products, portions, order
 * tag groups and tags), a basket of order lines, ticket tag groups and their tags, entity types,
 * payment types and chat messages. The helper creates the schema on first open and migrates older
 * files in onUpgrade. Each method opens a database handle, runs one statement or query, and
 * usually closes the handle before returning. Reads return rows as HashMaps keyed by column name,
 * or by fixed keys for single-row lookups, so every value reaches callers as a String. Callers
 * fill the catalog with the *_add methods, read it back by group or product, and build order lines
 * that can be edited, merged and flushed.
 */
package alreno.com.mobilev2_android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One helper instance serves all tables; each method gets its own handle from getReadableDatabase
 * or getWritableDatabase instead of holding a field, so callers need no open or close step of
 * their own.
 */
public class database extends SQLiteOpenHelper {
    /**
     * File name of the database inside the app's private databases directory; changing it starts a
     * new, empty file created by onCreate.
     */
    private static final String DATABASE_NAME = "sqlite_database";
    /**
     * Raising this makes the helper call onUpgrade with the stored version. A schema change
     * therefore needs both the onCreate statement and a new oldVersion block in onUpgrade.
     */
    private static final int DATABASE_VERSION = 7;

    public database(Context context) {

        // A null cursor factory gives the library's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when no database file exists yet, and builds the full current schema directly, so
     * fresh installs skip onUpgrade. Every column except id is TEXT, so quantities, prices and ids
     * are stored as text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order matters: order_line and order_line_rowid read by position, 1 name, 2
        // quantity, 3 price, 4 productid, 5 portion, 6 ordertags, 7 ordertag_groups. ozeldurum and
        // status at 8 and 9 are only seen through orders().
        db.execSQL("CREATE TABLE order_line " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, quantity TEXT, price TEXT, productid TEXT, portion TEXT, ordertags TEXT, ordertag_groups TEXT, ozeldurum TEXT, status TEXT)");

        // The column is spelled foregorund; product_groups_add writes that exact name, and a
        // renamed column would make its inserts fail.
        db.execSQL("CREATE TABLE product_groups " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT, name TEXT, color TEXT, foregorund TEXT, image TEXT, header TEXT, menu_id TEXT, is_fast_menu TEXT)");

        // products_by_id reads these columns by position 0 to 8, so new columns must go after
        // caption.
        db.execSQL("CREATE TABLE products " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT, product_id TEXT, name TEXT, color TEXT, foregorund TEXT, image TEXT, header TEXT, caption TEXT, category_id TEXT, quantity TEXT)");

        // first_portion reads position 0 as id, 4 as name and 5 as price.
        db.execSQL("CREATE TABLE portions " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, portion_id TEXT, product_id TEXT, real_product_id TEXT, name TEXT, price TEXT)");

        // On files upgraded from below version 6, portion_name is added by ALTER and ends up as
        // the last column, so the readers of this table below go by column name, not position.
        db.execSQL("CREATE TABLE order_tag_groups " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, order_tag_group_id TEXT, product_id TEXT, portion_name TEXT, name TEXT, color TEXT, max TEXT, min TEXT, hidden TEXT)");

        db.execSQL("CREATE TABLE order_tags " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, order_tag_id TEXT, order_tag_group_id TEXT, name TEXT, color TEXT, price TEXT, max_quantity TEXT)");

        // In upgraded files type is the last column; ticket_tag_group_change_type_numeric sets it
        // and numericTicketTagGroups filters on it.
        db.execSQL("CREATE TABLE ticket_tag_groups " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, ticket_tag_group_id TEXT, free_tagging TEXT, force_value TEXT, ask_before_creating_ticket TEXT, roles TEXT, type TEXT, name TEXT)");

        db.execSQL("CREATE TABLE ticket_tags " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, ticket_tag_group_id TEXT, name TEXT)");

        // entity_types_select returns position 1, entity_type_name. In upgraded files state_filter
        // is appended last, but position 1 is entity_type_name in both layouts.
        db.execSQL("CREATE TABLE entity_types " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, entity_type_name TEXT, entity_name TEXT, state_filter TEXT, entity_type_id TEXT)");
        db.execSQL("CREATE TABLE chat_messages " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT )");
        db.execSQL("CREATE TABLE payment_types " +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, button_color TEXT,  button_header TEXT,  name TEXT,  user_role TEXT )");

    }

    /**
     * The blocks are keyed on oldVersion alone and run in order, so a file moving from version 2
     * to 7 passes through every block. Most statements sit in try blocks whose exception is
     * dropped, so a table or column that already exists does not stop the later steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            try {
                // Runs on every upgrade. When the column already exists, the duplicate-column
                // error is caught and ignored, and migration goes on.
                db.execSQL("ALTER TABLE ticket_tag_groups ADD COLUMN type TEXT");
            } catch (Exception e) {

            }
            // Creates entity_types without state_filter; the version-below-4 block that follows
            // runs for the same old versions and appends that column.
            if (oldVersion < 3)
                db.execSQL("CREATE TABLE entity_types " +
                        "( id INTEGER PRIMARY KEY AUTOINCREMENT, entity_type_name TEXT, entity_name TEXT, entity_type_id TEXT)");
            // Example with oldVersion 2: the line above has already created the table, so this
            // CREATE throws and is ignored, and the ALTER then adds state_filter. With oldVersion
            // 3 the CREATE is the first one to run.
            if (oldVersion < 4) {
                try {
                    db.execSQL("CREATE TABLE entity_types " +
                            "( id INTEGER PRIMARY KEY AUTOINCREMENT, entity_type_name TEXT, entity_name TEXT, entity_type_id TEXT)");
                } catch (Exception e) {

                }

                try {
                    db.execSQL("ALTER TABLE entity_types ADD COLUMN state_filter TEXT");
                } catch (Exception e) {

                }
            }

            // Repeats the entity_types steps. With oldVersion 4, both the CREATE and the ALTER
            // fail on objects that already exist and are ignored. It also adds user_colors, which
            // onCreate does not create, and chat_messages.
            if (oldVersion < 5) {
                try {
                    db.execSQL("CREATE TABLE user_colors " +
                            "( id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,  usercolor TEXT )");
                } catch (Exception e) {

                }
                try {
                    db.execSQL("CREATE TABLE entity_types " +
                            "( id INTEGER PRIMARY KEY AUTOINCREMENT, entity_type_name TEXT, entity_name TEXT, entity_type_id TEXT)");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE entity_types ADD COLUMN state_filter TEXT");
                } catch (Exception e) {

                }
                try {
                    db.execSQL("CREATE TABLE chat_messages " +
                            "( id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT )");
                } catch (Exception e) {

                }
            }

            // order_tag_groups_add and order_tag_groups filter on portion_name, so upgraded files
            // need this column before either is called.
            if (oldVersion < 6) {
                try {
                    db.execSQL("ALTER TABLE order_tag_groups ADD COLUMN portion_name TEXT");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Matches the payment_types definition in onCreate, so fresh and upgraded files share
            // the same layout.
            if (oldVersion < 7) {
                try {
                    db.execSQL("CREATE TABLE payment_types " +
                            "( id INTEGER PRIMARY KEY AUTOINCREMENT, button_color TEXT,  button_header TEXT,  name TEXT,  user_role TEXT )");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Looks a row up by primary key and copies columns 1 to 7 by position into fixed keys; id,
     * status and ozeldurum are not included. With no matching row the map is empty rather than
     * null.
     */
    public HashMap<String, String> order_line(int id) {
        //Verdiğimiz id değerine gör veritabanındaki order_line daki al
        String selectQuery = "SELECT * FROM order_line WHERE id=" + id;
        //verileri almak için okuma yetkimiz açık
        SQLiteDatabase db = this.getReadableDatabase();
        // id is an int, so the concatenated SQL can only hold a number.
        Cursor c = db.rawQuery(selectQuery, null);


        //id ye göre string değerleri alıyoruz
        c.moveToFirst();
        HashMap<String, String> order_line = new HashMap<String, String>();
        // On an empty cursor moveToFirst returns false; this count check keeps getString from
        // reading a missing row.
        if (c.getCount() > 0) {
            order_line.put("name", c.getString(1));
            order_line.put("quantity", c.getString(2));
            order_line.put("price", c.getString(3));
            order_line.put("productid", c.getString(4));
            order_line.put("portion", c.getString(5));
            order_line.put("ordertags", c.getString(6));
            order_line.put("ordertag_groups", c.getString(7));
        }

        c.close();
        db.close();
        return order_line;
    }

    /**
     * The parameter order (status before ozeldurum) differs from the column order, but values are
     * put by name, so only the caller's argument order matters. ordertag_groups is not set and
     * stays NULL until order_line_edit writes it. The insert returns the new id, or -1 when it
     * fails.
     */
    public long order_line_add(String name, String quantity, String price, String productid, String portion, String ordertags, String status, String ozeldurum) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("quantity", quantity);
        values.put("price", price);
        values.put("productid", productid);
        values.put("status", status);
        values.put("portion", portion);
        values.put("ordertags", ordertags);
        values.put("ozeldurum", ozeldurum);
        // insert row
        long rowId = db.insert("order_line", null, values);
        db.close();

        return rowId;
    }

    /**
     * Deleting an id that does not exist changes nothing and raises no error.
     */
    public void order_line_delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("order_line", " id = ?",
                new String[]{String.valueOf(id)});

        db.close();
    }

    /**
     * Turns an encoded tag string into two list-style strings. Expected input looks like
     * "[Sauce^Extras@Large^Size]": the outer characters are dropped, pieces are split on '@', and
     * each piece splits at its first '^' into a tag and a group. That example stores ordertags
     * "[Sauce, Large]" and ordertag_groups "[Extras, Size]", together with the new portion and
     * price.
     */
    public void order_line_edit(String portion, String ordertags, String fiyat, int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        String bilgi = ordertags.toString();
        // Drops the first and last characters, such as list brackets; the input needs at least two
        // characters or substring throws.
        bilgi = bilgi.substring(1, bilgi.length() - 1);
        String[] essbilgi = bilgi.split("@");

        ArrayList<String> resimtags = new ArrayList<>();
        ArrayList<String> resimgroups = new ArrayList<>();

        for (int i = 0; i < essbilgi.length; i++) {
            String suan = essbilgi[i].toString();
            // Empty pieces, for example from "[]" or a doubled '@', are skipped. Every non-empty
            // piece must contain '^', since indexOf returns -1 otherwise and substring(0, -1)
            // throws.
            if (!suan.isEmpty()) {
                int yer = suan.indexOf("^");
                String secilentag = suan.substring(0, yer);
                String secilenting = suan.substring(yer + 1, suan.length());

                if (secilentag.contains("|")) {

                }
                resimtags.add(secilentag);
                resimgroups.add(secilenting);
            }
        }
        values.put("portion", portion);
        // ArrayList.toString joins with ", " inside brackets, so the stored form uses a different
        // separator from the '@'/'^' input form.
        values.put("ordertags", resimtags.toString());
        values.put("ordertag_groups", resimgroups.toString());
        values.put("price", fiyat);

        db.update("order_line", values, "id = ?",
                new String[]{String.valueOf(id)});

        db.close();
    }

    /**
     * Empties the basket. AUTOINCREMENT keeps its counter in sqlite_sequence, which a DELETE
     * leaves in place, so new lines get ids above the old highest id.
     */
    public void order_line_flush() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("order_line", null, null);

        db.close();
    }

    /**
     * rowid here is a 1-based position in the scan order of an unordered SELECT, not the primary
     * key. Example: with ids 3, 7 and 9 left, rowid 2 returns the row with id 7. Zero, a negative
     * value or a value past the row count gives an empty map. Unlike order_line, the map includes
     * "id".
     */
    public HashMap<String, String> order_line_rowid(int rowid) {
        HashMap<String, String> order_line = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM order_line";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Integer sayi = 0;

        if (cursor.moveToFirst()) {
            do {
                sayi++;
                // sayi is an Integer, and comparing it with the int rowid unboxes it, so this is a
                // numeric comparison, not a reference comparison.
                if (sayi == rowid) {
                    order_line.put("id", cursor.getString(0));
                    order_line.put("name", cursor.getString(1));
                    order_line.put("quantity", cursor.getString(2));
                    order_line.put("price", cursor.getString(3));
                    order_line.put("productid", cursor.getString(4));
                    order_line.put("portion", cursor.getString(5));
                    order_line.put("ordertags", cursor.getString(6));
                    order_line.put("ordertag_groups", cursor.getString(7));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return order_line;
    }

    /**
     * The double is stored as its Java text, so 2 becomes "2.0". The sum(quantity) in the merge
     * below converts such text back to a number.
     */
    public void order_line_update_qty(int id, double qty) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("quantity", String.valueOf(qty));

        db.update("order_line", values, " id = ?",
                new String[]{String.valueOf(id)});

        db.close();
    }

    /**
     * Merges basket lines that share productid, ordertags and portion into one line holding the
     * summed quantity. Example: three matching lines with quantities 1, 2 and 1 give a sum of 4.0;
     * all three are set to 4.0, then two ids are deleted, leaving one line with 4.0. When the
     * outer scan later reaches a line of a group that is already merged, only one match remains,
     * so nothing changes.
     */
    public void ayni_olan_siparisleri_birlestir() {
        final SQLiteDatabase myDB = this.getReadableDatabase();
        final SQLiteDatabase myDB2 = this.getReadableDatabase();
        final SQLiteDatabase myDB3 = this.getReadableDatabase();
        final SQLiteDatabase mst = this.getWritableDatabase();
        Cursor cr = myDB.rawQuery("SELECT * FROM order_line", null);
        Double miktaryeni = 0.0;
        while (cr.moveToNext()) {

            String orderTagsText = cr.getString(cr.getColumnIndex("ordertags"));
            // String.valueOf turns a NULL column into the text "null", which no stored NULL
            // equals, so lines with a NULL productid, ordertags or portion find no group and are
            // left unchanged.
            final String lineProductId = String.valueOf(cr.getString(cr.getColumnIndex("productid")));
            final String lineOrderTags = String.valueOf(orderTagsText);
            final String porsiyon = String.valueOf(cr.getString(cr.getColumnIndex("portion")));

            // SUM converts the TEXT quantities to numbers and returns a single row even with no
            // match, so this reads one value per outer row.
            Cursor cr2 = myDB.rawQuery("select sum(quantity) from order_line where productid=? AND ordertags=? AND portion=?",
                    new String[]{lineProductId, lineOrderTags, porsiyon});
            if (cr2.moveToFirst()) {
                miktaryeni = cr2.getDouble(0);
            }
            cr2.close();

            Cursor cr3 = myDB2.rawQuery("SELECT * FROM order_line where productid=? AND ordertags=? AND portion=?",
                    new String[]{lineProductId, lineOrderTags, porsiyon});
            int bukadarvar = cr3.getCount();
            // A count of 1 means the line is unique, and it is left as it is.
            if (cr3.getCount() > 1) {
                String productid = cr.getString(cr.getColumnIndex("productid"));
                String ordtags = cr.getString(cr.getColumnIndex("ordertags"));
                String porsio = cr.getString(cr.getColumnIndex("portion"));

                // The Double is concatenated as a numeric literal, for example quantity=4.0.
                // Because of the column's TEXT affinity it is stored as "4.0".
                mst.execSQL("UPDATE order_line set quantity=" + miktaryeni + " where productid=? AND ordertags=? AND portion=?",
                        new Object[]{String.valueOf(productid), String.valueOf(ordtags), String.valueOf(porsio)});

                try {
                    // LIMIT count-1 returns all but one matching id, so exactly one line of the
                    // group survives. Without ORDER BY, which line survives depends on the order
                    // the rows come back in.
                    Cursor cr4 = myDB3.rawQuery("Select id from order_line where productid=? AND ordertags=? AND portion=? limit " + String.valueOf(bukadarvar - 1),
                            new String[]{String.valueOf(productid), String.valueOf(ordtags), String.valueOf(porsio)});
                    while (cr4.moveToNext()) {
                        mst.execSQL("Delete from order_line where id = " + cr4.getString(0));
                    }
                    cr4.close();

                } catch (Exception e) {

                }


            }
            cr3.close();


        }
        cr.close();
        myDB.close();
    }

    /**
     * Returns every basket line with all columns, including id, status and ozeldurum, keyed by
     * column name. With no lines the list is empty.
     */
    public ArrayList<HashMap<String, String>> orders() {
        String selectQuery = "SELECT * FROM order_line";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * Counts by loading every row and taking the cursor's count, not by SELECT count(*).
     */
    public int product_group_rowcount() {
        String countQuery = "SELECT  * FROM product_groups";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowcount = cursor.getCount();
        db.close();
        cursor.close();

        return rowcount;
    }

    public int product_rowcount() {
        String countQuery = "SELECT  * FROM products";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowcount = cursor.getCount();
        db.close();
        cursor.close();

        return rowcount;
    }

    /**
     * The id of the new row is returned, or -1 when the insert fails; no check for an existing
     * group_id is made, so a repeated call adds another row.
     */
    public long product_groups_add(String group_id, String name, String color, String foregorund, String image, String header, String menu_id, String is_fast_menu) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("name", name);
        values.put("color", color);
        values.put("foregorund", foregorund);
        values.put("image", image);
        values.put("header", header);
        values.put("menu_id", menu_id);
        values.put("is_fast_menu", is_fast_menu);

        // insert row
        long rowId = db.insert("product_groups", null, values);
        db.close();

        return rowId;
    }

    /**
     * Returns all product groups as maps keyed by column name, in the table's natural order.
     */
    public ArrayList<HashMap<String, String>> product_groups() {
        String selectQuery = "SELECT * FROM product_groups";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * group_id is TEXT and the literal is a number. SQLite gives the number the column's TEXT
     * affinity, so 5 matches the stored "5" but not "05".
     */
    public ArrayList<HashMap<String, String>> products(int group_id) {
        String selectQuery = "SELECT * FROM products where group_id=" + group_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return categoryList;
    }

    /**
     * Returns every product without a filter; the trailing space in the query does not change it.
     */
    public ArrayList<HashMap<String, String>> products_all_select() {
        String selectQuery = "SELECT * FROM products ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * SQLite LIKE already ignores case for ASCII letters, so the upper-cased second pattern only
     * adds matches where non-ASCII letters differ in case. '%' or '_' inside text act as
     * wildcards. An empty text becomes "%%" and matches every non-NULL name.
     */
    public ArrayList<HashMap<String, String>> products_all_select_like(String text) {
        String selectQuery = "SELECT * FROM products where (name like ?) or (name like ?) ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{"%" + text.toLowerCase() + "%", "%" + text.toUpperCase() + "%"});
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * Matches the catalog product_id, not the row id, and reads only the first matching row, by
     * position. The map key is "foreground" although the column is foregorund. With no match the
     * map is empty.
     */
    public HashMap<String, String> products_by_id(int id) {
        String selectQuery = "SELECT * FROM products WHERE product_id=" + id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        HashMap<String, String> product = new HashMap<String, String>();
        if (cursor.getCount() > 0) {
            product.put("id", cursor.getString(0));
            product.put("group_id", cursor.getString(1));
            product.put("product_id", cursor.getString(2));
            product.put("name", cursor.getString(3));
            product.put("color", cursor.getString(4));
            product.put("foreground", cursor.getString(5));
            product.put("image", cursor.getString(6));
            product.put("header", cursor.getString(7));
            product.put("caption", cursor.getString(8));
        }

        cursor.close();
        db.close();
        return product;
    }

    /**
     * As with the other inserts, the new row id is returned, or -1 when it fails; repeated calls
     * add duplicate rows.
     */
    public long products_add(String group_id, String product_id, String name, String color, String foregorund, String image, String header, String caption, String category_id, String quantity) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("product_id", product_id);
        values.put("name", name);
        values.put("color", color);
        values.put("foregorund", foregorund);
        values.put("image", image);
        values.put("header", header);
        values.put("caption", caption);
        values.put("category_id", category_id);
        values.put("quantity", quantity);

        // insert row
        long rowId = db.insert("products", null, values);
        db.close();

        return rowId;
    }

    /**
     * Filters on real_product_id, while portions() and first_portion filter on product_id, so the
     * two can count different sets of rows.
     */
    public int portion_rowcount(int real_product_id) {
        String countQuery = "SELECT  * FROM portions where real_product_id=" + real_product_id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowcount = cursor.getCount();
        db.close();
        cursor.close();

        return rowcount;
    }

    /**
     * Returns all portions whose product_id equals the given number, compared as text because of
     * the column's TEXT affinity.
     */
    public ArrayList<HashMap<String, String>> portions(int product_id) {
        String selectQuery = "SELECT * FROM portions where product_id=" + product_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * The returned id is -1 when the insert fails; nothing prevents a second row with the same
     * portion_id.
     */
    public long portions_add(String portion_id, String product_id, String real_product_id, String name, String price) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("portion_id", portion_id);
        values.put("product_id", product_id);
        values.put("real_product_id", real_product_id);
        values.put("name", name);
        values.put("price", price);

        // insert row
        long rowId = db.insert("portions", null, values);
        db.close();

        return rowId;
    }

    /**
     * Inserts only when no tag with the same id, group id and name exists. A duplicate returns 0,
     * which cannot be a real row id because AUTOINCREMENT ids start at 1, and a failed insert
     * returns -1. The count check opens and closes its own handle before this one is opened.
     */
    public long order_tags_add(String order_tag_id, String order_tag_group_id, String name, String color, String price, String max_quantity) {
        if (order_tags_getCount(order_tag_id, order_tag_group_id, name) == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues valuesx = new ContentValues();
            valuesx.put("order_tag_group_id", order_tag_group_id);
            valuesx.put("order_tag_id", order_tag_id);
            valuesx.put("name", name);
            valuesx.put("color", color);
            valuesx.put("price", price);
            valuesx.put("max_quantity", max_quantity);

            long rowId = db.insert("order_tags", null, valuesx);
            db.close();

            return rowId;
        } else
            return 0;
    }

    /**
     * Skips duplicates on product id, group id, portion name and name, and returns 0 for them. A
     * null argument is turned into the text "null" by the count query, which never equals a stored
     * NULL, so such rows are always inserted.
     */
    public long order_tag_groups_add(String order_tag_group_id, String product_id, String portion_name, String name, String color, String max, String min, String hidden) {
        if (order_tag_group_getCount(product_id, order_tag_group_id, portion_name, name) == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues valuesx = new ContentValues();
            valuesx.put("order_tag_group_id", order_tag_group_id);
            valuesx.put("product_id", product_id);
            valuesx.put("portion_name", portion_name);
            valuesx.put("name", name);
            valuesx.put("color", color);
            valuesx.put("max", max);
            valuesx.put("min", min);
            valuesx.put("hidden", hidden);

            long rowId = db.insert("order_tag_groups", null, valuesx);
            db.close();

            return rowId;
        } else return 0;
    }

    /**
     * count(*) always returns one row, so the not-found branch is a guard. The finally block also
     * runs on the return inside try, so both cursor and handle are closed on every path, including
     * when the query throws.
     */
    public int order_tags_getCount(String order_tag_id, String order_tag_group_id, String name) {
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = this.getReadableDatabase();
            String query = "select count(*) from order_tags where order_tag_id=? and order_tag_group_id=? and name=?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(order_tag_id), String.valueOf(order_tag_group_id), String.valueOf(name)});

            if (!cursor.moveToFirst())
                return 0;
            else
                return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Same pattern as order_tags_getCount, with portion_name added to the key; it is called by
     * order_tag_groups_add before each insert.
     */
    public int order_tag_group_getCount(String product_id, String order_tag_group_id, String portion_name, String name) {
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = this.getReadableDatabase();
            String query = "select count(*) from order_tag_groups where product_id=? and order_tag_group_id=? and portion_name=? and name=?";

            cursor = db.rawQuery(query, new String[]{String.valueOf(product_id), String.valueOf(order_tag_group_id), String.valueOf(portion_name), String.valueOf(name)});

            if (!cursor.moveToFirst())
                return 0;
            else
                return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns every tag in the group, without the dotted-name filter that order_tags applies.
     */
    public ArrayList<HashMap<String, String>> order_tags_eski(int order_tag_group_id) {
        String selectQuery = "SELECT * FROM order_tags where order_tag_group_id=" + order_tag_group_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * Leaves out any tag whose name equals the part before the first '.' of another tag in the
     * same group. SQLite substr with start 0 returns one fewer character than the length, so for
     * "Cola.Large" instr is 5 and substr gives "Cola". A group holding "Cola" and "Cola.Large"
     * therefore lists only "Cola.Large".
     */
    public ArrayList<HashMap<String, String>> order_tags(int order_tag_group_id) {
        String selectQuery = "SELECT * FROM order_tags where order_tag_group_id=" + order_tag_group_id + " and name not in (select substr(name,0,instr(name,'.')) from order_tags where order_tag_group_id=" + order_tag_group_id + " and name like '%.%')";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * product_id is concatenated as a number and compared with TEXT affinity, while portion_name
     * is bound as a parameter. A null portion_name is bound as the text "null".
     */
    public ArrayList<HashMap<String, String>> order_tag_groups(int product_id, String portion_name) {
        String selectQuery = "SELECT * FROM order_tag_groups where product_id=" + product_id + " and portion_name=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(portion_name)});
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * A group whose roles are "*" first deletes every group with the same name, then is inserted.
     * Other roles are inserted only when daha_onceden_yildizla_eklenmis_mi returns true. Example:
     * adding "Table" with "*" removes earlier "Table" rows for any role, and a later "Table" with
     * "admin" returns 0 without inserting. roles must not be null, since equals is called on it.
     */
    public long ticket_tag_group_add(String ticket_tag_group_id, String free_tagging, String force_value, String ask_before_creating_ticket, String name, String roles) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        boolean ekle = true;
        if (roles.equals("*")) {
            yetkisi_yildiz_olmayanlari_sil(name);
            ekle = true;
        } else {
            if (daha_onceden_yildizla_eklenmis_mi(name)) {
                ekle = true;
            } else {
                ekle = false;
            }
        }

        long rowId = 0;
        if (ekle) {
            values.put("ticket_tag_group_id", ticket_tag_group_id);
            values.put("free_tagging", free_tagging);
            values.put("force_value", force_value);
            values.put("ask_before_creating_ticket", ask_before_creating_ticket);
            values.put("name", name);
            values.put("roles", roles);

            // insert row
            rowId = db.insert("ticket_tag_groups", null, values);
            db.close();
        }

        return rowId;
    }

    /**
     * Marks every row with this group id as numeric, which is the value numericTicketTagGroups
     * selects on. No row is required to exist.
     */
    public void ticket_tag_group_change_type_numeric(String ticket_tag_group_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE ticket_tag_groups set type='numeric' where ticket_tag_group_id=?", new Object[]{String.valueOf(ticket_tag_group_id)});

    }

    /**
     * Deletes every group row with this name, whatever its roles. Tags in ticket_tags that point
     * to those groups are not removed.
     */
    public void yetkisi_yildiz_olmayanlari_sil(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from ticket_tag_groups where name =?", new Object[]{String.valueOf(name)});

    }

    /**
     * Returns false when a row with this name and roles "*" exists, and true when none does.
     * ticket_tag_group_add inserts a non-"*" group only on true.
     */
    public boolean daha_onceden_yildizla_eklenmis_mi(String name) {
        String selectQuery = "SELECT * FROM ticket_tag_groups WHERE name=? AND roles= '*'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        cursor.moveToFirst();
        long bulunan = 0;
        if (cursor.getCount() > 0) {
            bulunan = 1;
        }
        cursor.close();
        return bulunan > 0 ? false : true;
    }

    /**
     * Returns 1 when at least one row has this group id and 0 otherwise, not a count.
     */
    public long ticket_tag_group_select_by(String ticket_tag_group_id) {
        String selectQuery = "SELECT * FROM ticket_tag_groups WHERE ticket_tag_group_id=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ticket_tag_group_id)});

        cursor.moveToFirst();
        long bulunan = 0;
        if (cursor.getCount() > 0) {
            bulunan = 1;
        }

        cursor.close();
        db.close();
        return bulunan;
    }

    /**
     * Compares roles for exact equality, unlike tickettaggroups, which matches roles by substring.
     */
    public long ticket_tag_group_select_by_and_userrole(String ticket_tag_group_id, String userrole) {
        String selectQuery = "SELECT * FROM ticket_tag_groups WHERE ticket_tag_group_id=? AND roles=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ticket_tag_group_id), String.valueOf(userrole)});

        cursor.moveToFirst();
        long bulunan = 0;
        if (cursor.getCount() > 0) {
            bulunan = 1;
        }

        cursor.close();
        db.close();
        return bulunan;
    }

    /**
     * Adds a tag under a ticket tag group id; no check is made that the group exists or that the
     * tag is new.
     */
    public long ticket_tag_add(String ticket_tag_group_id, String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ticket_tag_group_id", ticket_tag_group_id);
        values.put("name", name);

        // insert row
        long rowId = db.insert("ticket_tags", null, values);
        db.close();

        return rowId;
    }

    /**
     * LIKE '%role%' matches any roles text containing the role, so "admin" also matches
     * "superadmin", in any ASCII case. Groups with roles "*" are always included.
     */
    public ArrayList<HashMap<String, String>> tickettaggroups(String userrole) {
        String selectQuery = "SELECT * FROM ticket_tag_groups where roles like ? OR roles='*'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + userrole + "%"});
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    // Ticket tag groups of type 'numeric' visible to the given role
    ArrayList<HashMap<String, String>> numericTicketTagGroups(String userrole) {
        // The parentheses make the numeric filter apply to both the role match and the "*" rows.
        String selectQuery = "SELECT * FROM ticket_tag_groups where (roles like ? OR roles='*') AND type='numeric' ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + userrole + "%"});
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * Returns all tags stored under the group id, compared as bound text.
     */
    public ArrayList<HashMap<String, String>> tickettags(String ticket_tag_group_id) {
        String selectQuery = "SELECT * FROM ticket_tags where ticket_tag_group_id=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ticket_tag_group_id)});
        ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    category.put(cursor.getColumnName(i), cursor.getString(i));
                }
                categoryList.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return categoryList;
    }

    /**
     * Reads only free_tagging from the first matching row, so the map holds at most that one key
     * and is empty when the id is unknown.
     */
    public HashMap<String, String> tickettaggroup_by_id(String ticket_tag_group_id) {
        String selectQuery = "SELECT free_tagging FROM ticket_tag_groups WHERE ticket_tag_group_id=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(ticket_tag_group_id)});

        cursor.moveToFirst();
        HashMap<String, String> product = new HashMap<String, String>();
        if (cursor.getCount() > 0) {
            product.put("free_tagging", cursor.getString(0));
        }

        cursor.close();
        db.close();
        return product;
    }

    /**
     * Returns only 0 or 1: it becomes 1 when any column of any group for this product equals
     * "freetag", ignoring case. Null columns are skipped.
     */
    public long order_tags_freetag_count(int product_id) {
        // product_id is compared with TEXT affinity; scanning every column also means a group name
        // or portion name equal to "freetag" sets the flag.
        String selectQuery = "SELECT * FROM  order_tag_groups where product_id=" + product_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int tag_saymaca = 0;
        if (cursor.moveToFirst()) {
            do {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String bulunan_hold = cursor.getString(i);
                    if (bulunan_hold != null && bulunan_hold.toLowerCase().equals("freetag")) {
                        if (tag_saymaca < 1) {
                            tag_saymaca += 1;
                        }
                    } else {

                    }
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return tag_saymaca;
    }

    /**
     * Adds the column count once per matching row, so the result is rows times columns. With nine
     * columns and two groups it returns 18, and it is zero exactly when the product has no groups.
     */
    public long order_tags_count(int product_id) {
        String selectQuery = "SELECT * FROM  order_tag_groups where product_id=" + product_id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int tag_saymaca = 0;
        if (cursor.moveToFirst()) {
            do {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    tag_saymaca += 1;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return tag_saymaca;
    }


    /**
     * Adds one payment type; user_role is stored as given and is not used as a filter by
     * getPaymentTypes.
     */
    long payment_type_add(String name, String button_color, String button_header, String user_role) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("button_color", button_color);
        values.put("button_header", button_header);
        values.put("name", name);
        values.put("user_role", user_role);

        // insert row
        long rowId = db.insert("payment_types", null, values);
        db.close();

        return rowId;
    }

    /**
     * Returns every payment type without filtering by role. The query and the result list are
     * written to the log at error level on each call.
     */
    ArrayList<HashMap<String, String>> getPaymentTypes() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM payment_types";
        Log.e("selectQuery", selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> paymentTypes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> paymentType = new HashMap<>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    paymentType.put(cursor.getColumnName(i), cursor.getString(i));
                }

                paymentTypes.add(paymentType);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        Log.e("payTypes", paymentTypes.toString());
        return paymentTypes;
    }

    /**
     * Returns the new row id, or -1 when the insert fails; the id gives messages their order in
     * getChatMessages.
     */
    long addChatMessage(String message) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("message", message);


        long rowId = db.insert("chat_messages", null, values);
        db.close();

        return rowId;
    }

    /**
     * Returns the newest 30 messages, newest first by id, as plain strings. The per-row map is
     * built but not returned; only the message column is collected.
     */
    ArrayList getChatMessages() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM chat_messages ORDER BY id DESC LIMIT 30";

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<String> paymentTypes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> paymentType = new HashMap<>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    paymentType.put(cursor.getColumnName(i), cursor.getString(i));
                    if (cursor.getColumnName(i).equals("message")) {
                        paymentTypes.add(cursor.getString(i));
                    }
                }


            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return paymentTypes;
    }

    /**
     * Clears the catalog, ticket and chat tables. order_line, entity_types, payment_types and
     * user_colors are kept, so the basket survives.
     */
    void clearAllTables() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("product_groups", null, null);
        db.delete("products", null, null);
        db.delete("portions", null, null);
        db.delete("order_tag_groups", null, null);
        db.delete("order_tags", null, null);
        db.delete("ticket_tag_groups", null, null);
        db.delete("ticket_tags", null, null);
        db.delete("chat_messages", null, null);

        db.close();

    }

    /**
     * The table name goes into the DELETE as given, so it must name an existing table.
     */
    void clearTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
        db.close();
    }

    /**
     * entity_type_name starts as an empty string and is filled later by
     * entity_type_update_for_type_name for the same entity_type_id, so call these two in that
     * order.
     */
    public long entity_type_add(String entity_name, String entity_type_id, String state_filter) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("entity_type_name", "");
        values.put("entity_name", entity_name);
        values.put("entity_type_id", entity_type_id);
        values.put("state_filter", state_filter);

        // insert row
        long rowId = db.insert("entity_types", null, values);
        db.close();

        return rowId;
    }

    /**
     * Updates every row sharing the entity_type_id; with no match nothing changes.
     */
    public void entity_type_update_for_type_name(String entity_type_id, String entity_type_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE entity_types set entity_type_name=? where entity_type_id=?", new Object[]{entity_type_name, String.valueOf(entity_type_id)});

    }

    /**
     * Returns entity_type_name, position 1, for the last row whose entity_name matches, or "" when
     * none does. The inner loop assigns the same value once per column, so only the row order
     * affects the result.
     */
    public String entity_types_select(String entity_type_name) {
        String cevap = "";

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM entity_types where entity_name=" + "'" + entity_type_name + "'";
        selectQuery = "SELECT * FROM entity_types where entity_name =  ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{entity_type_name});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    cevap = cursor.getString(1);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return cevap;
    }

    /**
     * Same as the String overload, but matches entity_type_id, with the int bound as its decimal
     * text.
     */
    public String entity_types_select(int id) {
        String cevap = "";

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM entity_types where entity_type_id =  ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> category = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    cevap = cursor.getString(1);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return cevap;
    }

    /**
     * Returns the first portion of a product by position, with keys id, name and price, or an
     * empty map when the product has no portions.
     */
    public HashMap<String, String> first_portion(int product_id) {
        String selectQuery = "SELECT * FROM portions WHERE product_id=" + product_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        HashMap<String, String> portion = new HashMap<String, String>();
        if (cursor.getCount() > 0) {
            portion.put("id", cursor.getString(0));
            portion.put("name", cursor.getString(4));
            portion.put("price", cursor.getString(5));
        }

        cursor.close();
        db.close();
        return portion;
    }
}
