/*
 * A click listener that captures the order screen's owner, the ticket and tag maps, the group and
 * tag keys and a list position when it is built, and on click passes them with the clicked view to
 * the static order.onOrderTagClick.
 */
package alreno.com.mobilev2_android;

import android.view.View;

import java.util.HashMap;

public final class OrderTagClickListener implements View.OnClickListener {
    private final order owner;
    private final HashMap ticketMap;
    private final String groupKey;
    private final String tagKey;
    private final HashMap tagMap;
    private final int position;

    public OrderTagClickListener(order owner, HashMap ticketMap, String groupKey, String tagKey, HashMap tagMap, int position) {
        this.owner = owner;
        this.ticketMap = ticketMap;
        this.groupKey = groupKey;
        this.tagKey = tagKey;
        this.tagMap = tagMap;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        order.onOrderTagClick(owner, ticketMap, groupKey, tagKey, tagMap, position, view);
    }
}
