/*
 * Payment-screen version of the ticket row list. It draws the same separator and product rows,
 * then lets the user tap a product row to pick its units one at a time. Each tap parses the
 * quantity label "qty X n", raises n by one and records the prorated amount in the static map
 * payment.listedenSecerekToplamHashMap under the row position. A "secili" key in the row's map
 * keeps n, so a redrawn row shows the selection again. A tap past the row quantity clears both and
 * restores the grey background, so the label's format must match what the handler parses.
 */
package alreno.com.mobilev2_android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class ticket_product_adapter_for_payment  extends BaseAdapter {
    /**
     * Kept by reference; the click handler writes the "secili" count into these same maps so the
     * count survives redraws.
     */
    ArrayList<HashMap<String, String>> items;
    /**
     * Overwritten on each getView call. The click listener reads items.get(pos) instead, because
     * by the time of a tap this field may point at another row.
     */
    HashMap<String,String> currentItem = new HashMap<String, String>();
    Context context;
    LayoutInflater inflater;
    private Activity mActivity;

    public ticket_product_adapter_for_payment(Activity act, Context c, ArrayList<HashMap<String, String>> categories)
    {
        context = c;
        mActivity = act;
        items = categories;
    }
    @Override
    public int getCount() {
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
    public View getView(int pos, final View view, ViewGroup parent) {
        View rowView;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        currentItem=items.get(pos);

        // Separator rows return early and get no click listener, so they cannot be selected.
        if(currentItem.get(order.NAME)=="ayrac") {
            rowView = inflater.inflate(R.layout.ticket_product_seperator_layout, parent, false);
            ((TextView)rowView.findViewById(R.id.durum)).setText(currentItem.get(ticket.statusKey));
            return rowView;
        } else {
            final View rowView1 = inflater.inflate(R.layout.ticket_product_layout_for_payment, parent, false);
            rowView = rowView1;
            // Light grey marks an unselected row and blue (#3498db) a selected one; the click
            // handler switches between them.
            rowView1.setBackgroundColor(Color.parseColor("#F5F5F5"));

            ((TextView) rowView.findViewById(R.id.name)).setText(currentItem.get(order.NAME) + " " + currentItem.get("portion"));

            currentItem.get("ordertags").toString();
            // Tag parsing matches ticket_product_adapter: pieces lose brackets and spaces and are
            // counted in a LinkedHashMap, where a repeated tag moves to the end.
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
                if(String.valueOf(tagler_duplicate_temizlenmis.get(ordertags[st])).equals("null"))
                    tagler_duplicate_temizlenmis.put(ordertags[st],"1");
                else {
                    int temp = Integer.valueOf(tagler_duplicate_temizlenmis.get(ordertags[st]));
                    tagler_duplicate_temizlenmis.remove(ordertags[st]);
                    tagler_duplicate_temizlenmis.put(ordertags[st],String.valueOf(temp+1));
                }
            }

            // Rendering also matches the other adapter: "count*tag" for repeats, red and
            // underlined parts for "|"-split tags, and ", " after each tag unless there is one tag
            // with count 1.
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

            // The "qty X" label text set below is also what the click handler parses, so " X" must
            // stay the separator between quantity and selected count.
            double miktar = Double.parseDouble(currentItem.get(order.QUANTITY));
            DecimalFormat formatter;
            if (miktar % 1 == 0)
                formatter = new DecimalFormat("####");
            else
                formatter = new DecimalFormat("####0.00");
            final String format = formatter.format(miktar);
            ((TextView) rowView.findViewById(R.id.quantity)).setText(format + " X");
            // A row drawn again keeps the units selected on it.
            if (currentItem.get("secili") != null) {
                ((TextView) rowView.findViewById(R.id.quantity)).setText(format + " X" + currentItem.get("secili"));
                rowView1.setBackgroundColor(Color.parseColor("#3498db"));
            }

            // Line total as in the other adapter. The click handler later reads it back from the
            // label to derive a unit price.
            double ftiyat = Double.parseDouble(currentItem.get(order.PRICE));
            DecimalFormat del_first_zero_formatter = new DecimalFormat("####0.00");
            String tiyat = del_first_zero_formatter.format(miktar * ftiyat);
            if (ftiyat == 0.00)
                tiyat = "";
            ((TextView) rowView.findViewById(R.id.price)).setText(tiyat);

            ((TextView) rowView.findViewById(R.id.status)).setText(currentItem.get("states"));

            // The listener captures pos and rowView1 and works only from the label texts, not from
            // the row map's numbers. With quantity 3 the label goes "3 X" → "3 X1" → "3 X2" → "3
            // X3", and the next tap returns it to "3 X" and drops the selection.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Listede seçili ürünün değerini güncelle
                        TextView Qtext = (TextView) rowView1.findViewById(R.id.quantity);
                        String check = Qtext.getText().toString();
                        // Splitting on " X" drops the trailing empty part, so "3 X" yields ["3"]
                        // (the first tap) and "3 X2" yields ["3", "2"].
                        String[] check_splitted = check.split(" X");
                        if(check_splitted.length>1) {
                            int normal_check = Integer.parseInt(check_splitted[1]) + 1;
                            // The next count is compared with the row quantity. Going past it
                            // deselects the row: its payment entry and "secili" key are removed,
                            // and the plain label and grey background are restored.
                            if (normal_check > Double.parseDouble(check_splitted[0])) {
                                ((TextView) rowView1.findViewById(R.id.quantity)).setText(check_splitted[0] + " X");
                                rowView1.setBackgroundColor(Color.parseColor("#F5F5F5"));

                                TextView nam = (TextView) rowView1.findViewById(R.id.name);
                                payment.listedenSecerekToplamHashMap.remove(String.valueOf(pos));
                                items.get(pos).remove("secili");
                            } else {
                                // The price label holds the line total, possibly with a comma as
                                // decimal separator, so the comma becomes a dot before parsing. A
                                // blank label, left by a zero unit price, counts as 0.
                                String priceText = ((TextView) rowView1.findViewById(R.id.price)).getText().toString().replace(",", ".");
                                double price = priceText.isEmpty() ? 0 : Double.valueOf(priceText);
                                // Unit price times the new count: a total of "30,00" over quantity
                                // 3 with count 2 stores 20.0.
                                price = (price / Double.valueOf(check_splitted[0])) * (double) normal_check;

                                TextView nam = (TextView) rowView1.findViewById(R.id.name);
                                // Entries are keyed by the row's position, so rows with identical
                                // text keep their own entries.
                                payment.listedenSecerekToplamHashMap.put(String.valueOf(pos), price);
                                // Stored so that getView shows the count and the blue background
                                // again when the row is redrawn.
                                items.get(pos).put("secili", String.valueOf(normal_check));

                                ((TextView) rowView1.findViewById(R.id.quantity)).setText(check_splitted[0] + " X" + String.valueOf(normal_check));
                                rowView1.setBackgroundColor(Color.parseColor("#3498db"));
                            }
                        } else {
                            ((TextView) rowView1.findViewById(R.id.quantity)).setText(check_splitted[0] + " X" + "1");
                            rowView1.setBackgroundColor(Color.parseColor("#3498db"));

                            // On the first tap the stored amount is one unit's price, the line
                            // total divided by the quantity: "30,00" over 3 gives 10.0.
                            String priceText = ((TextView) rowView1.findViewById(R.id.price)).getText().toString().replace(",", ".");
                            double price = priceText.isEmpty() ? 0 : Double.valueOf(priceText);
                            price = (price / Double.valueOf(check_splitted[0]));

                            TextView nam = (TextView) rowView1.findViewById(R.id.name);

                            payment.listedenSecerekToplamHashMap.put(String.valueOf(pos), price);
                            items.get(pos).put("secili", "1");
                        }
                        ColorDrawable viewColor = (ColorDrawable) rowView1.getBackground();
                        int colorId = viewColor.getColor();
                }
            });
        }
        return rowView;
    }
}
