/*
 * Turns each row map into a list row view: either a separator row, or a product row showing name
 * and portion, an HTML order-tag line, a formatted quantity, the line total and the state text.
 * getView inflates a new layout on every call instead of reusing the recycled view, and it reads
 * the caller's list directly. Order tags are first counted into an ordered map. They are then
 * rendered so that repeated tags collapse to "count*tag" and tags containing "|" get red and
 * underlined parts.
 */
package alreno.com.mobilev2_android;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * List adapter for ticket order rows. Each map is one row; a row named "ayrac" is drawn as a
 * separator showing its ticket.statusKey value.
 */
public class ticket_product_adapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so rows the caller adds or changes appear on the
     * next redraw.
     */
    ArrayList<HashMap<String, String>> items;
    /**
     * Overwritten on each getView call; it only holds the row currently being drawn.
     */
    HashMap<String,String> currentItem = new HashMap<String, String>();
    Context context;
    LayoutInflater inflater;
    private Activity mActivity = null;

    public ticket_product_adapter(Activity act, Context c, ArrayList<HashMap<String, String>> categories)
    {
        context = c;
        mActivity = act;
        items = categories;
    }
    @Override
    public int getCount() {
        // One view per map, separator rows included.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View rowView=null;

        // The inflater is fetched from context on each call, so context must be non-null.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        currentItem=items.get(pos);

        if(currentItem.get("name")=="ayrac") {
            rowView = inflater.inflate(R.layout.ticket_product_seperator_layout, parent, false);
            ((TextView)rowView.findViewById(R.id.durum)).setText(currentItem.get(ticket.statusKey));
        } else {
            rowView = inflater.inflate(R.layout.ticket_product_layout, parent, false);

            ((TextView) rowView.findViewById(R.id.name)).setText(currentItem.get("name") + " " + currentItem.get("portion"));

            currentItem.get("ordertags").toString();
            // The tag string is split on commas, and each piece below loses its square brackets
            // and surrounding spaces. "[Acı, Acı, Az tuz]" therefore yields "Acı", "Acı" and "Az
            // tuz". A row without an "ordertags" key throws here.
            String[] ordertags = currentItem.get("ordertags").toString().split(",");

            String ordertags_text = "";
            ordertags[0] = ordertags[0].trim();

            // tag -> number of times it occurs, in first-seen order
            Map<String, String> tagler_duplicate_temizlenmis = new LinkedHashMap<>();
            tagler_duplicate_temizlenmis.clear();

            for(int st = 0; st < ordertags.length; st++) {
                ordertags[st] = ordertags[st].replace("[","");
                ordertags[st] = ordertags[st].replace("]","");
                ordertags[st] = ordertags[st].trim();
                // String.valueOf turns a missing count into "null", so a new tag starts at "1". A
                // repeat is removed and re-added with count+1, which moves it to the end of the
                // iteration order. "A,B,A" thus ends as B=1, then A=2.
                if(String.valueOf(tagler_duplicate_temizlenmis.get(ordertags[st])).equals("null"))
                    tagler_duplicate_temizlenmis.put(ordertags[st],"1");
                else {
                    int temp = Integer.valueOf(tagler_duplicate_temizlenmis.get(ordertags[st]));
                    tagler_duplicate_temizlenmis.remove(ordertags[st]);
                    tagler_duplicate_temizlenmis.put(ordertags[st],String.valueOf(temp+1));
                }
            }

            // A count of 1 shows the tag alone, and larger counts show "count*tag". A tag
            // containing "|" is split into a red part followed by a red underlined part. Only a
            // single distinct tag with count 1 gets nothing after it; in every other case ", " is
            // appended. So "A,A,B" gives "2*A, B, " and "A,A" gives "2*A, ".
            for (String key : tagler_duplicate_temizlenmis.keySet()) {
                String value = tagler_duplicate_temizlenmis.get(key);
                if(value.equals("1")) {
                    if(tagler_duplicate_temizlenmis.size()<2) {
                        String[] ayraDuzenlenmis = key.split("\\|");
                        if(ayraDuzenlenmis.length>1) {
                            String extra = ayraDuzenlenmis[1];
                            String normal = ayraDuzenlenmis[0];
                            ordertags_text = ordertags_text + "<font color=#ff0000>" + normal + " </font>| <u><font color=#ff0000>" + extra + "</u></font>";
                        }else
                            ordertags_text += key;

                    }else{
                        String[] ayraDuzenlenmis = key.split("\\|");
                        if(ayraDuzenlenmis.length>1) {
                            String extra = ayraDuzenlenmis[1];
                            String normal = ayraDuzenlenmis[0];
                            ordertags_text = ordertags_text + "<font color=#ff0000>" + normal + " </font>| <u><font color=#ff0000>" + extra + "</u>,</font>";
                        }else
                            ordertags_text +=key + ", ";
                    }

                } else {
                    if(tagler_duplicate_temizlenmis.size()<2) {
                        String[] ayraDuzenlenmis = key.split("\\|");
                        if(ayraDuzenlenmis.length>1) {
                            String extra = ayraDuzenlenmis[1];
                            String normal = ayraDuzenlenmis[0];
                            ordertags_text = ordertags_text + value + "*" + "<font color=#ff0000>" + normal + " </font>| <u><font color=#ff0000>" + extra + "</u>, </font>";
                        }else
                            ordertags_text += value + "*" + key + ", ";
                    }else{
                        String[] ayraDuzenlenmis = key.split("\\|");
                        if(ayraDuzenlenmis.length>1) {

                            String extra = ayraDuzenlenmis[1];
                            String normal = ayraDuzenlenmis[0];
                            ordertags_text = ordertags_text + value + "*" + "<font color=#ff0000>" + normal + " </font>| <u><font color=#ff0000>" + extra + "</u>, </font>";
                        }else
                            ordertags_text += value + "*" + key + ", ";
                    }
                }
            }
            ((TextView) rowView.findViewById(R.id.ordertags)).setText(Html.fromHtml(ordertags_text));

            // Whole quantities print without decimals and others with two, using the default
            // locale's decimal separator: 2.0 shows "2 X" and 1.5 shows "1.50 X".
            double miktar = Double.parseDouble(currentItem.get("quantity"));
            DecimalFormat formatter;
            if (miktar % 1 == 0)
                formatter = new DecimalFormat("####");
            else
                formatter = new DecimalFormat("####0.00");
            final String format = formatter.format(miktar);
            ((TextView) rowView.findViewById(R.id.quantity)).setText(format + " X");

            // The price shown is the line total, quantity times unit price to two decimals: 1.5 ×
            // 10 gives "15.00". A zero unit price leaves the label blank.
            double ftiyat = Double.parseDouble(currentItem.get("price"));
            DecimalFormat del_first_zero_formatter = new DecimalFormat("####0.00");
            String tiyat = del_first_zero_formatter.format(miktar * ftiyat);
            if (ftiyat == 0.00)
                tiyat = "";
            ((TextView) rowView.findViewById(R.id.price)).setText(tiyat);

            ((TextView) rowView.findViewById(R.id.status)).setText(currentItem.get("states"));
        }
        return rowView;
    }
}
