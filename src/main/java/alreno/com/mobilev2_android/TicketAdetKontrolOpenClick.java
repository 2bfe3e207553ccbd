/*
 * Opens the ticket whose picker row was tapped. The row's view id, set to the ticket id, becomes
 * selectedTicketId and the shared chosen-ticket id and is saved under "ticketilksefer";
 * ticket_oper() then loads that ticket.
 */
package alreno.com.mobilev2_android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class TicketAdetKontrolOpenClick implements View.OnClickListener {
    final TicketAdetKontrolListener listener;

    TicketAdetKontrolOpenClick(TicketAdetKontrolListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        Integer num = view.getId();
        this.listener.adetKontrol.outer.selectedTicketId = num.toString();
        entities.coklu_secimde_secili_ticket_id = num.toString();
        this.listener.adetKontrol.outer.ticketSelected = "1";
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this.listener.adetKontrol.outer.getApplicationContext()).edit();
        sp.putString("ticketilksefer", this.listener.adetKontrol.outer.selectedTicketId);
        // commit() writes synchronously, so the id is stored before ticket_oper() runs.
        sp.commit();
        this.listener.adetKontrol.outer.ticket_oper();
    }
}
