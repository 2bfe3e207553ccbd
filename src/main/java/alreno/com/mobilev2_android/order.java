package alreno.com.mobilev2_android;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.HashMap;

public class order extends AppCompatActivity {
    public static final String NAME = "name";
    public static final String PRICE = "price";
    public static final String QUANTITY = "quantity";
    public static double secilimiktarUrunArama = 1;

    public void satirekle(String productId, String name, String id) {
    }

    static void _lambda$addTags$34(order owner, HashMap line, String groupKey, String tagKey, HashMap tag, int position, View view) {
    }
}
