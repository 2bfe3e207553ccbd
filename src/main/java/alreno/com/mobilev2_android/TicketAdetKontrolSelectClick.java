/*
 * Toggles a ticket in and out of outer.selectedTicketIds when its number button in the picker is
 * tapped, and colours the button to match: blue #0078d7 when selected, the row grey #f5f5f5 when
 * not. For example, with [12], tapping 15 gives [12, 15] and tapping 12 then gives [15].
 */
package alreno.com.mobilev2_android;

import android.graphics.Color;
import android.view.View;

class TicketAdetKontrolSelectClick implements View.OnClickListener {
    final TicketAdetKontrolListener listener;
    final String ticketId;

    TicketAdetKontrolSelectClick(TicketAdetKontrolListener listener, String ticketId) {
        this.listener = listener;
        this.ticketId = ticketId;
    }

    @Override
    public void onClick(View view) {
        String color;
        int n;
        if (this.listener.adetKontrol.outer.selectedTicketIds.size() != 0) {
            n = this.listener.adetKontrol.outer.selectedTicketIds.size();
            String deger = "Hayır";
            for (int m = 0; m < n; m++) {
                if (this.listener.adetKontrol.outer.selectedTicketIds.get(m).equals(Integer.valueOf(ticketId)))
                    deger = "Evet";
            }
            if (deger.equals("Evet")) {
                // Passing an Integer object rather than an int selects removal by value, so ticket
                // 12 is removed instead of the element at position 12.
                this.listener.adetKontrol.outer.selectedTicketIds.remove(Integer.valueOf(ticketId));
                color = "#f5f5f5";
            } else {
                this.listener.adetKontrol.outer.selectedTicketIds.add(Integer.valueOf(ticketId));
                color = "#0078d7";
            }
        } else {
            this.listener.adetKontrol.outer.selectedTicketIds.add(Integer.valueOf(ticketId));
            color = "#0078d7";
        }
        view.setBackgroundColor(Color.parseColor(color));
    }
}
