/*
 * Drives a product-search panel in the navigation drawer, where each inflated row holds a search
 * field, a clear button, six quantity buttons and a result grid. Each keystroke queries the
 * database for matching products and fills the grid through a product_adapter, choosing one to
 * three columns from the hit count. Quantity buttons 1 to 5 store a fixed amount in
 * order.secilimiktarUrunArama and highlight the pressed button. The sixth opens a keypad dialog
 * whose confirm button stores a typed amount instead. The button fields and the keypad fields are
 * shared instance state, overwritten by each getView or dialog opening, so clicks act on whatever
 * was bound last.
 */
package alreno.com.mobilev2_android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class NavDrawerListAdapterForUrunArama extends BaseAdapter {
    private Context context;
    private Context activityContext;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Reassigned on every getView call, so they always point at the buttons of the row bound most
     * recently; adetonClick recolors these and compares the clicked view against them.
     */
    Button adet1Button,adet2Button,adet3Button,adet4Button,adet5Button,adet6Button;
    /**
     * Replaced with a new database helper on every text change in the search field.
     */
    database dbHelper;

    /**
     * context is used for inflating and resources; activityContext must be an Activity, because
     * the search watcher casts it to Activity for product_adapter. The list is kept by reference,
     * so later changes to it show up in getCount and getItem.
     */
    public NavDrawerListAdapterForUrunArama(Context context, ArrayList<NavDrawerItem> navDrawerItems,Context activityContext){
        this.context = context;
        this.activityContext=activityContext;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, but every listener below is attached again on each bind.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item_urun_arama, null);
        }

        final EditText editTextMenuArama = (EditText) convertView.findViewById(R.id.editTextMenuArama);
        Button clearButton = (Button) convertView.findViewById(R.id.button10);

        adet1Button=(Button)convertView.findViewById(R.id.adet1);
        adet2Button=(Button)convertView.findViewById(R.id.adet2);
        adet3Button=(Button)convertView.findViewById(R.id.adet3);
        adet4Button=(Button)convertView.findViewById(R.id.adet4);
        adet5Button=(Button)convertView.findViewById(R.id.adet5);
        adet6Button=(Button)convertView.findViewById(R.id.adet6);
        // All six buttons share adetonClick, which tells them apart by view ID; setOnClickListener
        // replaces any listener left from an earlier bind of a reused row.
        adet1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adetonClick(view);
            }
        });
        adet2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adetonClick(view);
            }
        });
        adet3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adetonClick(view);
            }
        });
        adet4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adetonClick(view);
            }
        });
        adet5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adetonClick(view);
            }
        });
        adet6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adetonClick(view);
            }
        });

        final GridView grid_menu = (GridView) convertView.findViewById(R.id.entity_grid_menu);

        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // 8% of the screen height
        int y = screenHeight*8/100;
        // Integer math truncates, so a 1920-pixel-high screen gives 1920*8/100 = 153 pixels for
        // both the clear button and the search field.
        clearButton.setHeight(y);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // setText runs the text watcher at once, and that watcher would refill the grid
                // from the empty-text query, so the adapter is cleared only after the text.
                editTextMenuArama.setText("");
                grid_menu.setAdapter(null);
            }
        });
        editTextMenuArama.setHeight(y);

        // Fires on both gaining and losing focus, and sets the same background either way.
        editTextMenuArama.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                editTextMenuArama.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edittext_bg_hint));
            }
        });
        editTextMenuArama.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                (new ArrayList<HashMap<String, String>>()).clear();
                /**Products List**/
                dbHelper=new database(context);
                // The cast throws ClassCastException unless activityContext is an Activity.
                final product_adapter adapter_product=new product_adapter((Activity)activityContext,activityContext,dbHelper.products_all_select_like(editTextMenuArama.getText().toString()));
                // Each size check reruns the same lookup with the current text: 0 or 1 hits give 1
                // column, 2 hits give 2, and 3 or more give 3 (for example, 5 hits give 3
                // columns).
                if(dbHelper.products_all_select_like(editTextMenuArama.getText().toString()).size()<2)grid_menu.setNumColumns(1);
                else if(dbHelper.products_all_select_like(editTextMenuArama.getText().toString()).size()<3)grid_menu.setNumColumns(2);
                if(dbHelper.products_all_select_like(editTextMenuArama.getText().toString()).size()>2)grid_menu.setNumColumns(3);
                grid_menu.setAdapter(adapter_product);
                adapter_product.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        NavDrawerItem navDrawerItem = navDrawerItems.get(position);
        navDrawerItem.getCounterVisibility();
        return convertView;
    }

    /**
     * Filters the in-memory product list entities.urunlerIcinarraylist by name and returns new
     * maps holding only the keys name, color, foregorund, product_id and id. A null searchItem
     * throws NullPointerException, while an empty one matches every entry, since contains("") is
     * always true.
     */
    public ArrayList<HashMap<String,String>> masaArama(String searchItem){

        ArrayList<HashMap<String,String>> temp=new ArrayList<HashMap<String,String>>();
        temp.clear();
        for(int a=0; a< entities.urunlerIcinarraylist.size(); a++){
            HashMap<String, String> tempHashMap = new HashMap<String, String>();
            // The name matches if it contains the search text in either a lower-cased or an
            // upper-cased comparison, so "cola" finds "Coca COLA".
            if(String.valueOf(entities.urunlerIcinarraylist.get(a).get("name")).toLowerCase().contains(  searchItem.toLowerCase())  ||
                    String.valueOf(entities.urunlerIcinarraylist.get(a).get("name")).toUpperCase().contains(  searchItem.toUpperCase())  ){
                tempHashMap.put("name", entities.urunlerIcinarraylist.get(a).get("name"));
                tempHashMap.put("color", entities.urunlerIcinarraylist.get(a).get("color"));
                tempHashMap.put("foregorund", entities.urunlerIcinarraylist.get(a).get("foregorund"));
                tempHashMap.put("product_id", entities.urunlerIcinarraylist.get(a).get("product_id"));
                tempHashMap.put("id", entities.urunlerIcinarraylist.get(a).get("id"));
                temp.add(tempHashMap);
            }
        }

        return temp;
    }
    /**
     * Turns a quantity-button press into an amount. IDs adet1 to adet5 map to 1.0 to 5.0, and
     * adet6 opens the keypad dialog instead of storing an amount right away.
     */
    public void adetonClick(View v){
        String adet = "";
        switch (v.getId()) {
            case R.id.adet1:
                adet = "1.0";
                break;
            case R.id.adet2:
                adet = "2.0";
                break;
            case R.id.adet3:
                adet = "3.0";
                break;
            case R.id.adet4:
                adet = "4.0";
                break;
            case R.id.adet5:
                adet = "5.0";
                break;
            case R.id.adet6:
                // Highlights the keypad button before the dialog opens, then returns early, so
                // order.secilimiktarUrunArama changes only if the dialog is confirmed with a valid
                // amount.
                adet1Button.setBackgroundColor(Color.parseColor("#1e90ff"));
                adet2Button.setBackgroundColor(Color.parseColor("#1e90ff"));
                adet3Button.setBackgroundColor(Color.parseColor("#1e90ff"));
                adet4Button.setBackgroundColor(Color.parseColor("#1e90ff"));
                adet5Button.setBackgroundColor(Color.parseColor("#1e90ff"));
                adet6Button.setBackgroundColor(activityContext.getResources().getColor(R.color.alreNoRed));
                showadetNumarator();
                return;
            default:
                // Any other view ID is a wiring error and ends in an unchecked exception, not a
                // silent no-op.
                throw new RuntimeException("Unknow button ID");
        }


        // The match is by reference against the current field buttons. The matching button turns
        // red and stores its amount, and every other button goes back to blue.
        Button adetButtons[]={adet1Button,adet2Button,adet3Button,adet4Button,adet5Button,adet6Button};
        for(Button mBtn:adetButtons)
        {
            if(mBtn==v)
            {
                v.setBackgroundColor(activityContext.getResources().getColor(R.color.alreNoRed));
                // For example, adet3 gives "3.0", which parses to 3.0.
                order.secilimiktarUrunArama=Double.parseDouble(adet);
            }
            else
            {
                mBtn.setBackgroundColor(Color.parseColor("#1e90ff"));
            }
        }

    }
    /**
     * Returns false as soon as one permission is not granted, but only on API 23 and above with
     * non-null arguments. Older devices, a null context, a null array or an empty list all return
     * true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Replaced each time the keypad opens, and read later by the confirm listener and by
     * klavyedenMiktarYazUstButonlar.
     */
    EditText quantityEditText;
    /**
     * Kept in a field so the cancel listener, created before the dialog exists, can dismiss it.
     */
    AlertDialog numberPickerDialog;
    /**
     * Inflates a fresh keypad whose buttons append their own label to quantityEditText. The
     * dialog's confirm button parses that text into the order amount.
     */
    public void showadetNumarator(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.number_picker, null);
        quantityEditText=(EditText)view.findViewById(R.id.editTextMiktar);
        final Button buttonh9=(Button)view.findViewById(R.id.buttonh9);
        final Button buttonh8=(Button)view.findViewById(R.id.buttonh8);
        final Button buttonh7=(Button)view.findViewById(R.id.buttonh7);
        final Button buttonh6=(Button)view.findViewById(R.id.buttonh6);
        final Button buttonh5=(Button)view.findViewById(R.id.buttonh5);
        final Button buttonh4=(Button)view.findViewById(R.id.buttonh4);
        final Button buttonh3=(Button)view.findViewById(R.id.buttonh3);
        final Button buttonh2=(Button)view.findViewById(R.id.buttonh2);
        final Button buttonh1=(Button)view.findViewById(R.id.buttonh1);
        final Button buttonh0=(Button)view.findViewById(R.id.buttonh0);
        final Button buttonE=(Button)view.findViewById(R.id.buttonhV);
        final Button buttoncleardenoth=(Button)view.findViewById(R.id.buttonhC);

        buttonh9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh9.getText()));
            }
        });
        buttonh8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh8.getText()));
            }
        });
        buttonh7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh7.getText()));
            }
        });
        buttonh6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh6.getText()));
            }
        });
        buttonh5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh5.getText()));
            }
        });
        buttonh4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh4.getText()));
            }
        });
        buttonh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh3.getText()));
            }
        });
        buttonh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh2.getText()));
            }
        });
        buttonh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh1.getText()));
            }
        });
        buttonh0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonh0.getText()));
            }
        });
        // Sends its label to the append helper, which clears the field when the label is "c" or
        // "C", and enables the V button again.
        buttoncleardenoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttoncleardenoth.getText()));
                buttonE.setEnabled(true);
            }
        });

        // Appends its label, then disables itself, so that label can go in only once until the
        // clear button is pressed.
        buttonE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                klavyedenMiktarYazUstButonlar(String.valueOf(buttonE.getText()));
                buttonE.setEnabled(false);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setView(view);
        builder.setTitle(activityContext.getString(R.string.adetseciniz));
        builder.setPositiveButton(activityContext.getString(R.string.sec), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only a number above zero is taken: "", "0", "0.0" or a lone separator are rejected.
                double miktar = 0;
                try { miktar = Double.parseDouble(quantityEditText.getText().toString()); } catch (NumberFormatException e) { }
                if(miktar > 0){
                    order.secilimiktarUrunArama = miktar;
                }else{
                    Toast.makeText(activityContext, R.string.gercerlimiktargiriniz, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Takes its label from context, while the title and confirm label come from
        // activityContext.
        builder.setNegativeButton(context.getString(R.string.iptal), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                numberPickerDialog.dismiss();
            }
        });

        numberPickerDialog = builder.create();
        numberPickerDialog.show();

    }
    /**
     * Pressing 1 then 2 gives "12". A "c" or "C" label empties the field instead of being
     * appended.
     */
    private void klavyedenMiktarYazUstButonlar(String product_amount){
        if(product_amount.equals("c") || product_amount.equals("C")){
            quantityEditText.setText("");
        }else{
            quantityEditText.append(product_amount);
        }
    }

}
