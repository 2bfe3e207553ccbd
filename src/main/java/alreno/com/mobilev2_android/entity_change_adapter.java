/*
 * Shows each row as a coloured button, as the entity list does, but a tap passes the row's name to
 * masadegisimi on the hosting ticket screen instead of opening a new one. Every bind inflates a
 * fresh view. An out-of-range position or an unparseable colour string throws straight out of
 * getView.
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

public class entity_change_adapter extends BaseAdapter {
    HashMap<String, String> currentRow = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> rows;
    Context context;
    private Activity mActivity;

    LayoutInflater layoutInflater;

    /**
     * The context must be a ticket instance, since the tap handler casts it to ticket; otherwise
     * the tap throws ClassCastException.
     */
    public entity_change_adapter(Activity c, Context context, ArrayList<HashMap<String, String>> rows)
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
        layoutInflater =
                (LayoutInflater)this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View entityView= layoutInflater.inflate(R.layout.entity_layout,
                parent, false);

        // Overwritten on every bind, so by tap time it holds the last row drawn; for that reason
        // the click handler reloads the row by position.
        currentRow = rows.get(position);
        Button entityButton = (Button) entityView.findViewById(R.id.entity_button);
        entityButton.setText(currentRow.get(entities.nameKey));
        entityButton.setBackgroundColor(Color.parseColor(currentRow.get(entities.colorKey)));
        entityButton.setTextColor(Color.parseColor(currentRow.get(entities.labelColorKey)));
        entityButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                Vibrator vibrator;
                vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);

                currentRow = rows.get(position);
                ((ticket) entity_change_adapter.this.context).masadegisimi(currentRow.get(entities.nameKey));

            }
        });


        return entityView;
    }
}
