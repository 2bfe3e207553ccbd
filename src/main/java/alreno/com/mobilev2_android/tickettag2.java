/*
 * Lets the user pick a value for ticket tag groups and returns to the ticket screen once every
 * forced group has one. onCreate reads the groups for the saved user role from database and adds
 * one button per group: every group when the "tickettagistegi" preference is not "0", and
 * otherwise only groups whose ask_before_creating_ticket is "false". Each button is labelled with
 * any value found in ticket.tags. Clicking a group button fills the tickettags grid with that
 * group's tag buttons, plus a text field for free-tagging groups, and picking or typing a value
 * writes it to default shared preferences under "tickettag_" plus the group name.
 * kapatClickFunction reads those preferences back, drops filled forced groups from
 * ticket.notEnteredNotAskBeforeTagList, and either opens ticket or lists what is missing, so it
 * relies on onCreate having filled the static ticket_tag_groups first.
 */
package alreno.com.mobilev2_android;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout must hold a view group with id tickettag_groups for the group buttons and a
 * GridLayout with id tickettags for the tag buttons, or the casts in onCreate fail.
 */
public class tickettag2 extends AppCompatActivity {

    //****** İÇ DEĞİŞKENLER
    //database sinifina baglan
    database db;
    //ihtiyac duyulan genel degiskenler
    Integer counter = 0; //degisken sayaci
    /**
     * The loading dialog made by loadingDialogMaker; onCreate dismisses it and sets this back to
     * null once the group buttons exist.
     */
    private AlertDialog alertDialog;
    /**
     * All but freeTagging are read from default shared preferences in onCreate; freeTagging is
     * overwritten on each group click with that group's "free_tagging" value from the database.
     */
    String ticketType, terminal, department, assetType,customerAssetType, menu,
            automation, serverIp, helperPort, screens, asset, freeTagging;
    /**
     * Copy of the "tickettagistegi" preference taken in onCreate, default "0". Tag picks write "0"
     * back to the preference, but this field keeps the old value until the activity is created
     * again.
     */
    String tagRequestState = "";
    /**
     * Role from the "userrole" preference; onCreate passes it to db.tickettaggroups to choose
     * which groups are loaded.
     */
    String userRole = "";
    /**
     * Set to 0 at each onCreate and raised by one on each tag button click in the all-groups
     * branch only; static, so it outlives this instance.
     */
    public static int tickettagAdimsayar = 0;
    String pendingValue = "";
    String pendingName = "";
    //seçilen tag group
    String selectedTagGroup = "";
    /**
     * Group rows loaded in onCreate, each map read by the keys name, ticket_tag_group_id,
     * ask_before_creating_ticket and force_value. Being static, kapatClickFunction sees whatever
     * the last onCreate loaded.
     */
    public static ArrayList<HashMap<String, String>> ticket_tag_groups;

    /**
     * Shows a modal dialog with only a spinning image. Any dialog already held is dismissed first,
     * so repeated calls leave one dialog on screen and alertDialog points at the newest one.
     */
    private void loadingDialogMaker() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(tickettag2.this);
        // Not cancelable, so the back key does not close it; with setCanceledOnTouchOutside(false)
        // below, only a dismiss call in code removes it.
        builder.setCancelable(false);


        View dialogView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        builder.setView(dialogView);

        ImageView image = (ImageView) dialogView.findViewById(R.id.loadingImage);

        final Button okBtn = (Button) dialogView.findViewById(R.id.dialogButtonOK);
        final Button cancelBtn = (Button) dialogView.findViewById(R.id.dialogButtonCancel);


