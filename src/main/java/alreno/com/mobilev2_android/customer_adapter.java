/*
 * Binds a list of string maps to one button per row, each labelled with the row's name value.
 * Tapping a button vibrates briefly and passes that row's name to musterisec on the hosting ticket
 * screen. The adapter keeps the caller's list itself, so changes made there appear once the list
 * is redrawn. The shared currentRow field is overwritten on every bind and every tap.
 */
package alreno.com.mobilev2_android;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class customer_adapter extends BaseAdapter {
    /**
     * Holds whichever row was bound or tapped last; it is not tied to any one view.
     */
    HashMap<String, String> currentRow = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> rows;
    Context context;
    private Activity mActivity;

    LayoutInflater layoutInflater;

    public customer_adapter(Activity c, Context context, ArrayList<HashMap<String, String>> rows)
    {
        this.context = context;
        this.mActivity = c;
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
        // Every call inflates a fresh view and ignores the recycled one passed in, so each row
        // costs a full inflate.
        layoutInflater =
                (LayoutInflater)this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View customerView = layoutInflater.inflate(R.layout.entity_layout,
                parent, false);

        // Any exception while binding, such as an out-of-range position or a missing button, is
        // swallowed, and the unlabelled view is still returned.
        try {


            if (rows.size() > 0) {

                currentRow = rows.get(position);
                Button customercategoryButton = customerView.findViewById(R.id.entity_button);
                customercategoryButton.setText(currentRow.get(entities.nameKey));
                // The constructor's context must be a ticket instance, because the tap handler
                // casts it; that cast runs at tap time, outside the try block.
                customercategoryButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View view) {
                        Vibrator vibrator;
                        vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);

                        // The row is re-read by the captured position because by tap time
                        // currentRow holds the last row bound, not this button's row.
                        currentRow = rows.get(position);

                        ((ticket) customer_adapter.this.context).musterisec(currentRow.get(entities.nameKey));

                    }
                });


            }
        } catch (Exception ex)
        {}


        return customerView;
    }
}
