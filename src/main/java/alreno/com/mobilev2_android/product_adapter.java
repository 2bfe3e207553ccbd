/*
 * Renders each product row as a button labelled and coloured from its "name", "color" and
 * "foregorund" values. A tap vibrates and passes the row's "product_id", "name" and "id" to
 * satirekle on the hosting order screen. Each bind inflates a new view, and the shared currentRow
 * field is overwritten on each bind and tap.
 */
package alreno.com.mobilev2_android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class product_adapter extends BaseAdapter {
    HashMap<String, String> currentRow = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> rows;
    Context context;
    private Activity mActivity;

    LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * The context is kept twice, as context for inflation and as mContext for the tap cast. It
     * must be an order instance or the tap throws ClassCastException.
     */
    public product_adapter(Activity c, Context context, ArrayList<HashMap<String, String>> rows)
    {
        this.context = context;
        this.mActivity = c;
        this.mContext = context;
        this.rows = rows;
    }

    @Override
    public int getCount() { return rows.size(); }

    @Override
    public Object getItem(int i){return null; }

    @Override
    public long getItemId(int i){return 0;}

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        layoutInflater =
                (LayoutInflater)this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View productView = layoutInflater.inflate(R.layout.product_layout,
                parent, false);



            // A bad position, a missing key or an unparseable colour string makes this block throw
            // out of getView; Color.parseColor rejects null as well as malformed text.
            currentRow = rows.get(position);
            Button productButton = (Button) productView.findViewById(R.id.product_button);
            productButton.setText(currentRow.get("name"));
            productButton.setBackgroundColor(Color.parseColor(currentRow.get("color")));
            productButton.setTextColor(Color.parseColor(currentRow.get("foregorund")));
            productButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    Vibrator vibrator;
                    vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                    // Reloaded by position because currentRow holds whichever row was bound last,
                    // not necessarily this button's.
                    currentRow = rows.get(position);
                    ((order) product_adapter.this.mContext).satirekle(currentRow.get("product_id"),currentRow.get("name"),currentRow.get("id"));

                }
            });




        return productView;
    }
}