        // The dialog_loading layout also has OK and Cancel buttons; hiding them leaves just the
        // image.
        image.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);
        okBtn.setVisibility(View.GONE);

        // Needs the image drawable to be a LayerDrawable whose first layer is a RotateDrawable;
        // any other drawable throws ClassCastException here.
        RotateDrawable rotateDrawable = (RotateDrawable) ((LayerDrawable) image.getDrawable()).getDrawable(0);
        // A RotateDrawable maps level 0 to its start angle and 10000 to its end angle, so
        // animating the level over 0..10000 runs one full sweep every 3600 ms, restarting from 0
        // forever.
        ObjectAnimator animator = ObjectAnimator.ofInt(rotateDrawable, "level", 0, 10000);
        animator.setDuration(3600);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();

        // show() both creates and displays the dialog; the touch-outside flag is then set on the
        // created dialog.
        alertDialog = builder.show();

        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Finish handler for the screen. It gives a 100 ms vibration, removes from
     * ticket.notEnteredNotAskBeforeTagList each forced group that now has a saved value, and if
     * the list ends empty marks tagging done and opens ticket with the incoming extras; otherwise
     * it stays here and toasts the groups still missing.
     */
    public void kapatClickFunction(View v) {

        // Vibrator.vibrate needs the VIBRATE permission in the manifest.
        Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100); // for 100 ms


        SharedPreferences defterler = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Only groups whose force_value is "true", in any case, can be removed from the pending
        // list; other groups are not checked.
        for (int i = 0; i < ticket_tag_groups.size(); i++) {
            HashMap<String, String> taggroup = ticket_tag_groups.get(i);
            if (taggroup.get("force_value").equalsIgnoreCase("true")) {
                // "0" is both the default for an unset key and a value that never counts as
                // filled, so a group stored as "0" stays pending. An empty string from a cleared
                // free-tag field is not "0" and does count.
                String tick = defterler.getString("tickettag_" + taggroup.get("name"), "0");
                Log.e("tag", "tag: " + tick);
                if (ticket.notEnteredNotAskBeforeTagList != null && ticket.notEnteredNotAskBeforeTagList.contains(taggroup.get("name")) && tick != null && !tick.equalsIgnoreCase("0")) {
                    ticket.notEnteredNotAskBeforeTagList.remove(taggroup.get("name"));
                }
            }
        }
        Log.e("notEnteredNotAskBeforeTagList", ticket.notEnteredNotAskBeforeTagList != null ? ticket.notEnteredNotAskBeforeTagList.toString() : "null");


        // An empty list means every forced group still pending has now been given a value.
        if (ticket.notEnteredNotAskBeforeTagList.size() == 0) {
            SharedPreferences.Editor editor = defterler.edit();
            // commit writes synchronously, so the flag is stored before the next activity starts.
            editor.putString("tickettag_secildi", "1");
            editor.commit();
            // The four extras this screen was started with are copied one by one into the new
            // Intent; getExtras() must not be null or these lines throw.
            String tagarraylist = getIntent().getExtras().getString("tagarraylist");

            Intent geri = new Intent(getApplicationContext(), ticket.class);
            Bundle basla = new Bundle();

            basla.putString("tagarraylist", tagarraylist);
            basla.putString("yeniadisyonmu", getIntent().getExtras().getString("yeniadisyonmu"));
            basla.putString("isCustomer", getIntent().getExtras().getString("isCustomer"));
            basla.putInt("eklenen_urunler", getIntent().getExtras().getInt("eklenen_urunler"));

            geri.putExtras(basla);

            // This activity is not finished here, so it stays on the back stack below ticket.
            startActivity(geri);
        } else {
            // Joins the names as "A", "A and B" or "A, B and C". Trace for [A, B, C]: i=0 adds
            // only A; i=1 is neither first nor last, so ", B"; i=2 is last and not first, so " and
            // C".
            String message = "";
            for (int i = 0; i < ticket.notEnteredNotAskBeforeTagList.size(); i++) {
                // First check: a comma goes only before items that are neither first nor last.
                if (i == 0 || i == ticket.notEnteredNotAskBeforeTagList.size() - 1) {

                } else {
                    message += ", ";
                }
                // Second check: " and " goes only before the last item, and only when it is not
                // also the first, so a single name gets no joiner.
                if (i == 0 || i != ticket.notEnteredNotAskBeforeTagList.size() - 1) {

                } else {
                    message += " and ";
                }
                message += ticket.notEnteredNotAskBeforeTagList.get(i);
            }
            // Long toast with a fixed heading followed by the joined names on a new line.
            Toast.makeText(tickettag2.this, "Zorunlu etiket tanımlaması yapılmalıdır !\n" + message, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Empty body, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Builds the group buttons: shows the loading dialog, reads the settings, resets "gerigel",
     * loads the groups for userRole, builds one button per group in one of two branches picked by
     * tagRequestState, then dismisses the dialog. All of it runs in this one call on the main
     * thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickettag);
        // Reset so each visit counts tag clicks from zero.
        tickettagAdimsayar = 0;
        //varsayilan tercihleri ekle (sayfa ayarlari)
        SharedPreferences defterler = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Shown before the database reads and dismissed at the end of onCreate.
        loadingDialogMaker();

        ticketType = defterler.getString("adisyon_tip", "");
        terminal = defterler.getString("terminal", "");
        department = defterler.getString("departman", "");
        assetType = defterler.getString("varlik_tip", "");
        customerAssetType = defterler.getString("musteri_varlik_tip", "");
        menu = defterler.getString("menu", "");
        automation = defterler.getString("otomasyon", "");
        serverIp = defterler.getString("sunucu_ip", "");
        // Defaults apply only when the key was never saved: helperPort falls back to
        // "9000/api/helper", screens and asset to "N/A", the rest to "".
        helperPort = defterler.getString("helper_portu_ayar", "9000/api/helper");
        screens = defterler.getString("ekranlar", "N/A");
        //kaydedilen ticket tag modulu bilgileri
        tagRequestState = defterler.getString("tickettagistegi", "0");
        userRole = defterler.getString("userrole", "");
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // Stored as "0" with a synchronous commit each time this screen is created.
        editor.putString("gerigel", "0");
        editor.commit();
        //kaydedilen degiskenler icin ticket islemlerinde degisken takibi icin;
        asset = defterler.getString("varlik", "N/A");

        //veritabani baglantisi icin database
        db = new database(getApplicationContext());

        //adisyon ekraninda kullanicinin yapacagi ekstra islemleri(tag vb.)
        //yapabilmesi icin bir arayuz hazirliyoruz.
        //1. etiket gruplari okunur ve listeye yazilir.
        //2. secilen tag grubuna ait tag degerleri listeye yazilir.

//------------------------Veritabanindan Tag Gruplari okunuyor ---------------------------


        final int tuslar[] = {0};

        // Each map describes one group for userRole; the same list is later walked by
        // kapatClickFunction.
        ticket_tag_groups = db.tickettaggroups(userRole);
        Log.e("ticket_tag_groups", ticket_tag_groups.toString());


//------------Tag grup verileri okunuyor ve tag gruplari olusturuluyor -------------------

        if (!tagRequestState.equalsIgnoreCase("0")) {

            // All-groups branch, taken when tagRequestState is anything but "0": every loaded
            // group gets a button, with no filter.
            for (int i = 0; i < ticket_tag_groups.size(); i++) {
                HashMap<String, String> taggroup = new HashMap<String, String>();

                taggroup = ticket_tag_groups.get(i);

                //tag gruplarina ait isimler
                final String name = taggroup.get("name");

                //tag gruplarina ait idler
                final String ticket_tag_group_id = taggroup.get("ticket_tag_group_id");
                String ask_before_creating_ticket = taggroup.get("ask_before_creating_ticket");

                // Group buttons are appended here in the order the database returned them.
                ViewGroup ll = (ViewGroup) findViewById(R.id.tickettag_groups);
                final Button text = new Button(this);
                // Logs the value already saved for this group, "0" when none.
                Log.e("text", "text: " + defaultSharedPreferences.getString("tickettag_" + name, "0"));
                text.setText(name );

                /**
                 * if servisden ozellik gelmissse
                 * */
                if (ticket.tags != null) {
                    // Entries in ticket.tags are read as objects with "tag" and "tagName" keys.
                    Log.e("ticket.tags", ticket.tags.toString());

                    // Each entry in ticket.tags is matched to this group by name, ignoring case. A
                    // match with a value other than "0" adds the value to the button label and
                    // saves it. Entries with another name are skipped.
                    for (int j = 0; j < ticket.tags.length(); j++) {
                        // getJSONObject and getString throw JSONException for a missing index or
                        // key; the catch covers one entry, so the loop moves on to the next.
                        try {
                            JSONObject tempObject = ticket.tags.getJSONObject(j);
                            Log.e("tempObject", tempObject.toString());
                            String tag = tempObject.getString("tag");
                            String tagName = tempObject.getString("tagName");


                            if (tagName != null && tagName.equalsIgnoreCase(name)) {
                                if (tag != null && !tag.equalsIgnoreCase("0")) {
                                    text.setText(name + " (" + tag + ")");
                                    // Each match commits on its own, so a later matching entry
                                    // with a value overrides both the label and the stored
                                    // preference.
                                    SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    Log.e("name", name + ": " + tag);
                                    editor2.putString("tickettag_" + name, tag);
                                    editor2.commit();
                                }
                            } else {
                                continue;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                //bu buton için islem yapabilmek icin idsi veriyoruz
                text.setId(Integer.parseInt(ticket_tag_group_id));
                  /* buttona params*/
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                // The group id set as this button's view id is read back as v.getId() by the click
                // handler, both to query the tags and to find this button again to relabel it.
                // Integer.parseInt throws NumberFormatException if the id is not a number.
                text.setLayoutParams(params);

                // Clicking a group rebuilds the tickettags grid for that group only.
                text.setOnClickListener(v -> {
                    final GridLayout lr = (GridLayout) findViewById(R.id.tickettags);
                    // Old tag buttons and fields are removed and the row counter set back to row
                    // 0.
                    lr.removeAllViews();
                    tuslar[0] = 0;

                    /* group idsini aliyoruz*/
                    final int id = v.getId();
                    // A field, not a local: the tag and text listeners use it as the preference
                    // key, and it names the last group clicked, which is the group whose buttons
                    // the grid now shows.
                    selectedTagGroup = name;
                    ArrayList<HashMap<String, String>> ticket_tags;

                    /*idsi yukarida alinan tag grubuna ait tag verileri okunuyor databaseden*/
                    ticket_tags = db.tickettags(Integer.toString(id));


                    // Local counter hiding the field. The row count is half the tag count plus 3:
                    // for 5 tags, 5 / 2 = 2 gives 5 rows, enough for a free-tag row 0, an unused
                    // row 1 and three rows holding the five buttons two per row.
                    int counter = ticket_tags.size() / 2;

                    lr.setColumnCount(2);
                    lr.setRowCount(counter + 2 + 1);


                    //etiket gruplarina ait ozellikler okunuyor
                    HashMap<String, String> freetaggroupozellikhashhmap = new HashMap<String, String>();


                    // Group properties by id; the map must hold free_tagging, or toString on the
                    // missing value throws.
                    freetaggroupozellikhashhmap = db.tickettaggroup_by_id(Integer.toString(id));


                    //veritabanindan gelen veri aktarilaiyor
                    freeTagging = freetaggroupozellikhashhmap.get("free_tagging").toString();
                    //gelen veri carsilastiriliyor (alt satir)
                    if (freeTagging.equalsIgnoreCase("true")) {

                        // Free-tag field, given the fixed view id 666.
                        final EditText et = new EditText(tickettag2.this);

                        //yeni edittext idsi
                        et.setId(666);


                        //print text icin textview
                        GridLayout.Spec spec12 = GridLayout.spec(tuslar[0], 1);
                        // The label goes at row tuslar[0], which is 0 after the reset, in column
                        // 0; the field goes in column 1 of the same row.
                        GridLayout.Spec spec22 = GridLayout.spec(0, 1);
                        // layout params to root container(grid layout)
                        int margin_px = 0;
                        // The system density: 1 dp becomes 1 px at density 1.0 and 3 px at 3.0.
                        float density = Resources.getSystem().getDisplayMetrics().density;

                        float margin_dps = 1;
                        // The cast truncates: 1 dp at density 2.75 gives 2 px.
                        margin_px = (int) (margin_dps * density);

                        GridLayout.LayoutParams par2 = new GridLayout.LayoutParams(spec12, spec22);

                        // Half the grid's current width minus the margin, e.g. 1080 / 2 - 3 = 537
                        // px at density 3. The grid has been laid out by the time a click arrives,
                        // so getWidth returns its real width.
                        par2.width = lr.getWidth() / 2 - margin_px;
                        par2.setMargins(margin_px, 0,
                                margin_px, 0);


                        TextView printText = new TextView(tickettag2.this);
                        printText.setText("New Freetag:");
                        printText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                        printText.setLayoutParams(par2);


                        lr.addView(printText, par2);


                        //edittextin yerini ayarlıyoruz
                        GridLayout.Spec spec1 = GridLayout.spec(tuslar[0], 1);
                        GridLayout.Spec spec2 = GridLayout.spec(1, 1);
                        // layout params to root container(grid layout)
                        GridLayout.LayoutParams par = new GridLayout.LayoutParams(spec1, spec2);

                        par.width = lr.getWidth() / 2 - margin_px;
                        par.setMargins(margin_px, 0,
                                margin_px, 0);

                        et.setLayoutParams(par);
                        lr.addView(et, par);

                        // Moves past the free-tag row; with the increment below, tag buttons start
                        // two rows under it.
                        tuslar[0]++;
                        // yeni tagimizi otomatik olarak butonlari editliyoruz
                        et.requestFocus();
                        // Only onTextChanged acts; the other two callbacks are required by
                        // TextWatcher and left empty.
                        et.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // id is the group id captured from the click, so this finds the
                                // group button.
                                Button btn = (Button) findViewById(id);
                                btn.setText(selectedTagGroup + " (" + s.toString() + ")");
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                Log.e("s.ttoString", "s.toString(): " + s.toString());
                                // Saved on every keystroke; clearing the field stores "".
                                // "tickettagistegi" is reset to "0" as well.
                                editor.putString("tickettag_" + selectedTagGroup, s.toString());
                                editor.putString("tickettagistegi", "0");
                                editor.commit();
                            }
                        });
                    }


                    // etiketlere ait butonlarin olusturulmasi
                    tuslar[0]++;
                    // Tag buttons start at row 1, or at row 2 when a free-tag field was added,
                    // with sütun as the column, 0 or 1.
                    int satir = tuslar[0];
                    int sütun = 0;
                    for (int m = 0; m < ticket_tags.size(); m++) {

                        // Two buttons per row: after column 1 the next button wraps to column 0 of
                        // the next row. For 3 tags from row 1: (1,0), (1,1), (2,0).
                        if (sütun == 2) {
                            sütun = 0;
                            satir++;
                        }
                        HashMap<String, String> ticket_tagshash = new HashMap<String, String>();
                        ticket_tagshash = ticket_tags.get(m);
                        final String name2 = ticket_tagshash.get("name");
                        //sıradaki tag degerini oluşturup grid layout a ekliyoruz
                        Button yeni_buton = new Button(tickettag2.this);
                        yeni_buton.setText(name2);

                        // Same 1 dp margin and half-width sizing as the free-tag field.
                        GridLayout.Spec spec1 = GridLayout.spec(satir, 1);
                        GridLayout.Spec spec2 = GridLayout.spec(sütun, 1);
                        // layout params to root container(grid layout)
                        int margin_px = 0;
                        float density = Resources.getSystem().getDisplayMetrics().density;

                        float margin_dps = 1;
                        margin_px = (int) (margin_dps * density);
                        GridLayout.LayoutParams par = new GridLayout.LayoutParams(spec1, spec2);

                        par.width = lr.getWidth() / 2 - margin_px;
                        par.setMargins(margin_px, 0,
                                margin_px, 0);
                        yeni_buton.setLayoutParams(par);
                        lr.addView(yeni_buton, par);

                        //button click oluyor
                        yeni_buton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chosen value is this button's own label.
                                String buttonText = ((Button) v).getText().toString();
                                Button btn = (Button) findViewById(id);
                                String text = btn.getText().toString();
                                // Strips an old " (value)" suffix from the group button before
                                // adding the new one: "Room (5)" has "(" at index 5, so
                                // substring(0, 4) gives "Room"; a label with no "(" gives -1 and
                                // is kept whole.
                                if (text.indexOf("(") > 1) {
                                    text = text.substring(0, text.indexOf("(") - 1);
                                }

                                // The group button now reads "group (value)".
                                btn.setText(text + " (" + buttonText + ")");

                                Log.e("tickettag secili", selectedTagGroup);
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                Log.e("deger", "deger: " + buttonText);
                                // Stored under the selected group's key, the same key
                                // kapatClickFunction reads.
                                editor.putString("tickettag_" + selectedTagGroup, buttonText);
                                editor.putString("tickettagistegi", "0");
                                editor.commit();
                                // Only this branch counts tag clicks.
                                tickettagAdimsayar++;
                            }
                        });

                        sütun++;
                    }


                });
                ll.addView(text);
            }
        } else {
            // Filtered branch, taken when tagRequestState is "0": only groups whose
            // ask_before_creating_ticket is "false", in any case, get a button. The key must be
            // present, or equalsIgnoreCase on null throws.
            for (int i = 0; i < ticket_tag_groups.size(); i++) {
                HashMap<String, String> taggroup = new HashMap<String, String>();

                taggroup = ticket_tag_groups.get(i);

                //tag gruplarina ait isimler
                final String name = taggroup.get("name");

                //tag gruplarina ait idler
                final String ticket_tag_group_id = taggroup.get("ticket_tag_group_id");
                String ask_before_creating_ticket = taggroup.get("ask_before_creating_ticket");

                if (ask_before_creating_ticket.equalsIgnoreCase("false")) {
                    ViewGroup ll = (ViewGroup) findViewById(R.id.tickettag_groups);
                    // Looked up once per group and captured by the click listener below.
                    final GridLayout layout = (GridLayout) findViewById(R.id.tickettags);
                    final Button text = new Button(this);
                    Log.e("text", "text: " + defaultSharedPreferences.getString("tickettag_" + name, "0"));
                    text.setText(name );

                    /**
                     * if servisden ozellik gelmissse
                     * */
                    if (ticket.tags != null) {
                        Log.e("ticket.tags", ticket.tags.toString());

                        // Same JSON matching and saving as the all-groups branch.
                        for (int j = 0; j < ticket.tags.length(); j++) {
                            try {
                                JSONObject tempObject = ticket.tags.getJSONObject(j);
                                Log.e("tempObject", tempObject.toString());
                                String tag = tempObject.getString("tag");
                                String tagName = tempObject.getString("tagName");


                                // Same matching as the all-groups branch: a matching entry sets the
                                // label, and entries with another name are skipped.
                                if (tagName != null && tagName.equalsIgnoreCase(name)) {
                                    if (tag != null && !tag.equalsIgnoreCase("0")) {
                                        text.setText(name + " (" + tag + ")");
                                        SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("name", name + ": " + tag);
                                        editor2.putString("tickettag_" + name, tag);
                                        editor2.commit();
                                    }
                                } else {
                                    continue;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //bu buton için islem yapabilmek icin idsi veriyoruz
                    text.setId(Integer.parseInt(ticket_tag_group_id));
                  /* buttona params*/
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                    // As above, the group id doubles as this button's view id.
                    text.setLayoutParams(params);
                    // Same grid rebuild as the all-groups branch, with two differences: the
                    // free-tag field is not given focus, and tag clicks do not raise
                    // tickettagAdimsayar.
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Clears the grid and resets the row counter before laying out this
                            // group.
                            layout.removeAllViews();
                            tuslar[0] = 0;

                            /* group idsini aliyoruz*/
                            final int id = v.getId();
                            selectedTagGroup = name;

                            ArrayList<HashMap<String, String>> ticket_tags;

                            /*idsi yukarida alinan tag grubuna ait tag verileri okunuyor databaseden*/
                            ticket_tags = db.tickettags(Integer.toString(id));


                            // Rows are half the tag count plus 3, as traced in the all-groups
                            // branch.
                            int counter = ticket_tags.size() / 2;

                            layout.setColumnCount(2);
                            layout.setRowCount(counter + 2 + 1);


                            //etiket gruplarina ait ozellikler okunuyor
                            HashMap<String, String> freetaggroupozellikhashhmap = new HashMap<String, String>();


                            freetaggroupozellikhashhmap = db.tickettaggroup_by_id(Integer.toString(id));


                            //veritabanindan gelen veri aktarilaiyor
                            freeTagging = freetaggroupozellikhashhmap.get("free_tagging").toString();
                            //gelen veri carsilastiriliyor (alt satir)
                            if (freeTagging.equalsIgnoreCase("true")) {

                                // Free-tag field with view id 666, placed on row tuslar[0] beside
                                // the "New Freetag:" label.
                                final EditText et = new EditText(tickettag2.this);

                                //yeni edittext idsi
                                et.setId(666);

                                //print text icin textview
                                GridLayout.Spec spec12 = GridLayout.spec(tuslar[0], 1);
                                GridLayout.Spec spec22 = GridLayout.spec(0, 1);
                                // layout params to root container(grid layout)
                                int margin_px = 0;
                                float density = Resources.getSystem().getDisplayMetrics().density;

                                float margin_dps = 1;
                                margin_px = (int) (margin_dps * density);

                                GridLayout.LayoutParams par2 = new GridLayout.LayoutParams(spec12, spec22);

                                par2.width = layout.getWidth() / 2 - margin_px;
                                par2.setMargins(margin_px, 0, margin_px, 0);

                                TextView printText = new TextView(tickettag2.this);
                                printText.setText("New Freetag:");
                                printText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                                printText.setLayoutParams(par2);

                                layout.addView(printText, par2);

                                //edittextin yerini ayarlıyoruz
                                GridLayout.Spec spec1 = GridLayout.spec(tuslar[0], 1);
                                GridLayout.Spec spec2 = GridLayout.spec(1, 1);
                                // layout params to root container(grid layout)
                                GridLayout.LayoutParams par = new GridLayout.LayoutParams(spec1, spec2);

                                // Half the grid width minus the 1 dp margin in pixels.
                                par.width = layout.getWidth() / 2 - margin_px;
                                par.setMargins(margin_px, 0, margin_px, 0);

                                et.setLayoutParams(par);
                                layout.addView(et, par);

                                // Moves past the free-tag row.
                                tuslar[0]++;
                                // yeni tagimizi otomatik olarak butonlari editliyoruz
                                et.addTextChangedListener(new TextWatcher() {
                                    public void afterTextChanged(Editable s) {
                                    }

                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    // Relabels the group button and saves the typed text under the
                                    // selected group on every change.
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        Button btn = (Button) findViewById(id);
                                        btn.setText(selectedTagGroup + " (" + s.toString() + ")");
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("text", "text: " + s.toString());
                                        editor.putString("tickettag_" + selectedTagGroup, s.toString());
                                        editor.putString("tickettagistegi", "0");
                                        editor.commit();
                                    }
                                });
                            }


                            // etiketlere ait butonlarin olusturulmasi
                            tuslar[0]++;
                            // First tag row: 1 without a free-tag field, 2 with one.
                            int satir = tuslar[0];
                            int sütun = 0;
                            for (int m = 0; m < ticket_tags.size(); m++) {

                                // Wraps to the next row after two columns.
                                if (sütun == 2) {
                                    sütun = 0;
                                    satir++;
                                }
                                HashMap<String, String> ticket_tagshash = new HashMap<String, String>();
                                ticket_tagshash = ticket_tags.get(m);
                                final String name2 = ticket_tagshash.get("name");
                                //sıradaki tag degerini oluşturup grid layout a ekliyoruz
                                ViewGroup lv = (ViewGroup) findViewById(R.id.tickettags);
                                Button yeni_buton = new Button(tickettag2.this);
                                yeni_buton.setText(name2);

                                GridLayout.Spec spec1 = GridLayout.spec(satir, 1);
                                GridLayout.Spec spec2 = GridLayout.spec(sütun, 1);
                                // layout params to root container(grid layout)
                                int margin_px = 0;
                                float density = Resources.getSystem().getDisplayMetrics().density;

                                float margin_dps = 1;
                                margin_px = (int) (margin_dps * density);
                                GridLayout.LayoutParams par = new GridLayout.LayoutParams(spec1, spec2);

                                par.width = layout.getWidth() / 2 - margin_px;
                                par.setMargins(margin_px, 0, margin_px, 0);
                                yeni_buton.setLayoutParams(par);
                                lv.addView(yeni_buton, par);

                                //button click oluyor
                                yeni_buton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same suffix stripping and relabelling as the all-groups
                                        // tag buttons.
                                        String buttonText = ((Button) v).getText().toString();
                                        Button btn = (Button) findViewById(id);
                                        String text = btn.getText().toString();
                                        if (text.indexOf("(") > 1) {
                                            text = text.substring(0, text.indexOf("(") - 1);
                                        }

                                        btn.setText(text + " (" + buttonText + ")");

                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("deger", "deger: " + buttonText);
                                        // Saved under the selected group, with "tickettagistegi"
                                        // reset to "0".
                                        editor.putString("tickettag_" + selectedTagGroup, buttonText);
                                        editor.putString("tickettagistegi", "0");
                                        editor.commit();

                                    }
                                });

                                sütun++;
                            }


                        }

                    });
                    // Only groups that pass the filter reach this line.
                    ll.addView(text);
                }
            }
        }


        // Closes the loading dialog shown at the start of onCreate and drops the reference.
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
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
