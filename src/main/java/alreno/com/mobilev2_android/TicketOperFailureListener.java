/*
 * Receives the failure result of the Firestore error-log write made in TicketOperListener.onError.
 * The empty body leaves the screen and all state unchanged.
 */
package alreno.com.mobilev2_android;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class TicketOperFailureListener implements OnFailureListener {
    final TicketOperListener listener;

    TicketOperFailureListener(TicketOperListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
    }
}
