/*
 * Shows the ticket tag groups for the current user role as buttons, and for the tapped group a
 * two-column grid of its tags plus, for free-tagging groups, a text field. Each choice is written
 * to the default SharedPreferences under "tickettag_" plus the group name, and the group button's
 * text gets the value in parentheses. Values already held in ticket.tags are written to the
 * buttons and preferences when the screen is built. kapatClickFunction then reads those preference
 * keys to clear forced groups from ticket.notEnteredTagList. It returns to the ticket screen when
 * that list is empty, or else wipes the stored tags and opens the entities screen.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class tickettag extends AppCompatActivity {
    String pendingTag="";
    String tagNote="";
    String selectedTagGroup="";
    String helperPort;
    String ticketType;
    String terminal;
    String department;
    String assetType;
    String customerAssetType;
    String menu;
    String automation;
    String serverIp;
    String screens;
    /**
     * Read from the "tickettagistegi" preference in onCreate; "0" means only groups flagged
     * ask_before_creating_ticket are shown, any other value shows every group.
     */
    String tagRequested="";
    Integer tagCounter=0;
    /**
     * Local database helper that supplies the tag groups, the tags of one group and a group's row
     * by id.
     */
    database ticketDatabase;

    String asset;
    String freeTagging;
    /**
     * Static so that the group list loaded in onCreate is still available to kapatClickFunction,
     * which walks it to check forced groups and to clear their preference keys.
     */
    public static ArrayList<HashMap<String,String>> ticket_tag_groups;
    private AlertDialog alertDialog;
    /**
     * Reset to 0 on each onCreate and incremented only by tag taps in the branch that shows every
     * group.
     */
    public static int tickettagAdimsayar;
    /**
     * Role passed to the database when loading tag groups, so the groups shown depend on it.
     */
    String userRole="";
    /**
     * Shows a modal, non-cancelable dialog with only a spinning image; its OK and Cancel buttons
     * are hidden, so it closes only when code dismisses it.
     */
    private void loadingDialogMaker(){

        // Closes any dialog that is still open, so a second call never leaves an orphaned dialog
        // behind the new one.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;

        final AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);

        dialog2.setCancelable(false);
        final View dialogView2 = getLayoutInflater().inflate(R.layout.dialog_loading, null);

        dialog2.setView(dialogView2);

        ImageView picture = (ImageView) dialogView2.findViewById(R.id.loadingImage);
        Button btnPositive = (Button) dialogView2.findViewById(R.id.dialogButtonOK);
        Button btnNegative = (Button) dialogView2.findViewById(R.id.dialogButtonCancel);


        picture.setVisibility(View.VISIBLE);
        btnNegative.setVisibility(View.GONE);
        btnPositive.setVisibility(View.GONE);
        // Expects the loadingImage drawable to be a LayerDrawable whose first layer is a
        // RotateDrawable; any other drawable makes these casts throw ClassCastException.
        RotateDrawable d = (RotateDrawable) ((LayerDrawable) picture.getDrawable()).getDrawable(0);
        // Animating "level" from 0 to 10000 sweeps the RotateDrawable through its full configured
        // angle range, restarting every 3.6 seconds until the dialog is dismissed.
        ObjectAnimator a = ObjectAnimator.ofInt(d, "level",0,10000);
        a.setDuration(3600);
        a.setRepeatCount(ObjectAnimator.INFINITE);
        a.setRepeatMode(ObjectAnimator.RESTART);
        a.start();
        alertDialog=dialog2.show();
        // The animator repeats forever, so it is cancelled here when the dialog closes rather than
        // left running.
        alertDialog.setOnDismissListener(dialog -> a.cancel());
        alertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Finishes tagging. A forced group counts as entered once its preference value is something
     * other than "0", and it is then removed from ticket.notEnteredTagList. Only an empty list
     * leads back to the ticket screen.
     */
    public void kapatClickFunction(View v){
        // Gives 100 ms of haptic feedback on the tapped view.
        Vibrator vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        for(int i=0; i<ticket_tag_groups.size();i++){
             HashMap<String,String> temp = ticket_tag_groups.get(i);
              //only remove if its forced
              if(temp.get("force_value").equalsIgnoreCase("true")){
                 // Missing keys default to "0", the same value the free-tag field stores when
                 // emptied, so both count as "not entered".
                 String tag= prefs.getString("tickettag_"+temp.get("name"),"0");
                  Log.e("tag","tag: "+tag);
                    if(ticket.notEnteredTagList != null && ticket.notEnteredTagList.contains(temp.get("name"))){
                        // Example: group "Table" stored as "5" is removed from the list, while a
                        // stored "0" keeps it there.
                        if(tag != null && !tag.equalsIgnoreCase("0")) {
                            ticket.notEnteredTagList.remove(temp.get("name"));
                        }
                    }
              }
              
        }
         Log.e("notEnteredTagList",ticket.notEnteredTagList != null ? ticket.notEnteredTagList.toString() : "null");


        // Every remaining entry blocks the return to the ticket screen.
        if(ticket.notEnteredTagList.size() == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                // Flags in preferences that tags were chosen, alongside the extra passed in the
                // intent below.
                editor.putString("tickettag_secildi", "1");
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), ticket.class);
                final Bundle extras2 = new Bundle();
                // Passes the caller's extras on to the ticket screen, so this activity must have
                // been started with a non-null extras Bundle.
                extras2.putString("yeniadisyonmu", getIntent().getExtras().getString("yeniadisyonmu"));
                extras2.putInt("eklenen_urunler",getIntent().getExtras().getInt("eklenen_urunler"));
                extras2.putString("isCustomer",getIntent().getExtras().getString("isCustomer"));
                extras2.putInt("tickettag_secildi_",1);
                intent.putExtras(extras2);

                startActivity(intent);

            }else{

                // Some required group has no value, so every stored group value and the request
                // flag are cleared before going to the entities screen; nothing half-entered
                // carries over.
                final Intent intent = new Intent(tickettag.this, entities.class);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();
                for (int i = 0; i < ticket_tag_groups.size(); i++) {
                    editor.remove("tickettag_" + ticket_tag_groups.get(i).get("name"));
                    // The same key is removed on each pass, which has the same effect as removing
                    // it once.
                    editor.remove("tickettagistegi");

                }
                editor.commit();
                startActivity(intent);
                // Only this branch finishes the activity; the ticket branch leaves it on the back
                // stack.
                finish();


            }
        }



    /**
     * The empty body means the back key does nothing, so this screen is left only through the
     * activity starts in kapatClickFunction.
     */
    @Override
    public void onBackPressed() {

    }
    /**
     * Builds the group buttons inside the loading dialog's show and dismiss, which run at the
     * start and end of this method. The "tickettagistegi" preference decides whether every group
     * or only ask-before-creating-ticket groups get a button.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickettag);

        // Static counter, so it is reset to 0 here on each creation rather than with the instance.
        tickettagAdimsayar = 0;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadingDialogMaker();
        ticketType = prefs.getString("adisyon_tip","");
        terminal = prefs.getString("terminal","");
        department = prefs.getString("departman","");
        assetType = prefs.getString("varlik_tip","");
        customerAssetType = prefs.getString("musteri_varlik_tip","");
        menu = prefs.getString("menu","");
        automation = prefs.getString("otomasyon","");
        serverIp = prefs.getString("sunucu_ip","");
        // The value used when the preference is unset is this host-relative port and path.
        helperPort = prefs.getString("helper_portu_ayar","9000/api/helper");
        screens = prefs.getString("ekranlar","N/A");
        // Defaults to "0", which selects the ask-before-creating-ticket branch below.
        tagRequested = prefs.getString("tickettagistegi","0");
        userRole = prefs.getString("userrole","");
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ed = sp.edit();
        // Stores "0" under "gerigel" each time this screen is created.
        ed.putString("gerigel","0");
        ed.commit();

        asset = prefs.getString("varlik","N/A");
        ticketDatabase = new database(getApplicationContext());
        // One-element array, because the click listeners below are inner classes that cannot
        // assign a captured local; they reset and advance it while laying out the grid.
        final int[] rowIndex = {0};
        // Stored in the static field, replacing any list from an earlier instance.
        ticket_tag_groups = ticketDatabase.tickettaggroups(userRole);

        Log.e("ticket_tag_groups",ticket_tag_groups.toString());


        // A pending tag request shows every group, with no ask_before_creating_ticket filter.
        if(!tagRequested.equalsIgnoreCase("0")){

            for(int i=0; i<ticket_tag_groups.size();i++){
                final HashMap<String, String> ticketTempMap = new HashMap<>();
                HashMap<String,String> temp = ticket_tag_groups.get(i);
                final String groupName = temp.get("name"); //Spesifik tag grubunun ismi
                final String groupId = temp.get("ticket_tag_group_id"); //id
                String askbc = temp.get("ask_before_creating_ticket"); //tag grubunun ask before creating ticket ozelligi
                                //Tag gruplarinin buttonlarinin olusturulup lineara eklenmesi
                ViewGroup layout = (ViewGroup) findViewById(R.id.tickettag_groups);
                    // One button per group, added to the tickettag_groups layout at the end of
                    // this iteration.
                    final Button btn = new Button(this);
                    Log.e("text","text: "+sp.getString("tickettag_"+groupName,"0"));

                    btn.setText(groupName);
                    // Prefills from the ticket's existing tags: each JSON entry whose tagName
                    // matches this group, ignoring case, and whose tag is not "0" sets the button
                    // text and the stored preference.
                    if (ticket.tags != null) {
                        //taglerin buttonlara atanma operasyonu
                        Log.e("ticket.tags",ticket.tags.toString());
                        for (int a = 0;a < ticket.tags.length(); a++){
                            try {
                                // An entry missing "tag" or "tagName" throws JSONException, which
                                // is logged and skipped without stopping the loop.
                                JSONObject tempObject = ticket.tags.getJSONObject(a);
                                Log.e("tempObject",tempObject.toString());
                                String deger = tempObject.getString("tag");
                                String tagName = tempObject.getString("tagName");

                                // Non-matching entries are skipped, so only a matching entry with a
                                // value other than "0" changes the text.
                                if(tagName == null || !tagName.equalsIgnoreCase(groupName))  {
                                     continue;
                                }else {
                                    if(deger != null && !deger.equalsIgnoreCase("0")){
                                        btn.setText(groupName + " (" + deger + ")");
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("name",groupName + ": " + deger);
                                        // Writing the existing value here means kapatClickFunction
                                        // sees already-tagged groups as entered.
                                        editor.putString("tickettag_"+groupName,""+deger);
                                        editor.commit();
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The group id becomes the view id, so the click handler can look up the
                    // group's tags by id and find the button again; the id text must be numeric or
                    // parseInt throws.
                    btn.setId(Integer.parseInt(groupId));
                    // Width and height both match the parent with weight 1, so the group buttons
                    // share the container's space equally.
                    btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    // Rebuilds the tag grid for this group on every tap, dropping whatever grid
                    // the last tapped group had.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final GridLayout grid = (GridLayout) findViewById(R.id.tickettags);
                            grid.removeAllViews();
                            // Layout restarts at grid row 0 for each tap.
                            rowIndex[0] = 0;
                            // The id of the tapped button is the group id set above.
                            int i = v.getId();
                            // Shared field read by the tag and text listeners below to build the
                            // preference key, so it always refers to the most recently tapped
                            // group.
                            selectedTagGroup = groupName;
                            ArrayList<HashMap<String, String>> list = ticketDatabase.tickettags(Integer.toString(i)); //Tag gurubuna ait taglerin cekilmesi



                            int listSize = list.size();
                            int rowno = listSize / 2;

                            grid.setColumnCount(2);


                            // Row count is half the tag count plus 3. Example: 5 tags gives 5 / 2
                            // = 2 rows, plus 3 for 5 rows.
                            grid.setRowCount(rowno + 3);
                            final HashMap<String, String> ticketTempMap2_ = new HashMap<>();

                            HashMap<String, String> ticketTempMap2 = ticketDatabase.tickettaggroup_by_id(Integer.toString(i));

                            // The group row must contain "free_tagging", otherwise toString on the
                            // missing value throws NullPointerException.
                            freeTagging = ticketTempMap2.get("free_tagging").toString();


                            // Free-tagging groups get a label in column 0 and a text field in
                            // column 1 on the first row of the grid.
                            if(freeTagging.equalsIgnoreCase("true")){
                                final EditText etext = new EditText(tickettag.this);

                                // Fixed view id 666, assigned to the text field each time a
                                // free-tagging group is opened.
                                etext.setId(666);
                                // One density-independent pixel converted to physical pixels, e.g.
                                // density 2.0 gives 2 px.
                                int smargin = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
                                GridLayout.Spec rowww = GridLayout.spec(rowIndex[0], 1);
                                GridLayout.Spec colmn = GridLayout.spec(0, 1);
                                GridLayout.LayoutParams slayout = new GridLayout.LayoutParams(rowww, colmn);

                                // Half the grid's current width minus the margin. Example: 1080 px
                                // wide at density 2 gives 540 - 2 = 538 px; before the grid is
                                // laid out its width is 0, which makes this negative.
                                slayout.width = (grid.getWidth() / 2) - smargin;
                                slayout.setMargins(smargin, 0, smargin, 0); //substitute parameters for left, top, right, bottom
                                TextView tagala = new TextView(tickettag.this);
                                tagala.setText("New Freetag:");
                                tagala.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                                tagala.setLayoutParams(slayout);
                                grid.addView(tagala, slayout);


                                GridLayout.Spec rowww2 = GridLayout.spec(rowIndex[0], 1);
                                GridLayout.Spec colmn2 = GridLayout.spec(1, 1);
                                GridLayout.LayoutParams slayout2 = new GridLayout.LayoutParams(rowww2, colmn2);

                                slayout2.width = (grid.getWidth() / 2) - smargin;
                                slayout2.setMargins(smargin, 0, smargin, 0); //substitute parameters for left, top, right, bottom
                                etext.setLayoutParams(slayout2);
                                grid.addView(etext, slayout2);
                                rowIndex[0]++;
                                // Focus goes to the new field at once in this branch.
                                etext.requestFocus();
                                etext.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // i is the group id, so this finds the group button and
                                        // mirrors the typed text onto it.
                                        Button btn = (Button) findViewById(i);
                                        btn.setText(selectedTagGroup + " (" + s.toString() + ")");
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("s.ttoString","s.toString(): "+s.toString());
                                        // Each keystroke stores the current text; clearing the
                                        // field stores "0", which kapatClickFunction treats as not
                                        // entered.
                                        editor.putString("tickettag_"+selectedTagGroup,""+(s.length() > 0 ? s.toString() : "0"));
                                        // Any typed or chosen value clears the pending tag request
                                        // flag.
                                        editor.putString("tickettagistegi","0");
                                        editor.commit();
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                                  int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });

                            }
                            rowIndex[0]++;
                            // Tags start one row below the free-tag row, or at row 1 when there is
                            // none. Example with free tagging: rowIndex goes 0 to 1 after the
                            // field and then to 2, so tags start at row 2.
                            rowno = rowIndex[0];

                            int row = 0;
                            int column = 0;
                            // Tags are placed two per row from rowno. Example: 5 tags starting at
                            // row 2 go to (2,0), (2,1), (3,0), (3,1), (4,0).
                            while(row < list.size()) {
                                // After the second column the row advances and the column goes
                                // back to 0.
                                if (column==2){
                                    rowno++;
                                    column = 0;
                                }
                                HashMap<String, String> ticketTempMap2_1 = new HashMap<>();
                                final String tagname = list.get(row).get("name");



                                final Button btn = new Button(tickettag.this);
                                btn.setText(tagname);
                                //Tag butonunun create edilip, lineara eklenmesi
                                GridLayout.Spec rowww = GridLayout.spec(rowno, 1);
                                GridLayout.Spec colmn = GridLayout.spec(column, 1);
                                int smargin = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
                                GridLayout.LayoutParams layout = new GridLayout.LayoutParams(rowww, colmn);

                                // Same half-width sizing as the free-tag cells, so two tags fit
                                // per row.
                                layout.width = (grid.getWidth() / 2) - smargin;
                                layout.setMargins(smargin, 0, smargin, 0); //substitute parameters for left, top, right, bottom
                                btn.setLayoutParams(layout);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String text = ((Button) v).getText().toString();
                                        Button btn = (Button) findViewById(i);
                                        String text2 = btn.getText().toString();

                                        // Replaces any earlier value in the group button's text.
                                        // Example: "Table (5)" has "(" at index 6, substring(0, 5)
                                        // gives "Table", and tapping "A2" yields "Table (A2)".
                                        // With no "(" indexOf is -1, so the value is simply
                                        // appended.
                                        if(text2.indexOf("(") > 1) {
                                            btn.setText(text2.substring(0, text2.indexOf("(") - 1) + " (" + text + ")");
                                        }
                                        else {
                                            btn.setText(text2 + " (" + text + ")");
                                        }
                                        Log.e("tickettag secili", selectedTagGroup);


                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("deger","deger: "+ text);
                                        // Stores the tapped tag's button text as the group's
                                        // value, under the most recently tapped group.
                                        editor.putString("tickettag_"+selectedTagGroup,""+text);
                                        editor.putString("tickettagistegi","0");
                                        editor.commit();
                                        // Counts tag taps in this branch only; the other branch's
                                        // tag handler does not increment it.
                                        tickettagAdimsayar++;
                                    }
                                });
                                grid.addView(btn, layout);
                                row++;
                                column++;
                            }

                        }
                    });
                    // Adds the group button to the group container in list order.
                    layout.addView(btn);
            }


        }
        else{



            // No pending tag request: only groups flagged ask_before_creating_ticket get a button;
            // the rest stay hidden.
            for(int i=0; i<ticket_tag_groups.size();i++){
                final HashMap<String, String> ticketTempMap = new HashMap<>();
                HashMap<String,String> temp = ticket_tag_groups.get(i);
                final String groupName = temp.get("name"); //Spesifik tag grubunun ismi
                final String groupId = temp.get("ticket_tag_group_id"); //id
                String askbc = temp.get("ask_before_creating_ticket"); //tag grubunun ask before creating ticket ozelligi
                // The flag must be present on every group, otherwise equalsIgnoreCase on null
                // throws.
                if(askbc.equalsIgnoreCase("true")) { //yalniz ask before creating ticket open ise
                    //Tag gruplarinin buttonlarinin olusturulup lineara eklenmesi
                    ViewGroup layout = (ViewGroup) findViewById(R.id.tickettag_groups);
                    // The grid is looked up once here and captured by the click handler, unlike
                    // the other branch, which looks it up on each tap.
                    final GridLayout grid = (GridLayout) findViewById(R.id.tickettags);
                    final Button btn = new Button(this);
                    Log.e("text","text: "+sp.getString("tickettag_"+groupName,"0"));

                    btn.setText(groupName);

                    // Same prefill from ticket.tags as in the branch above: matching groups whose
                    // tag is not "0" show the value and store it in preferences.
                    if (ticket.tags != null) {
                        //taglerin buttonlara atanma operasyonu
                        Log.e("ticket.tags",ticket.tags.toString());
                        for (int a = 0;a < ticket.tags.length(); a++){
                            try {
                                JSONObject tempObject = ticket.tags.getJSONObject(a);
                                Log.e("tempObject",tempObject.toString());
                                String deger = tempObject.getString("tag");
                                String tagName = tempObject.getString("tagName");

                                if(tagName == null || !tagName.equalsIgnoreCase(groupName))  {
                                    continue;
                                } else {
                                    if(deger != null && !deger.equalsIgnoreCase("0")){
                                        btn.setText(groupName + " (" + deger + ")");
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("name",groupName + ": " + deger);
                                        editor.putString("tickettag_"+groupName,""+deger);
                                        editor.commit();
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Group id doubles as the view id, and must be numeric text.
                    btn.setId(Integer.parseInt(groupId));
                    btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    // Same grid rebuild as in the branch above, but the free-tag field does not
                    // take focus and tag taps do not touch tickettagAdimsayar.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            grid.removeAllViews();
                            rowIndex[0] = 0;
                            int i = v.getId();
                            selectedTagGroup = groupName;
                            ArrayList<HashMap<String, String>> list = ticketDatabase.tickettags(Integer.toString(i)); //Tag gurubuna ait taglerin cekilmesi

                            int lts = list.size();
                            int rowno = lts / 2;

                            grid.setColumnCount(2);


                            // Rows are reserved as half the tag count plus 3, e.g. 4 tags gives 4
                            // / 2 + 3 = 5.
                            grid.setRowCount(rowno + 3);
                            final HashMap<String, String> ticketTempMap2_ = new HashMap<>();

                            HashMap<String, String> ticketTempMap2 = ticketDatabase.tickettaggroup_by_id(Integer.toString(i));

                            // Throws NullPointerException if the group row lacks "free_tagging".
                            freeTagging = ticketTempMap2.get("free_tagging").toString();

                            if(freeTagging.equalsIgnoreCase("true")){
                                final EditText etext = new EditText(tickettag.this);

                                etext.setId(666);
                                int smargin = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
                                GridLayout.Spec rowww = GridLayout.spec(rowIndex[0], 1);
                                GridLayout.Spec colmn = GridLayout.spec(0, 1);
                                GridLayout.LayoutParams slayout = new GridLayout.LayoutParams(rowww, colmn);

                                slayout.width = (grid.getWidth() / 2) - smargin;
                                slayout.setMargins(smargin, 0, smargin, 0); //substitute parameters for left, top, right, bottom
                                TextView tagala = new TextView(tickettag.this);
                                tagala.setText("New Freetag:");
                                tagala.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                                tagala.setLayoutParams(slayout);
                                grid.addView(tagala, slayout);


                                GridLayout.Spec rowww2 = GridLayout.spec(rowIndex[0], 1);
                                GridLayout.Spec colmn2 = GridLayout.spec(1, 1);
                                GridLayout.LayoutParams slayout2 = new GridLayout.LayoutParams(rowww2, colmn2);

                                slayout2.width = (grid.getWidth() / 2) - smargin;
                                slayout2.setMargins(smargin, 0, smargin, 0); //substitute parameters for left, top, right, bottom
                                etext.setLayoutParams(slayout2);
                                grid.addView(etext, slayout2);
                                // The text field takes the first row; the next step moves tags one
                                // row further down.
                                rowIndex[0]++;

                                etext.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Looks up the group button by the group id and shows the
                                        // typed text on it in parentheses.
                                        Button btn = (Button) findViewById(i);
                                        btn.setText(selectedTagGroup + " (" + s.toString() + ")");
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("text","text: "+s.toString());
                                        // An empty field is stored as "0", which
                                        // kapatClickFunction treats the same as no value.
                                        editor.putString("tickettag_"+selectedTagGroup,""+(s.length() > 0 ? s.toString() : "0"));
                                        editor.putString("tickettagistegi","0");
                                        editor.commit();
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                                  int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });

                            }
                            rowIndex[0]++;
                            // Tags start at row 2 with a free-tag field and at row 1 without one.
                            rowno = rowIndex[0];

                            int row = 0;
                            int column = 0;
                            while(row < list.size()) {
                                if (column==2){
                                    rowno++;
                                    column = 0;
                                }
                                HashMap<String, String> ticketTempMap2_1 = new HashMap<>();
                                final String tagname = list.get(row).get("name");


                                // Same tickettags view as the captured grid, so tags land in the
                                // same GridLayout.
                                ViewGroup l = (ViewGroup)findViewById(R.id.tickettags);
                                final Button btn = new Button(tickettag.this);
                                btn.setText(tagname);
                                //Tag butonunun create edilip, lineara eklenmesi
                                GridLayout.Spec rowww = GridLayout.spec(rowno, 1);
                                GridLayout.Spec colmn = GridLayout.spec(column, 1);
                                int smargin = (int) (1 * Resources.getSystem().getDisplayMetrics().density);
                                GridLayout.LayoutParams layout = new GridLayout.LayoutParams(rowww, colmn);

                                layout.width = (grid.getWidth() / 2) - smargin;
                                layout.setMargins(smargin, 0, smargin, 0); //substitute parameters for left, top, right, bottom
                                btn.setLayoutParams(layout);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View buton) {
                                        String text = ((Button) buton).getText().toString();
                                        Button btn = (Button) findViewById(i);
                                        String text2 = btn.getText().toString();

                                        // Replaces any earlier value in parentheses, e.g. "Room
                                        // (3)" becomes "Room (B)" when the tag "B" is tapped.
                                        if(text2.indexOf("(") > 1) {
                                            btn.setText(text2.substring(0, text2.indexOf("(") - 1) + " (" + text + ")");
                                        }
                                        else {
                                            btn.setText(text2 + " (" + text + ")");
                                        }

                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                        Log.e("deger","deger: "+ text);
                                        // Stores the chosen tag under the most recently tapped
                                        // group and clears the pending tag request flag.
                                        editor.putString("tickettag_"+selectedTagGroup,""+text);
                                        editor.putString("tickettagistegi","0");
                                        editor.commit();
                                    }
                                });
                                l.addView(btn, layout);
                                row++;
                                column++;
                            }

                        }
                    });
                    // Adds the group button to the group container; groups filtered out above get
                    // no button.
                    layout.addView(btn);
                }
            }


        }

        // Closes the loading dialog once every group button has been built, and drops the
        // reference so a later loadingDialogMaker call starts fresh.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }
    /**
     * Only delegates to the superclass; no state is restored here.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
