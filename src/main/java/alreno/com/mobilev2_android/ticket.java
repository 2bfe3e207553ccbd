package alreno.com.mobilev2_android;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ticket extends AppCompatActivity {
    public static String z = "status";
    public static JSONArray tags = new JSONArray();
    public static ArrayList<String> notEnteredTagList = new ArrayList<>();
    public static ArrayList<String> notEnteredNotAskBeforeTagList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> tagarraylist = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> ticket_tag_groups = new ArrayList<>();
    public static ticket thisTicket;

    ArrayList<HashMap<String, String>> currentTagArrayList = new ArrayList<>();
    ArrayList<HashMap<String, String>> product_arraylist = new ArrayList<>();
    ArrayList<Integer> dialogTicketIds = new ArrayList<>();
    ArrayList<Integer> selectedTicketIds = new ArrayList<>();
    HashMap<String, String> ticketNotes = new HashMap<>();
    HashMap<String, String> ticketNumbers = new HashMap<>();
    HashMap<String, String> ticketOrderTotals = new HashMap<>();
    HashMap<String, String> ticketTotalAmounts = new HashMap<>();
    JSONArray ticketEntities = new JSONArray();
    JSONArray ticketOrders = new JSONArray();
    JSONArray ticketStates = new JSONArray();
    JSONObject ticketCountResponse;
    JSONObject ticketsResponse;
    ListView productListView;
    String customerEntityType = "";
    String initialTicketId = "";
    String isCustomer = "";
    String noteText = "";
    String orderTotal = "0";
    String pendingCustomerName = "";
    String remainingAmount = "0";
    String selectedTicketId = "";
    String tableName = "";
    String tagGroupName = "";
    String tagsShown = "";
    String tempMadd = "";
    String ticketId = "";
    String ticketIdList = "";
    String ticketNote = "";
    String ticketNumber = "";
    String ticketSelected = "0";
    String ticketStatus = "";
    String ticketUid = "";
    String totalAmount = "0";
    String transferMode = "";
    String userCheckFlag = "";
    TextView calculatedTextView;
    TextView calculatedTitleView;
    TextView noteTextView;
    boolean hasPendingCustomer;
    FirebaseFirestore firestoreDB;
    database database;
    int hasUnsentOrders;
    int sentOrderCount;
    int ticketCount;
    int ticketExists;
    int ticketLoaded;
    ticket_product_adapter productAdapter;
    AlertDialog alertDialog;
    AlertDialog ticketsDialog;

    static void _lambda$onCreate$0(ticket owner, String id, String name, String quantity, String price, View view) {
    }

    void ticket_oper() {
    }

    void ticket_yok_ise_uyar() {
    }

    void adisyon_birlestir() {
    }

    void musterisec(String name) {
    }

    void musterisecek(String name) {
    }

    void masadegisimi(String name) {
    }

    void errorDialogMaker(String message, String op) {
    }

    class ticketadetkontrol {
        final ticket outer = ticket.this;
    }
}
