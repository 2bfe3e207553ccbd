/*
 * Shows each row as a button whose label, background and text colour come from the row, and on tap
 * opens the ticket screen for that row. Unlike the other adapters here, it reuses recycled views
 * and checks bounds again at tap time. A tap vibrates, writes "signalr" as "0" to the default
 * shared preferences, then starts ticket with the row's name, a fixed "yeniadisyonmu" value and
 * the row's isCustomer value.
 */
package alreno.com.mobilev2_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class entity_adapter extends BaseAdapter {
    HashMap<String, String> currentRow = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> rows;
    Context context;

    LayoutInflater layoutInflater;

    entity_adapter(Context context, ArrayList<HashMap<String, String>> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Inflation happens only for a new view. A recycled view is rebound below, and setting a
        // new click listener replaces the one from its previous row.
        if (view == null) {
            layoutInflater =
                    (LayoutInflater) this.context.
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.layout.entity_layout,
                    parent, false);
        }
        // A position past the end leaves the view untouched, so a recycled view keeps showing its
        // old row.
        if (rows.size() > position) {

            currentRow = rows.get(position);
            Button entityButton = (Button) view.findViewById(R.id.entity_button);
            entityButton.setText(currentRow.get(entities.nameKey));
            // Color.parseColor throws IllegalArgumentException on text it cannot parse and fails
            // on null. Nothing catches this here, so one bad row fails the whole bind.
            entityButton.setBackgroundColor(Color.parseColor(currentRow.get(entities.colorKey)));
            entityButton.setTextColor(Color.parseColor(currentRow.get(entities.labelColorKey)));

            entityButton.setOnClickListener((View v) -> {
                // Bounds are checked again because the list may have shrunk between binding and
                // the tap.
                if (rows.size() > position) {
                    currentRow = rows.get(position);

                    Vibrator vibrator;
                    vibrator = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                    Intent ticketIntent;
                    ticketIntent = new Intent(context, ticket.class);

                    SharedPreferences.Editor prefsEditor =
                            PreferenceManager.
                                    getDefaultSharedPreferences(context).edit();

                    prefsEditor.putString("signalr", "0");
                    // commit writes synchronously, so the "0" is stored before the ticket screen
                    // starts.
                    prefsEditor.commit();
                    // A row without an "isCustomer" key yields null, which is passed on as a null
                    // extra.
                    String isCustomer = currentRow.get("isCustomer");

                    ticketIntent.putExtra("name", currentRow.get(entities.nameKey));
                    ticketIntent.putExtra("yeniadisyonmu", "hayır");
                    ticketIntent.putExtra("isCustomer", isCustomer);
                    // Android requires this flag when startActivity is called on a Context that is
                    // not an Activity, and the adapter accepts any Context.
                    ticketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(ticketIntent);
                }
            });

        }



        return view;

    }

}
