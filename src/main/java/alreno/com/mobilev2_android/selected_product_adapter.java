/*
 * Draws each ordered line as a row showing quantity, name, portion, line total and a grouped list
 * of order tags, all read from one string map per row. The total is price times quantity formatted
 * to two decimals. Tags arrive as a bracketed comma list and are counted, so a repeated tag shows
 * once with its count. Two static helpers convert pixels to density-independent units and measure
 * a text view's height at the screen width.
 */
package alreno.com.mobilev2_android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class selected_product_adapter extends BaseAdapter {
    HashMap<String, String> currentRow = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> rows;
    Context context;
    private Activity mActivity;

    LayoutInflater layoutInflater;
    public selected_product_adapter(Context context, ArrayList<HashMap<String, String>> rows)
    {
        this.context = context;
        this.rows = rows;
    }



    /**
     * Divides by the density scale relative to the 160 dpi baseline: 300 px at densityDpi 480 is
     * 300 / 3 = 100 dp. A null px throws on unboxing.
     */
    public static  float convertPixelsToDp(Integer px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        @SuppressWarnings("UnnecessaryLocalVariable") float dp = px / (metrics.densityDpi / 160f);
        return dp;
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
                (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View productView= layoutInflater.inflate(R.layout.selected_product_layout,
                parent, false);

        // Every row needs "ozeldurum", "portion" and "ordertags" values and numeric price and
        // quantity strings. A missing value throws NullPointerException, and a non-number throws
        // NumberFormatException.
        currentRow = rows.get(position);

        String product_row = "";

        // Rows flagged "1" get a " * " prefix on the name line, giving for example " * 2 X name
        // portion".
        if(currentRow.get("ozeldurum").equalsIgnoreCase("1") ) product_row = " * ";


        // Locale.US fixes a dot as the decimal separator whatever the device locale, so price
        // "12.5" and quantity "3" give "37.50".
        String finalprice=String.format(Locale.US, "%.2f",
                Double.parseDouble(currentRow.get(order.PRICE))*
                Double.parseDouble(currentRow.get(order.QUANTITY)));


        TextView name = (TextView) productView.findViewById(R.id.name);
        TextView price = (TextView) productView.findViewById(R.id.price);
        name.setText(product_row + currentRow.get(order.QUANTITY)+" X " + currentRow.get(order.NAME)+" "+ currentRow.get("portion").toString());
        price.setText(finalprice);
        TextView quantity = (TextView) productView.findViewById(R.id.quantity);
        TextView ordertags = (TextView) productView.findViewById(R.id.ordertags);

        String ordertagsdata="";

        String ordertags_raw=currentRow.get("ordertags");
        // A raw value such as "[a, b, a]" splits on commas into "[a", " b" and " a]"; the loop
        // strips brackets and spaces from each piece.
        String mStringArray[] = currentRow.get("ordertags").split(",");

        mStringArray[0]=mStringArray[0].trim();

        Map<String, String> orderDict = new LinkedHashMap();

        orderDict.clear();


        // count how often each tag occurs, keeping first-seen order
        for (int i=0;i<mStringArray.length;i++) {
            mStringArray[i] = mStringArray[i].replace("[", "");
            mStringArray[i] = mStringArray[i].replace("]", "");
            mStringArray[i] = mStringArray[i].trim();

            // String.valueOf of a missing entry is the text "null", which marks a tag's first
            // occurrence.
            if(String.valueOf(orderDict.get(mStringArray[i])).equalsIgnoreCase("null"))
            {
                orderDict.put(mStringArray[i],"1");
            }
            else
            {
                // Counts are stored as strings, so each repeat parses the count, removes the entry
                // and reinserts it one higher.
                int orderCount= Integer.valueOf(orderDict.get(mStringArray[i]));
                orderDict.remove(mStringArray[i]);
                orderDict.put(mStringArray[i],String.valueOf(orderCount + 1));
            }
        }

        Set<String> orderkey = orderDict.keySet();

        for (String key: orderkey) {

            String value = String.valueOf(orderDict.get(key));
            // A tag seen once is listed bare, and the newline is left off only when there is a
            // single distinct tag. A counted tag is written as "(2) a" plus a newline, so "[a, b,
            // a]" yields the lines "(2) a" and "b".
            if(value.equalsIgnoreCase("1"))
            {
                if (orderkey.size() == 1)
                {
                    ordertagsdata = ordertagsdata + key;
                }
                else
                {
                    ordertagsdata = ordertagsdata + key + "\n";
                }


            }
            else
            {
                ordertagsdata = ordertagsdata + "(" +value + ") " + key + "\n";


            }

        }


        // An empty tag list "[]" leaves the tags view as the layout defines it; any other raw
        // value is shown as built above.
        if(!ordertags_raw.equalsIgnoreCase("[]") ) {
            ordertags.setText(ordertagsdata);
        }


        return productView;
    }



    /**
     * Measures the view with the screen width as an upper bound and no height limit. The result is
     * the height the text needs when wrapped at that width, not its laid-out height.
     */
    public static int getTextViewHeight(TextView textView) {
        WindowManager wm =
                (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int deviceWidth;

        // Display.getSize exists only from API 13, so older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }

        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        return textView.getMeasuredHeight();
    }


}
