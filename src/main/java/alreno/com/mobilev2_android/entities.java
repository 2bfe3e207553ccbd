package alreno.com.mobilev2_android;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import microsoft.aspnet.signalr.client.Logger;

public class entities extends AppCompatActivity {
    public static entities thisEntities;
    public static String coklu_secimde_secili_ticket_id = "";
    public static String user_ayar_ticket_kontrolu_icin = "";
    public static int lastServerStatus = 0;
    public static Logger logger = message -> android.util.Log.d("SignalR", message);
    public static ArrayList<HashMap<String, String>> urunlerIcinarraylist = new ArrayList<>();
    public static String nameKey = "name";
    public static String colorKey = "color";
    public static String labelColorKey = "labelColor";
}
