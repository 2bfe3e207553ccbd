/*
 * A click listener that captures a ticket screen's owner and one line's id, name, quantity and
 * price strings when it is built, and on click passes them with the clicked view to the static
 * ticket.onUnsentLineClick.
 */
package alreno.com.mobilev2_android;

import android.view.View;

public final class TicketClickListener implements View.OnClickListener {
    private final ticket owner;
    private final String id;
    private final String name;
    private final String quantity;
    private final String price;

    public TicketClickListener(ticket owner, String id, String name, String quantity, String price) {
        this.owner = owner;
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.price = price;
    }

    @Override
    public final void onClick(View view) {
        ticket.onUnsentLineClick(this.owner, this.id, this.name, this.quantity, this.price, view);
    }
}
