package alreno.com.mobilev2_android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A clickable box of the payment screen: built in code for calculation buttons and inflated from
 * the layout for the "all" key.
 */
public class DynamicLayout extends RelativeLayout {

    public DynamicLayout(Context context) {
        super(context);
    }

    /**
     * Used when the box is inflated from XML; the one-argument constructor serves boxes built in
     * code.
     */
    public DynamicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
