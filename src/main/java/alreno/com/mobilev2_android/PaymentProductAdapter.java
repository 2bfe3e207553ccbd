/*
 * A RecyclerView adapter that lists order lines on a payment screen, where each line is a map of
 * strings. Binding fills the row's text views, parses the orderTags string into a nested
 * TagAdapter list, and formats the quantity and the line total. Tapping a tag raises a selected
 * count shown as "qty (n)" in the quantity text. When calculatePrice is true, the count times the
 * unit price is written into payment.paymentCart under the order id and payment.calculate runs.
 * Going past the full quantity clears the selection and removes the cart entry.
 */
package alreno.com.mobilev2_android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PaymentProductAdapter extends RecyclerView.Adapter<PaymentProductAdapter.TicketViewHolder> {

    /**
     * Static, so a listener set through any instance applies to every adapter. It is attached only
     * in onCreateViewHolder, so holders created earlier keep the listener that was set at their
     * creation.
     */
    private static View.OnClickListener onItemClickListener;
    private Context context;
    private ArrayList<HashMap<String, String>> data;
    /**
     * One pool is shared by all nested tag lists of this adapter, so their tag rows can be reused
     * across rows.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    PaymentProductAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    void setOnItemClickListener(View.OnClickListener clickListener) {
        PaymentProductAdapter.onItemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id itself is the view type, so onCreateViewHolder can inflate viewType
        // directly; there is only one type.
        return R.layout.item_payment_orders;
    }

    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {

        HashMap<String, String> result = this.data.get(position);
        if (result != null) {
            String id = result.get("id");
            String name = result.get("name");
            String quantity = result.get("quantity");
            String price = result.get("price");
            String portion = result.get("portion");
            String states = result.get("states");
            String orderTags = result.get("orderTags");
            String calculatePrice = result.get("calculatePrice");

            // orderID
            holder.orderID.setText(id);
            // calculatePrice
            holder.calculatePrice.setText(calculatePrice);
            // name
            if (portion == null || portion.equals("Normal"))
                holder.name.setText(String.format("%s", name));
            else
                holder.name.setText(String.format("%s\n%s", name, portion));
            // status
            holder.status.setText(states);

            // orderTags is split on commas, then each entry loses its brackets and is split on
            // "|". For example, "[2|Cheese|1.5],[1|Salt]" gives quantity "2", name "Cheese", price
            // "1.50", then quantity "", name "Salt", price "".
            String[] tagsSplit;

            if (orderTags != null)
                tagsSplit = orderTags.split(",");
            else
                tagsSplit = new String[0];

            if (tagsSplit.length > 0)
                tagsSplit[0] = tagsSplit[0].trim();


            // ************** Start Add Tag List to Adapter ******************** //

            ArrayList<HashMap<String, String>> tagList = new ArrayList<>();

            for (int i = 0; i < tagsSplit.length; i++) {

                tagsSplit[i] = tagsSplit[i].replace("[", "");
                tagsSplit[i] = tagsSplit[i].replace("]", "");
                tagsSplit[i] = tagsSplit[i].trim();

                String[] pieces = tagsSplit[i].split("\\|");


                // Entries with fewer than two "|" pieces are dropped.
                if (pieces.length > 1) {
                    String tQuantity = "";
                    String tName = "";
                    String tPrice = "";

                    // pieces[0] must parse as an integer or parseInt throws; a quantity of 1 or
                    // less is shown blank.
                    if (pieces[0] != null && Integer.parseInt(pieces[0]) > 1)
                        tQuantity = pieces[0];

                    if (pieces[1] != null)
                        tName = pieces[1];

                    // The price is shown only when it is present and positive, formatted with US
                    // two decimals.
                    if (pieces.length > 2 && pieces[2] != null && Double.parseDouble(pieces[2]) > 0)
                        tPrice = String.format(Locale.US, "%.2f", Double.parseDouble(pieces[2]));

                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", tName);
                    map.put("quantity", tQuantity);
                    map.put("price", tPrice);
                    tagList.add(map);
                }
            }


            // The TagAdapter receives this row's itemView, and each tag row's view keeps it as its
            // tag.
            final TagAdapter adapter = new TagAdapter(tagList, holder.itemView);
            adapter.setHasStableIds(true);


            // The nested adapter is attached 100 ms later through a post on the tag list; the
            // click listener below is set before that runs.
            holder.tagList.postDelayed(() -> holder.tagList.setAdapter(adapter), 100);

            adapter.setOnItemClickListener(view -> {

                // The holder comes from the row view's tag, which the TicketViewHolder constructor
                // sets.
                TicketViewHolder holderx = (TicketViewHolder) holder.itemView.getTag();

                // Seçilen ticket stringe alındı [ Qty (SelectedQty) ]
                String quantityTxt = holderx.quantity.getText().toString();
                // Java's split drops trailing empty strings, so "3 " gives ["3"] when nothing is
                // selected and "3 (2)" gives ["3","(2)"]. Trace with price text "30.00": the first
                // tap sets "3 (1)" with 10.0 in the cart, the next sets "3 (2)" with 20.0, and the
                // fourth gives a count of 4, which is over 3, so the row is cleared.
                String[] quantitySplit = quantityTxt.split(" ");

                if (quantitySplit.length > 1) {

                    int countX = Integer.parseInt(quantitySplit[1].
                            replace("(", "").
                            replace(")", ""));

                    countX++;

                    if (countX > Double.parseDouble(quantitySplit[0])) {
                        if (holderx.calculatePrice.getText().toString().equals("true") ||
                                holderx.calculatePrice.getText().toString().equals("True")) {
                            payment.paymentCart.remove(holderx.orderID.getText().toString());
                            payment.calculate();
                        }
                        String quantityText = String.format("%s ", quantitySplit[0]);
                        holderx.quantity.setText(quantityText);
                        holder.itemView.setSelected(false);
                    } else {
                        // The price text holds the line total, so dividing by the quantity gives
                        // the unit price; a comma decimal is turned into a dot, and empty text
                        // counts as 0.
                        double linePrice = holderx.price.getText().length() == 0 ? 0 : Double.valueOf(holderx.price.getText().toString().replace(",", "."));
                        double unitPrice = linePrice / Double.valueOf(quantitySplit[0]);
                        double realPrice = countX * unitPrice;
                        if (holderx.calculatePrice.getText().toString().equals("true") ||
                                holderx.calculatePrice.getText().toString().equals("True")) {
                            payment.paymentCart.put(holderx.orderID.getText().toString(), realPrice);
                            payment.calculate();
                        }
                        String quantityText = String.format(Locale.US, "%s (%d)", quantitySplit[0], countX);
                        holderx.quantity.setText(quantityText);
                        holder.itemView.setSelected(true);
                    }

                } else {

                    String quantityText = String.format("%s (1)", quantitySplit[0]);
                    holderx.quantity.setText(quantityText);
                    holder.itemView.setSelected(true);

                    double linePrice = holderx.price.getText().length() == 0 ? 0 : Double.valueOf(holderx.price.getText().toString().replace(",", "."));
                    double realPrice = linePrice / Double.valueOf(quantitySplit[0]);

                    if (holderx.calculatePrice.getText().toString().equals("true") ||
                            holderx.calculatePrice.getText().toString().equals("True")) {
                        payment.paymentCart.put(holderx.orderID.getText().toString(), realPrice);
                        payment.calculate();
                    }
                }

                // When no line is selected in the cart, the payment screen shows the remaining
                // amount as its total.
                if (payment.paymentCart.size() == 0)
                    payment.showRemainingAsTotal();


            });

            // ************** Add Tag List to Adapter Finish ******************** //



            // ********** TİCKET QUANTITY AND PRICE ********** //

            if (quantity == null)
                quantity = "0";

            // A whole quantity prints without decimals (2.0 as "2"), and a fractional one prints
            // with two (1.5 as "1.50"). The trailing space added below is what the tag click
            // handler splits on.
            double quantityD = Double.parseDouble(quantity);
            String quantityFormatter;

            if (quantityD % 1 == 0)
                quantityFormatter = new DecimalFormat("####").format(quantityD);
            else
                quantityFormatter = String.format(Locale.US, "%.2f", quantityD);


            // quantity
            String resultQuantity = String.format("%s ", quantityFormatter);
            holder.quantity.setText(resultQuantity);


            // price
            if (price == null)
                price = "0";

            double priceD = Double.parseDouble(price);
            // The displayed price is quantity times unit price, for example 2 × 4.5 giving "9.00";
            // a zero unit price shows empty text.
            double priceTotal = quantityD * priceD;

            String priceFormatter = String.format(Locale.US, "%.2f", priceTotal);
            if (priceD == 0.0)
                priceFormatter = "";

            holder.price.setText(priceFormatter);


            // The status line and the tag list are hidden when they have nothing to show.
            if (holder.status.getText().toString().length() > 0)
                holder.status.setVisibility(View.VISIBLE);
            else
                holder.status.setVisibility(View.GONE);


            if (tagList.size() > 0)
                holder.tagList.setVisibility(View.VISIBLE);
            else
                holder.tagList.setVisibility(View.GONE);
        }
    }


    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        TicketViewHolder itemRow = new TicketViewHolder(itemView);


        // The row, the name and the tag list all share the static listener as it stands at
        // creation time.
        itemRow.itemView.setOnClickListener(onItemClickListener);
        itemRow.name.setOnClickListener(onItemClickListener);


        itemRow.tagList.setOnClickListener(onItemClickListener);

        return itemRow;
    }


    /**
     * An inner class, so it can use the adapter's context and its shared view pool.
     */
    class TicketViewHolder extends RecyclerView.ViewHolder {

        public TextView quantity;
        public TextView status;
        public TextView price;
        public TextView name;
        public TextView calculatePrice;
        public TextView orderID;
        public RecyclerView tagList;

        TicketViewHolder(View itemView) {
            super(itemView);

            quantity = itemView.findViewById(R.id.quantity);
            status = itemView.findViewById(R.id.status);
            price = itemView.findViewById(R.id.price);
            name = itemView.findViewById(R.id.name);
            calculatePrice = itemView.findViewById(R.id.calculatePrice);
            orderID = itemView.findViewById(R.id.orderID);


            tagList = itemView.findViewById(R.id.tagList);

            // Setup the reyclerView
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };

            tagList.setLayoutManager(layoutManager);
            tagList.setHasFixedSize(true);
            tagList.setDrawingCacheEnabled(true);
            tagList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            tagList.setRecycledViewPool(viewPool);
            tagList.setNestedScrollingEnabled(false);


            // The row view's tag points to this holder and the name's tag points to the row view,
            // so click handlers can get from a clicked view back to the holder.
            itemView.setTag(this);
            name.setTag(itemView);
        }

    }
}
