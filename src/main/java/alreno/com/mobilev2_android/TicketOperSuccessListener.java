/*
 * Receives the success result of the same Firestore error-log write, and the empty body leaves all
 * state unchanged.
 */
package alreno.com.mobilev2_android;

import com.google.android.gms.tasks.OnSuccessListener;

class TicketOperSuccessListener implements OnSuccessListener<Void> {
    final TicketOperListener listener;

    TicketOperSuccessListener(TicketOperListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void result) {
    }
}
