package alreno.com.mobilev2_android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only sets the layout; it has no logic of its own.
 */
public class order_tags extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tags);


    }
}
