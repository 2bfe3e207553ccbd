/*
 * An adapter for the nested tag list of a payment row. Each item is a map whose quantity, name and
 * price strings fill three text views. Each text view's tag is its tag row view, whose own tag is
 * the parent row view, so one click listener can reach the parent row.
 */
package alreno.com.mobilev2_android;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {
    private ArrayList<HashMap<String, String>> data;
    private View viewItem;
    /**
     * Applied only in onCreateViewHolder, so it must be set before the list first creates holders.
     */
    private View.OnClickListener onItemClickListener;

    TagAdapter(ArrayList<HashMap<String, String>> data, View viewItem) {
        this.data = data;
        this.viewItem = viewItem;
    }

    void setOnItemClickListener(View.OnClickListener clickListener) {
        this.onItemClickListener = clickListener;
    }
    @Override
    public int getItemCount() {
        if (data == null)
            return 0;
        else
            return data.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the stable id that PaymentProductAdapter turns on.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_order_tags;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> result = this.data.get(position);

        TextView tagQuantity = holder.tagQuantity;
        TextView tagName = holder.tagName;
        TextView tagPrice = holder.tagPrice;

        String quantity = result.get("quantity");
        String name = result.get("name");
        String price = result.get("price");

        // A missing quantity shows as a single space; the name and price are set as they are.
        if (quantity == null)
            quantity = " ";

        tagQuantity.setText(quantity);
        tagName.setText(name);
        tagPrice.setText(price);
    }

    @NonNull
    @Override
    public TagAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        ViewHolder itemRow = new ViewHolder(itemView);

        // The holder returned below wraps the same itemView, so it finds the same three text views
        // that get the listener here.
        itemRow.tagName.setOnClickListener(onItemClickListener);
        itemRow.tagPrice.setOnClickListener(onItemClickListener);
        itemRow.tagQuantity.setOnClickListener(onItemClickListener);

        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tagQuantity;
        private TextView tagName;
        private TextView tagPrice;

        ViewHolder(View itemView) {
            super(itemView);

            tagName = itemView.findViewById(R.id.tagName);
            tagPrice = itemView.findViewById(R.id.tagPrice);
            tagQuantity = itemView.findViewById(R.id.tagQuantity);

            // This builds the tag chain: text view to tag row view to parent row view.
            itemView.setTag(viewItem);
            tagName.setTag(itemView);
            tagPrice.setTag(itemView);
            tagQuantity.setTag(itemView);
        }
    }
}
