/*
 * Drives the ticket payment screen: it loads a ticket from the server, lists its orders, shows
 * totals, tips, other calculations and the balance, and lets the user pay by payment type or add a
 * calculation. onCreate reads settings and starts loadTerminalTicket, which leads to getTicket,
 * while two helper requests build the payment and calculation button rows. A payment runs
 * payTerminalTicket, closeTerminalTicket, postTicketRefreshMessage, loadTerminalTicket and
 * getTicket in turn, each started from the previous step's response callback; a calculation joins
 * the same chain at closeTerminalTicket. The keypad, order-row taps and the static helpers
 * calculate and showRemainingAsTotal share the static EditTexts totalAmount and remainingAmount,
 * the static paymentCart and the static _remainingAmount. One AlertDialog field holds whichever
 * loading or result dialog is up, and isPayment tells getTicket whether to report a payment.
 */
package alreno.com.mobilev2_android;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class payment extends AppCompatActivity {
    /**
     * Balance string from the last getTicket response. It is static so the static calculate and
     * showRemainingAsTotal can read it; both parse it as a double, so getTicket must have filled
     * it before an order row, the X key or the Balance key reaches them.
     */
    private static String _remainingAmount;
    private TextView balanceAmount;
    Integer backButtonSetting;
    String entitySetting;
    String customerEntityType;
    String automationSetting;
    String serverIp;
    String helperPortSetting;
    String serverPort;
    String screensSetting;
    String ticketType;
    String terminal;
    String noText = "hayır";
    Map<String, String> paymentTypesMap = new HashMap<>();
    public static Map<String, Double> listedenSecerekToplamHashMap = new LinkedHashMap<>();
    // orders view items cart
    public static Map<String, Double> paymentCart = new LinkedHashMap<>();
    private double failedTipAmount = 0;
    private double failedPayAmount = 0;
    private String tipType, paymentType;
    /**
     * The one dialog this screen tracks. loadingDialogMaker and both processDialogMaker overloads
     * dismiss and null it before showing their own, so a new dialog replaces the previous one
     * rather than stacking on it.
     */
    private AlertDialog alertDialog;
    private AlertDialog deviceListDialog;
    private AlertDialog batteryAlertDialog;
    private GridLayout calculationTypesLayout;
    private LinearLayout calculationTypesRoot;
    private String access_token;
    public static String _merchantID, _authKey, _terminalID;
    /**
     * Set to 1 by payTerminalTicket and cleared when a payment request fails or once getTicket has
     * shown the payment result. While it is 1, getTicket follows its refresh with a payment
     * dialog; while 0, a refresh only updates the screen or, at zero balance, leaves for the
     * entities screen.
     */
    private int isPayment = 0;
    private int refundProcess = 0;
    private double paymentValue = 0;
    // View values
    private String _result, _amount, _reference_id, _totalAmount, _id, _merchant_receipt, _cardNumber, _cardHolderName, _number, _entityName;
    private double _tipAmount, _oldTipAmount;
    private ImageView loadingImage;
    private boolean tipFailed = false, payFailed = false;
    private boolean isPayTransactionFailDialogGranted = false, isTipTransactionFailDialogGranted = false;
    // Customer receipt string
    private String fullCustomerReceipt;
    private String customer_receiptString, authorization_agreement, signature_text, verbiage, referenceID, saleID;
    private TextView deviceShow;
    private boolean isShownDeviceList = false, isDeviceListCancelled = false, isCancelling = false;
    private Context context;
    private ListView deviceList;
    /**
     * Keypad key whose measured height is copied onto every generated payment and calculation
     * button, so they match its row height.
     */
    DynamicLayout buttonAll;

    private RecyclerView ordersView;
    /**
     * The same list instance is handed to PaymentProductAdapter in onCreate, so getTicket clears
     * and refills it in place; assigning a new list here would leave the adapter holding the old
     * one.
     */
    public static ArrayList<HashMap<String, String>> orderList;
    private GridLayoutManager layoutManager;
    private PaymentProductAdapter adapter;

    public static ArrayList<HashMap<String, String>> product_arraylist_payment;

    /**
     * Snapshot of _remainingAmount taken just before a payment is sent; getTicket compares the
     * paid amount with it to work out the change once the ticket reaches zero.
     */
    private String _lastRemainingAmount;

    private String transactionID;
    private String dateTime;

    String userRole = "";

    /**
     * selectedTicketId, tableName and terminalId are overwritten from the intent extras in
     * onCreate; paymentTypeName is replaced by the name of the payment button pressed, just before
     * payTerminalTicket runs.
     */
    String tickettagButtonPressed = "", paymentTypeName = "Cash", tableChangeConfig = "", otherStaffConfig = "", tickettagSelected = "", selectedTicketId = "0", tableName = "", terminalId = "";

    /**
     * Adds a calculation named by tipType with the given amount to the terminal's open ticket,
     * then on any HTTP success continues with closeTerminalTicket, so the ticket is closed, the
     * refresh message posted and the ticket reloaded. The response body is only logged, not
     * checked; on a request error the chain stops and nothing is shown to the user.
     */
    private void addCalculationToTerminalTicket(double calculatePrice) {
        try {
            // terminalId and tipType are placed between quotes, while the amount goes in unquoted
            // as Double's string form, e.g. 12.5 becomes amount:12.5.
            String addCalculationQuery = "mutation m{addCalculationToTerminalTicket(terminalId:\"" + terminalId + "\",calculationName:\"" +
                    tipType + "\",amount:" + calculatePrice + "){id,states{state,stateName},totalAmount,remainingAmount}}";
            Log.e("addCalculationToTicket", addCalculationQuery);

            JSONObject addCalculationParam = new JSONObject();
            addCalculationParam.put("query", addCalculationQuery);

            // Every server call in this class posts a JSON body of the form {"query": ...} to
            // /api/graphql on serverIp and serverPort with the stored token as a Bearer header;
            // the analytics listener only logs timing and received bytes.
            AndroidNetworking.post("http://" + serverIp + ":" + serverPort + "/api/graphql")
                    .addJSONObjectBody(addCalculationParam)
                    .addHeaders("Authorization", "Bearer " + access_token)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                        Log.d("", "--> Response Time : " + timeTakenInMillis);
                        Log.d("", "--> Received : " + bytesReceived);
                    })
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            anError.printStackTrace();
                            Log.e("addCalculationError", String.valueOf(anError));
                            Log.e("addCalculationError", "onError errorCode : " + anError.getErrorCode());
                            Log.e("addCalculationError", "onError errorBody : " + anError.getErrorBody());
                            Log.e("addCalculationError", "onError errorDetail : " + anError.getErrorDetail());
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.e("addCalculationResponse", String.valueOf(response));
                            closeTerminalTicket();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the ticket balance back as the amount to pay and empties the input field, e.g. a
     * _remainingAmount of "45.5" shows 45.50. Used when no order row is selected any more and by
     * the X key.
     */
    public static void showRemainingAsTotal() {
        String amountval = String.format(Locale.US, "%.2f", Double.parseDouble(_remainingAmount));
        totalAmount.setText(amountval);
        remainingAmount.setText("");
    }

    /**
     * Turns the selected order amounts into the amount to pay: the values of paymentCart are
     * summed, rounded half up to cents, capped at the ticket balance and written to both
     * totalAmount and the input field remainingAmount, so the payment buttons charge exactly the
     * selected items.
     */
    public static void calculate() {
        Log.e("paymentcart", paymentCart.toString());
        double toplam = 0;
        double roundedToplam = 0;
        // The rounding is redone from the running sum on each pass, so only the last pass counts
        // and the result is the rounded full sum; an empty cart leaves 0 and shows 0.00. new
        // BigDecimal(double) takes the exact binary value, so a sum stored just under a half cent
        // rounds down.
        for (String key : paymentCart.keySet()) {
            toplam += paymentCart.get(key);
            BigDecimal convertedAmount = new BigDecimal(toplam);
            BigDecimal convertedAmountRounded = convertedAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
            roundedToplam = convertedAmountRounded.doubleValue();
        }
        // Double check remaining amount
        boolean tutariasmasin = roundedToplam > Double.valueOf(_remainingAmount);
        // Example: selections of 12.5 and 7.333 sum to 19.833, shown as 19.83; with a balance of
        // 15 the cap writes 15.00 instead.
        if (tutariasmasin) roundedToplam = Double.valueOf(_remainingAmount);
        String amountval = String.format(Locale.US, "%.2f", roundedToplam);
        totalAmount.setText(amountval);
        remainingAmount.setText(amountval);
    }

    /**
     * Closes the terminal's open ticket on the server, the step between a payment or calculation
     * and the refresh message.
     */
    private void closeTerminalTicket() {
        try {
            String terminalTicketQuery = "mutation m{ticket:closeTerminalTicket(terminalId:\"" + terminalId + "\")}";
            JSONObject terminalTicketParam = new JSONObject();
            terminalTicketParam.put("query", terminalTicketQuery);
            Log.e("closeTerminalTicket", terminalTicketQuery);

            AndroidNetworking.post("http://" + serverIp + ":" + serverPort + "/api/graphql")
                    .addJSONObjectBody(terminalTicketParam)
                    .addHeaders("Authorization", "Bearer " + access_token)
                    .addHeaders("Content-Type", "application/json")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                        Log.d("", "--> Response Time : " + timeTakenInMillis);
                        Log.d("", "--> Received : " + bytesReceived);
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            anError.printStackTrace();
                            Log.e("closeTerminalTicketErr", String.valueOf(anError));
                            Log.e("closeTerminalTicketErr", "onError errorCode : " + anError.getErrorCode());
                            Log.e("closeTerminalTicketErr", "onError errorBody : " + anError.getErrorBody());
                            Log.e("closeTerminalTicketErr", "onError errorDetail : " + anError.getErrorDetail());
                            // The refresh is posted on failure too, so the chain goes on towards
                            // the ticket reload whether or not closing succeeded.
                            postTicketRefreshMessage();

                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // do anything with response
                            Log.e("closeTerminalTicketRes", String.valueOf(response));
                            postTicketRefreshMessage();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Take ticket from json object
     */
    private void getTicket() {
        // Fetches ticket selectedTicketId and rebuilds the screen from it: order rows, the totals
        // breakdown, the tip label and the balance fields. It runs after loadTerminalTicket
        // answers. A zero balance ends the screen, and when isPayment is 1 a payment result dialog
        // follows the refresh. A request error or any exception while reading the response
        // dismisses the dialog and finishes the activity.
        try {
            // selectedTicketId goes into the query unquoted, so the extra must hold a numeric id.
            String ticketQuery = "query q{ticket:getTicket(id:" + selectedTicketId + "){id,uid,type,number,note,date,calculations{name,calculationAmount},entities{name,type,id,typeId},totalAmount,remainingAmount,orders{id,uid,name,productId,quantity,portion,price,priceTag,date,lastUpdateDate,number,user,calculatePrice,decreaseInventory,increaseInventory,locked,disablePortionSelection,tags{tagName,tag,price,quantity,rate,userId},states{state,stateName,stateValue}},tags{tagName,tag},states{stateName,state}}}";
            JSONObject ticketParam = new JSONObject();
            ticketParam.put("query", ticketQuery);

            AndroidNetworking.post("http://" + serverIp + ":" + serverPort + "/api/graphql")
                    .addJSONObjectBody(ticketParam)
                    .addHeaders("Authorization", "Bearer " + access_token)
                    .setPriority(Priority.IMMEDIATE)
                    .doNotCacheResponse()
                    .build()
                    .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                        Log.d("", "--> Response Time : " + timeTakenInMillis);
                        Log.d("", "--> Received : " + bytesReceived);
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            anError.printStackTrace();
                            Log.e("getTicketError", String.valueOf(anError));
                            Log.e("getTicketError", "onError errorCode : " + anError.getErrorCode());
                            Log.e("getTicketError", "onError errorBody : " + anError.getErrorBody());
                            Log.e("getTicketError", "onError errorDetail : " + anError.getErrorDetail());
                            // Without a ticket the screen has nothing to show, so the loading
                            // dialog is removed and the activity closes.
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();
                            alertDialog = null;
                            finish();
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // do anything with response
                            Log.e("getTicketResponse", response.toString());
                            try {
                                JSONObject dataObject = response.getJSONObject("data");
                                JSONObject ticketObject = dataObject.getJSONObject("ticket");

                                JSONArray entitiesArray = ticketObject.getJSONArray("entities");
                                JSONArray ordersArray = ticketObject.getJSONArray("orders");
                                JSONArray calculationsArray;
                                // entities and orders are read with getJSONArray, which throws
                                // when they are missing and sends control to the catch below;
                                // calculations may be absent and then counts as empty.
                                if (ticketObject.has("calculations"))
                                    calculationsArray = ticketObject.getJSONArray("calculations");
                                else calculationsArray = new JSONArray();
                                ArrayList<HashMap<String, String>> calcultionsList = new ArrayList<>();
                                _id = ticketObject.getString("id");
                                _number = ticketObject.getString("number");
                                _totalAmount = ticketObject.getString("totalAmount");
                                _remainingAmount = ticketObject.getString("remainingAmount");

                                double rawRemainingAmountValue = Double.parseDouble(_remainingAmount);

                                // !(x > 0) catches zero, negative balances and NaN alike: the
                                // ticket is fully paid, so no rows are built and the method
                                // returns here.
                                if (!(rawRemainingAmountValue > 0)) {

                                    if (isPayment == 1) {
                                        String paymentAmountValue = String.format(Locale.US, "%.2f", payingAmount);
                                        String paymentText = getString(R.string.payment_amount) + " " + paymentAmountValue + "\n" + "\n"
                                                + getString(R.string.payment_remaining) + " " + "0.00";
                                        // Change example: with a balance of 45.50 before paying
                                        // and 50 entered, chargeRaw is 4.50 and a change line is
                                        // added; an exact payment adds none. _lastRemainingAmount
                                        // is used because _remainingAmount now holds the new zero
                                        // balance.
                                        double rawPayAmount = payingAmount;
                                        double rawRemainingAmount = Double.parseDouble(_lastRemainingAmount);
                                        if (rawPayAmount > rawRemainingAmount) {
                                            double chargeRaw = rawPayAmount - rawRemainingAmount;
                                            String chargeValue = String.format(Locale.US, "%.2f", chargeRaw);
                                            paymentText += "\n" + "\n" + getString(R.string.payment_charge) + " " + chargeValue;
                                        }
                                        // isSuccessful is true here, so the dialog's OK finishes
                                        // entities.thisEntities, ticket.thisTicket and this
                                        // activity and opens entities again.
                                        processDialogMaker(getString(R.string.payment_successful), paymentText, false, true, true, false, false, false);

                                        isPayment = 0;
                                        payingAmount = 0;
                                    } else {
                                        // Reached when the reloaded ticket has no balance while no
                                        // payment from this screen is pending; the same three
                                        // activities are finished and entities is started fresh.
                                        entities.thisEntities.finish();
                                        ticket.thisTicket.finish();
                                        payment.this.finish();
                                        Intent intent = new Intent(getApplicationContext(), entities.class);
                                        startActivity(intent);
                                    }
                                    return;
                                }

                                double tipZero = 0;
                                double rawTipAmountValue = tipZero;
                                double rawExtraCalculationValue = tipZero;
                                String tipAmountValue;
                                String extraCalculationValue;
                                // Splits the ticket calculations: those named like tipType add
                                // into the tip, all others into the extra total and the listed
                                // calculations. tipType is only set when a calculation button is
                                // clicked; before that it is null, equals(null) is false, and
                                // every calculation counts as extra.
                                for (int i = 0; i < calculationsArray.length(); i++) {
                                    HashMap<String, String> calculationTemp = new HashMap<>();
                                    JSONObject calculationsItem = calculationsArray.getJSONObject(i);
                                    if (calculationsItem.getString("name").equals(tipType)) {
                                        rawTipAmountValue += Double.parseDouble(calculationsItem.getString("calculationAmount"));

                                    } else {
                                        rawExtraCalculationValue += Double.parseDouble(calculationsItem.getString("calculationAmount"));
                                        calculationTemp.put("name", calculationsItem.getString("name"));
                                        calculationTemp.put("calculationAmount", calculationsItem.getString("calculationAmount"));
                                        calcultionsList.add(calculationTemp);
                                    }
                                }
                                tipAmountValue = String.format(Locale.US, "%.2f", rawTipAmountValue);
                                extraCalculationValue = String.format(Locale.US, "%.2f", rawExtraCalculationValue);
                                try {
                                    // The first entity's name labels the ticket; an empty entities
                                    // array makes getJSONObject(0) throw, which is caught here so
                                    // the name is just left empty.
                                    JSONObject entitiesItem = entitiesArray.getJSONObject(0);
                                    _entityName = entitiesItem.getString("name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    _entityName = "";
                                }

                                _tipAmount = rawTipAmountValue;
                                // Reset arraylist
                                orderList.clear();
                                // Each order becomes a map of display strings for the adapter: id,
                                // name, quantity, price, portion, flattened tags and states, and
                                // calculatePrice as String.valueOf's lower-case "true" or "false".
                                for (int i = 0; i < ordersArray.length(); i++) {
                                    JSONObject orderItem = ordersArray.getJSONObject(i);
                                    String orderID = orderItem.getString("id");
                                    String productID = orderItem.getString("productId");
                                    String orderName = orderItem.getString("name");
                                    String orderQuantity = orderItem.getString("quantity");
                                    String orderPrice = orderItem.getString("price");
                                    String orderPortion = orderItem.getString("portion");
                                    String orderTagsIcin = orderItem.getString("tags");
                                    boolean orderCalculatePrice = orderItem.getBoolean("calculatePrice");

                                    // getString on an array field returns its JSON text, so the
                                    // tags are read as a string and parsed back into a JSONArray
                                    // here.
                                    JSONArray orderTags = new JSONArray(orderTagsIcin);

                                    // Order tag ekleme
                                    ArrayList<HashMap<String, String>> orderTagList = new ArrayList<>();

                                    for (int j = 0; j < orderTags.length(); j++) {
                                        JSONObject ordersItem = orderTags.getJSONObject(j);
                                        HashMap<String, String> orderTagTemp = new HashMap<>();
                                        String orderTag, orderTagPrice, orderTagQuantity;
                                        orderTag = ordersItem.getString("tag");
                                        orderTagPrice = ordersItem.getString("price");
                                        orderTagQuantity = ordersItem.getString("quantity");
                                        orderTagTemp.put("tag", orderTag);
                                        orderTagTemp.put("price", orderTagPrice);
                                        orderTagTemp.put("quantity", orderTagQuantity);
                                        orderTagList.add(orderTagTemp);
                                    }


                                    // Only states named GStatus are kept, each added as a space
                                    // plus its state, so two such states X and Y give " X Y".
                                    StringBuilder orderStatesAppend = new StringBuilder();
                                    JSONArray orderStates = orderItem.getJSONArray("states");
                                    for (int j = 0; j < orderStates.length(); j++) {
                                        JSONObject ordersstatesItem = orderStates.getJSONObject(j);
                                        if (ordersstatesItem.getString("stateName").equals("GStatus")) {
                                            orderStatesAppend.append(" ").append(ordersstatesItem.getString("state"));
                                        }

                                    }

                                    String orderStatesStringiAppend = orderStatesAppend.toString();

                                    String orderTagsRaw;

                                    // Tags are flattened as quantity|tag|price joined by commas,
                                    // e.g. two tags give "1|A|2.5,2|B|0"; no tags give an empty
                                    // string.
                                    StringBuilder orderTagsAppended = new StringBuilder();
                                    if (orderTagList.size() > 0) {
                                        for (int j = 0; j < orderTagList.size(); j++) {
                                            if (j > 0)
                                                orderTagsAppended.append(",");
                                            HashMap<String, String> orderTagTemp = orderTagList.get(j);
                                            Log.e("tagList", orderTagTemp.toString());
                                            orderTagsAppended.append(orderTagTemp.get("quantity")).append("|").
                                                    append(orderTagTemp.get("tag")).append("|").append(orderTagTemp.get("price"));

                                        }
                                    }


                                    orderTagsRaw = orderTagsAppended.toString();

                                    int portionSayEdit = 0;

                                    // db.portion_rowcount is called with the product id; above 1
                                    // the portion text is kept, otherwise it is blanked so nothing
                                    // shows. Integer.parseInt throws on a non-numeric productId,
                                    // which ends in the outer catch and closes the screen.
                                    portionSayEdit = db.portion_rowcount(Integer.parseInt(productID));

                                    if (portionSayEdit > 1) orderPortion = orderPortion + "";
                                    else orderPortion = "";

                                    HashMap<String, String> orderTemp = new HashMap<>();
                                    orderTemp.put("id", orderID);
                                    orderTemp.put("name", orderName);
                                    orderTemp.put("quantity", orderQuantity);
                                    orderTemp.put("price", orderPrice);
                                    orderTemp.put("portion", orderPortion);
                                    orderTemp.put("orderTags", orderTagsRaw);
                                    orderTemp.put("states", orderStatesStringiAppend);
                                    orderTemp.put("calculatePrice", String.valueOf(orderCalculatePrice));

                                    orderList.add(orderTemp);
                                }
                                // The adapter already holds orderList, so a notify is enough to
                                // redraw the rows.
                                adapter.notifyDataSetChanged();

                                // Apply necessary changes to total amount
                                topTotalAmountText.setText("");
                                topTotalAmount.setText("");

                                // aa collects the labels and bb the amounts, line for line; each
                                // block below appends the same line breaks and tabs to both so the
                                // two TextViews stay aligned row by row.
                                SpannableStringBuilder aa = new SpannableStringBuilder();
                                SpannableStringBuilder bb = new SpannableStringBuilder();

                                // Eğer ticket toplamı 0'dan fazla ya da hesaplamalar dizisi 0 değerden fazla ise
                                int paymentCase = 0;
                                String grandTotal = _remainingAmount;
                                double rawTotalAmount = Double.parseDouble(_totalAmount),
                                        rawGrandTotalValue = Double.parseDouble(grandTotal),
                                        rawTipAmount = Double.parseDouble(tipAmountValue),
                                        rawExtraCalculation = Double.parseDouble(extraCalculationValue);

                                // Three derived values feed the breakdown. Example: total 60, tip
                                // 5, extras 3 and balance 20 give a ticket amount of 52.00, a
                                // subtotal of 55.00 and chanre, the amount already paid, of 40.00.
                                String ticketAmountWithoutTipTotal = String.format(Locale.US, "%.2f", rawTotalAmount - rawTipAmount - rawExtraCalculation),
                                        subTotalTotal = String.format(Locale.US, "%.2f", Double.parseDouble(ticketAmountWithoutTipTotal) + rawExtraCalculation),
                                        chanre = String.format(Locale.US, "%.2f", rawTotalAmount - rawGrandTotalValue);

                                // paymentCase records the layout so far: 1 once the ticket amount
                                // heads the list because there is a tip or another calculation, 2
                                // once other calculations have been listed, which later makes the
                                // tip block add a subtotal line first.
                                if (rawTipAmount > 0 || calcultionsList.size() > 0) {
                                    aa.append(getString(R.string.payment_tickettotal));
                                    bb.append(ticketAmountWithoutTipTotal);
                                    paymentCase = 1;
                                }
                                // Each non-tip calculation adds an indented name and amount pair,
                                // both colored with R.color.approved.
                                if (calcultionsList.size() > 0) {
                                    for (int j = 0; j < calcultionsList.size(); j++) {
                                        HashMap<String, String> calculations = calcultionsList.get(j);
                                        if (calculations.containsKey("calculationAmount")) {

                                            aa.append("\n").append("\t");
                                            bb.append("\n").append("\t");

                                            SpannableString calcNameToTotalAmount = new SpannableString(calculations.get("name") + ":");
                                            calcNameToTotalAmount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.approved)),
                                                    0, calcNameToTotalAmount.length(), 0);
                                            aa.append(calcNameToTotalAmount);

                                            String amountVallled = String.format(Locale.US, "%.2f", Double.parseDouble(calculations.get("calculationAmount")));

                                            SpannableString calcAmountToTotalAmount = new SpannableString(amountVallled);
                                            calcAmountToTotalAmount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.approved)),
                                                    0, calcAmountToTotalAmount.length(), 0);
                                            bb.append(calcAmountToTotalAmount);

                                        }
                                    }
                                    paymentCase = 2;
                                }

                                // At paymentCase 2 a subtotal line, the ticket amount plus extras,
                                // comes before the tip; at 1 the tip follows the ticket amount
                                // directly. The tip line itself is an indented colored pair.
                                if (rawTipAmount > 0) {
                                    // Eğer satıra normal string ise ticket amount total amount yaz
                                    if (paymentCase == 0) {
                                        aa.append("\n");
                                        bb.append("\n");
                                        aa.append(getString(R.string.payment_tickettotal));
                                        bb.append(ticketAmountWithoutTipTotal);
                                    } else if (paymentCase == 2) {
                                        aa.append("\n");
                                        bb.append("\n");
                                        aa.append(getString(R.string.payment_subtotal));
                                        bb.append(subTotalTotal);
                                    }
                                    aa.append("\n").append("\t");
                                    bb.append("\n").append("\t");
                                    SpannableString tiptoTotalAmount = new SpannableString("Tip:");
                                    tiptoTotalAmount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.approved)),
                                            0, tiptoTotalAmount.length(), 0);
                                    aa.append(tiptoTotalAmount);
                                    SpannableString tipAmountToTotalAmount = new SpannableString(tipAmountValue);
                                    tipAmountToTotalAmount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.approved)),
                                            0, tipAmountToTotalAmount.length(), 0);
                                    bb.append(tipAmountToTotalAmount);

                                    // Ticket tip amount show
                                    tipView.setVisibility(View.VISIBLE);
                                    // The separate tip label reads e.g. "Tip: +5.00" in green;
                                    // with no tip it is hidden and emptied so an earlier value
                                    // doesn't linger after a reload.
                                    String formattedTip = String.format("Tip: +%s", tipAmountValue);
                                    tipView.setText(formattedTip);
                                    tipView.setTextColor(Color.parseColor("#008000"));

                                } else {

                                    tipView.setVisibility(View.INVISIBLE);
                                    tipView.setText("");

                                }
                                // When part of the ticket is already paid, the grand total and the
                                // paid amount are added, e.g. 60 and 40.00 for a balance of 20.
                                // The total is shown as the server sent it, not reformatted.
                                if (rawTotalAmount > rawGrandTotalValue) {
                                    aa.append("\n").append(getString(R.string.payment_grandtotal))
                                            .append("\n").append("\t");
                                    SpannableString aaspecial = new SpannableString(getString(R.string.payment_charge_remaining));
                                    aaspecial.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.approved)),
                                            0, aaspecial.length(), 0);
                                    aa.append(aaspecial);

                                    bb.append("\n").append(_totalAmount).append("\n").append("\t");
                                    SpannableString chanreToTotalAmount = new SpannableString(chanre);
                                    chanreToTotalAmount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.approved)),
                                            0, chanreToTotalAmount.length(), 0);
                                    bb.append(chanreToTotalAmount);
                                }

                                // The balance line ends the list in both branches; the line break
                                // is skipped only when nothing came before it, so a ticket with no
                                // tip, calculation or earlier payment shows a single balance row.
                                if (aa.toString().length() > 0) {
                                    aa.append("\n").append(getString(R.string.balance));
                                } else aa.append(getString(R.string.balance));

                                if (bb.toString().length() > 0) {
                                    bb.append("\n").append(grandTotal);
                                } else bb.append(grandTotal);

                                // Set top total amount text
                                topTotalAmount.setText(aa);
                                // Set ticket amount
                                topTotalAmountText.setText(bb);


                                // Set values to views
                                totalAmount.setText(String.format(Locale.US, "%.2f", Double.parseDouble(_remainingAmount)));
                                // The balance prefills totalAmount and balanceAmount with two
                                // decimals, replacing any earlier split or selected-item amount.
                                ticketNO.setText(_number);
                                entityName.setText(_entityName);
                                balanceAmount.setText(String.format(Locale.US, "%.2f", Double.parseDouble(_remainingAmount)));

                                // The loading dialog is removed before a possible result dialog;
                                // without a pending payment the refresh ends here.
                                if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
                                alertDialog = null;
                                if (isPayment != 1) return;
                                String paymentAmountValue = String.format(Locale.US, "%.2f", payingAmount);
                                String paymentText = getString(R.string.payment_amount) + " " + paymentAmountValue + "\n" + "\n"
                                        + getString(R.string.payment_remaining) + " " + String.format(Locale.US, "%.2f",
                                        Double.parseDouble(_remainingAmount));

                                // Partial payment: isSuccessful is false, so OK only closes the
                                // dialog and clears the input, leaving the screen on the updated
                                // ticket.
                                processDialogMaker(getString(R.string.payment_successful), paymentText, false, true, false, false, false, false);
                                isPayment = 0;
                                payingAmount = 0;

                            } catch (Exception e) {
                                // A parse or number error while rebuilding leaves a half-updated
                                // screen, so the dialog is removed and the activity closed.
                                if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
                                alertDialog = null;
                                finish();
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First load ticket that selected on entity screen or ticket screen
     */
    private void loadTerminalTicket() {
        // Asks the server to load ticket selectedTicketId on terminal terminalId; when that
        // answers, getTicket reads the ticket's contents. The response body is only logged, so any
        // HTTP success leads to getTicket.
        try {
            String loadTerminalTicketQuery = "mutation m{ticket:loadTerminalTicket(terminalId:\"" + terminalId + "\",ticketId:\"" + selectedTicketId + "\"){id,states{state,stateName}}}";
            Log.e("loadTerminalTicketParam", loadTerminalTicketQuery);
            JSONObject loadTerminalTicketParam = new JSONObject();
            loadTerminalTicketParam.put("query", loadTerminalTicketQuery);

            AndroidNetworking.post("http://" + serverIp + ":" + serverPort + "/api/graphql")
                    .addJSONObjectBody(loadTerminalTicketParam)
                    .addHeaders("Authorization", "Bearer " + access_token)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                        Log.d("", "--> Response Time : " + timeTakenInMillis);
                        Log.d("", "--> Received : " + bytesReceived);
                    })
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            anError.printStackTrace();
                            Log.e("loadTerminalTicketError", String.valueOf(anError));
                            Log.e("loadTerminalTicketError", "onError errorCode : " + anError.getErrorCode());
                            Log.e("loadTerminalTicketError", "onError errorBody : " + anError.getErrorBody());
                            Log.e("loadTerminalTicketError", "onError errorDetail : " + anError.getErrorDetail());
                            // On error the activity closes only if a dialog is still showing, as
                            // the loading dialog from onCreate or a reload is; otherwise the
                            // screen stays as it was.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                                finish();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            // do anything with response
                            Log.e("loadTerminalTResponse", String.valueOf(response));
                            getTicket();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //  dialog for loading
    final void loadingDialogMaker() {

        // Shows a non-cancelable dialog with only the spinning image, its OK and Cancel buttons
        // hidden; it stays until a later dialog maker or getTicket dismisses it.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog = null;
        AlertDialog.Builder processBuilder = new AlertDialog.Builder(this);
        processBuilder.setCancelable(false);
        View checkoutLayout = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        processBuilder.setView(checkoutLayout);
        ImageView loadingImage = (ImageView) checkoutLayout.findViewById(R.id.loadingImage);
        Button dialogButtonOk = (Button) checkoutLayout.findViewById(R.id.dialogButtonOK);
        Button dialogButtonCancel = (Button) checkoutLayout.findViewById(R.id.dialogButtonCancel);
        loadingImage.setVisibility(View.VISIBLE);
        dialogButtonCancel.setVisibility(View.GONE);
        dialogButtonOk.setVisibility(View.GONE);
        // Drawable levels run from 0 to 10000, so animating the RotateDrawable's level over that
        // range turns the wheel through its full rotation every 3600 ms, repeating.
        RotateDrawable wheel = (RotateDrawable) ((LayerDrawable) loadingImage.getDrawable()).getDrawable(0);
        ObjectAnimator animator = ObjectAnimator.ofInt(wheel, "level", 0, 10000);
        animator.setDuration(3600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        alertDialog = processBuilder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Amount of the payment in flight, kept for the result dialog that getTicket shows; reset to 0
     * after that dialog.
     */
    private double payingAmount = 0;
    /**
     * True after All, Split or Balance filled the input, so the next digit key starts a new amount
     * instead of appending to the filled value.
     */
    private boolean isSpecialClicked = false;

    /**
     * Pay terminal ticket
     */
    final void payTerminalTicket() {
        // Sends the amount in the input field as a payment of type paymentTypeName on the terminal
        // ticket. It snapshots the balance and sets isPayment and payingAmount for getTicket, then
        // on success continues with closeTerminalTicket, which leads through the refresh message
        // and reload to the result dialog. A refusal in the response shows its message and closes
        // the ticket on OK; a network error shows an error dialog and leaves the ticket open.
        try {
            // Commas become dots so a comma decimal still parses; an empty or unparsable field
            // throws NumberFormatException, which the outer catch only logs.
            double payingAmountRaw = Double.parseDouble(remainingAmount.getText().toString().replace(",", "."));
            _lastRemainingAmount = _remainingAmount;
            payingAmount = payingAmountRaw;
            isPayment = 1;
            Log.e("2305 amount", String.valueOf(payingAmountRaw));
            // Amounts of 0.1 or less are refused, e.g. 0.10 shows the toast and sends nothing.
            if (payingAmountRaw > 0.1) {
                // executePaymentProcessors is sent as the string "true"; the amount is Double's
                // string form, e.g. 50.0.
                String payTerminalTicketQuery = "mutation m{ticket:payTerminalTicket(terminalId:\"" + terminalId + "\",paymentTypeName:\"" + paymentTypeName + "\",amount:" + payingAmount + ",executePaymentProcessors:\"true\"){ticketId,amount,remainingAmount}}";
                Log.e("payTerminalTicketParam", payTerminalTicketQuery);

                JSONObject payTerminalTicketParam = new JSONObject();
                payTerminalTicketParam.put("query", payTerminalTicketQuery);

                AndroidNetworking.post("http://" + serverIp + ":" + serverPort + "/api/graphql")
                        .addJSONObjectBody(payTerminalTicketParam)
                        .addHeaders("Authorization", "Bearer " + access_token)
                        .setPriority(Priority.IMMEDIATE)
                        .build()
                        .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                            Log.d("", "--> Response Time : " + timeTakenInMillis);
                            Log.d("", "--> Received : " + bytesReceived);
                        })
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                // handle error
                                anError.printStackTrace();
                                Log.e("payTerminalTicketError", String.valueOf(anError));
                                Log.e("payTerminalTicketError", "onError errorCode : " + anError.getErrorCode());
                                Log.e("payTerminalTicketError", "onError errorBody : " + anError.getErrorBody());
                                Log.e("payTerminalTicketError", "onError errorDetail : " + anError.getErrorDetail());
                                // isPayment is reset so a later reload doesn't report this failed
                                // payment as a success.
                                isPayment = 0;
                                processDialogMaker("Payment Error", getString(R.string.error_cantreachmserver), false, true, false, false, false, false);
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                // do anything with response
                                Log.e("payTerminalTicketRespon", String.valueOf(response));
                                try {
                                    // The ticket object is fetched only to prove the payment went
                                    // through: a response whose data or ticket is missing or null
                                    // makes getJSONObject throw JSONException and takes the path
                                    // below.
                                    JSONObject dataObject = response.getJSONObject("data");
                                    JSONObject ticketObject = dataObject.getJSONObject("ticket");

                                    closeTerminalTicket();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // the payment was refused: its error is shown, and OK closes the terminal ticket
                                    isPayment = 0;
                                    // The message of the first entry in the errors array is shown
                                    // if there is one, otherwise the whole response text.
                                    // closeTicket is true, so OK brings up the loading dialog and
                                    // closes the terminal ticket, which then reloads the screen.
                                    JSONObject error = response.optJSONArray("errors") != null ? response.optJSONArray("errors").optJSONObject(0) : null;
                                    processDialogMaker("Payment Error", error != null ? error.optString("message") : String.valueOf(response), false, true, false, false, true, false);
                                }
                            }
                        });
            } else {
                // The loading dialog raised by the payment button is dismissed here before the
                // toast asks for a valid amount.
                isPayment = 0;
                if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
                Toast.makeText(this, "Please enter a valid", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Post ticket refresh message for refresh update tickets along the all the devices
     */
    private void postTicketRefreshMessage() {
        // On success the ticket is reloaded through loadTerminalTicket; this is where a payment or
        // calculation chain returns to reading the ticket.
        try {
            JSONObject postTicketRefreshParam = new JSONObject();
            postTicketRefreshParam.put("query", "mutation m{postTicketRefreshMessage(id:0){id}}");
            Log.e("postTicketParam", "mutation m{postTicketRefreshMessage(id:0){id}}");

            AndroidNetworking.post("http://" + serverIp + ":" + serverPort + "/api/graphql")
                    .addJSONObjectBody(postTicketRefreshParam)
                    .addHeaders("Authorization", "Bearer " + access_token)
                    .addHeaders("Content-Type", "application/json")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                        Log.d("", "--> Response Time : " + timeTakenInMillis);
                        Log.d("", "--> Received : " + bytesReceived);
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            anError.printStackTrace();
                            Log.e("postTicketError", String.valueOf(anError));
                            Log.e("postTicketError", "onError errorCode : " + anError.getErrorCode());
                            Log.e("postTicketError", "onError errorBody : " + anError.getErrorBody());
                            Log.e("postTicketError", "onError errorDetail : " + anError.getErrorDetail());
                            // The warning replaces the loading dialog and offers only OK; no
                            // reload follows, so the screen keeps its previous ticket data.
                            processDialogMaker("Critical Warning", "It is not error, just did not refresh all tickets along the all devices.", false, true, false, false, false, false);

                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // do anything with response
                            Log.e("postTicketResponse", String.valueOf(response));
                            loadTerminalTicket();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private TextView topTotalAmount, topTotalAmountText, ticketNO, entityName, tipView, toplami, toplamiyazi;
    /**
     * Static so the static calculate and showRemainingAsTotal can write them. totalAmount shows
     * the amount the keypad works from; remainingAmount is the entry field whose text the payment
     * and calculation buttons charge.
     */
    public static EditText totalAmount, remainingAmount;
    private TextView textDiff, resultMessage, masa, diffAmount;
    private double newAmount, failedDiffAmount;
    private DrawerLayout dl;

    // Private string values
    private String failedDiffAmountString, newAmountString;
    /**
     * Loads the screen's settings from the default SharedPreferences; it must run before any
     * request, since serverIp, serverPort, helperPortSetting, access_token and userRole all come
     * from here.
     */
    private void sharedPreferancesGetir() {
        SharedPreferences defsettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ticketType = defsettings.getString("adisyon_tip", "");
        terminal = defsettings.getString("terminal", "");
        department = defsettings.getString("departman", "");
        entityType = defsettings.getString("varlik_tip", "");

        // A non-empty login.varlik_tip_public takes precedence over the stored entityType.
        if (!login.varlik_tip_public.equals("")) {
            entityType = login.varlik_tip_public;
        }

        customerEntityType = defsettings.getString("musteri_varlik_tip", "");

        menuName = defsettings.getString("menu", "");
        automationSetting = defsettings.getString("otomasyon", "");
        serverIp = defsettings.getString("sunucu_ip", "");
        // helperPortSetting holds the port plus a path, so the helper requests go to serverIp
        // followed by this whole value, by default port 9000 and path /api/helper.
        helperPortSetting = defsettings.getString("helper_portu_ayar","9000/api/helper");
        serverPort = defsettings.getString("messaging_server_port", "9000");
        screensSetting = defsettings.getString("ekranlar", "N/A");
        tickettagSelected = defsettings.getString("tickettag_secildi", "0");
        // Integer.parseInt throws NumberFormatException if the stored gerigel value isn't a
        // number, which would stop onCreate here.
        backButtonSetting = Integer.parseInt(defsettings.getString("gerigel", "0"));
        tickettagButtonPressed = defsettings.getString("tickettag_butonuna_basildi_mi", "Hayır");
        tableChangeConfig = defsettings.getString("masa_degistir_config", "1");
        otherStaffConfig = defsettings.getString("diger_personeller_config", "1");
        // Sent as the Bearer token on every server request; the "N/A" default is sent as is when
        // no token was stored.
        access_token = defsettings.getString("access_token", "N/A");
        entitySetting = defsettings.getString("varlik", "N/A");
        userRole = defsettings.getString("userrole", "");
    }

    /**
     * Re-indents a JSON object string with Gson's pretty printer; input that isn't a JSON object
     * makes getAsJsonObject throw.
     */
    public static String toPrettyFormat(String jsonString) {
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(jsonString).getAsJsonObject();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String prettyJson = gson.toJson(json);
        return prettyJson;
    }

    LinearLayout paymentTypesRoot;
    GridLayout paymentTypesLayout;

    /**
     * Builds the row of calculation buttons from the helper's paytypes answer. Each entry whose
     * UserRole admits userRole becomes a colored button titled by ButtonHeader, or Name when that
     * is empty; a click sets tipType and adds the input amount as a calculation of that name
     * through addCalculationToTerminalTicket. A request error only logs and leaves the layout as
     * it was.
     */
    public void calculationTypeButtons() {
        AndroidNetworking.post("http://" + serverIp + ":" + helperPortSetting)
                .addBodyParameter("query", "paytypes")
                .addBodyParameter("serial", "111")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                    Log.d("", "--> Response Time : " + timeTakenInMillis);
                    Log.d("", "--> Received : " + bytesReceived);
                })
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        error.printStackTrace();
                        Log.e("paytypes onError", "errorCode : " + error.getErrorCode());
                        Log.e("paytypes onError", "errorBody : " + error.getErrorBody());
                        Log.e("paytypes onError", "errorDetail : " + error.getErrorDetail());
                    }

                    @Override
                    public void onResponse(String response) {
                        // do anything with response
                        Log.e("20063", response);
                        try {
                            // The answer must be a JSON array whose first object holds a
                            // PaymentTypes array; each entry needs Name, ButtonHeader, UserRole
                            // and ButtonColor, since getString throws on a missing key and stops
                            // the build partway.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject paymentTypesJSONObj = jsonArray.getJSONObject(0);
                            JSONArray paymentTypes = paymentTypesJSONObj.getJSONArray("PaymentTypes");
                            Log.e("paymentTypes", paymentTypes.toString());
                            ArrayList<HashMap<String, String>> paymentTypesMap = new ArrayList<>();

                            // Old buttons are removed first so a repeated call rebuilds the row
                            // instead of adding to it.
                            calculationTypesLayout.removeAllViews();
                            calculationTypesLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
                            for (int i = 0; i < paymentTypes.length(); i++) {
                                JSONObject paymentTypesItem = paymentTypes.getJSONObject(i);
                                Log.e("actor", paymentTypesItem.toString());
                                String calculationName = paymentTypesItem.getString("Name");
                                String calculationButtonHeader = paymentTypesItem.getString("ButtonHeader");
                                String calculationUserRole = paymentTypesItem.getString("UserRole");
                                String calculationButtonColor = paymentTypesItem.getString("ButtonColor");

                                // All eight casings of the br tag, with and without the space,
                                // become line breaks, which lets a header span the two lines the
                                // button text allows.
                                calculationButtonHeader = calculationButtonHeader.replaceAll("<br/>", "\n").replaceAll("<br />", "\n").replaceAll("<Br />", "\n").replaceAll("<Br/>", "\n")
                                        .replaceAll("<BR />", "\n").replaceAll("<BR/>", "\n").replaceAll("<bR />", "\n").replaceAll("<bR/>", "\n");

                                // An empty role list allows everyone, otherwise roles are separated by '|'
                                boolean isUserGranted = false;
                                if (calculationUserRole.equals("") || calculationUserRole.equals(userRole)) {
                                    isUserGranted = true;
                                } else {
                                    String[] userRoles = calculationUserRole.split("\\|");
                                    for (String roles : userRoles) {
                                        Log.e("userRole", roles + " - " + userRole);
                                        if (roles.equals(userRole)) {
                                            isUserGranted = true;
                                            break;
                                        }
                                    }
                                }

                                Log.e("isOK", isUserGranted + " ");

                                if (isUserGranted) {
                                    HashMap<String, String> tempMap = new HashMap<>();
                                    tempMap.put("name", calculationName);
                                    tempMap.put("header", calculationButtonHeader);
                                    tempMap.put("userRole", calculationUserRole);
                                    tempMap.put("buttonColor", calculationButtonColor);
                                    paymentTypesMap.add(tempMap);
                                    Log.e("tempMap", tempMap.toString());
                                }
                            }

                            Log.e("paymentTypesMap", paymentTypesMap.toString());

                            // One column per granted entry on a single row: x never reaches
                            // columnCount inside the loop, so y stays 0 and every button lands in
                            // row 0.
                            int columnCount = paymentTypesMap.size();

                            calculationTypesLayout.setColumnCount(columnCount);
                            calculationTypesLayout.setRowCount(1);

                            int x = 0, y = 0;
                            for (int i = 0; i < paymentTypesMap.size(); i++) {
                                if (x == columnCount) {
                                    y++;
                                    x = 0;
                                }

                                HashMap<String, String> tempMap = paymentTypesMap.get(i);
                                Log.e("tempMap", tempMap.toString());
                                final String buttonTextName = tempMap.get("name"),
                                        buttonTextHeader = tempMap.get("header"),
                                        buttonTextUserRole = tempMap.get("userRole"),
                                        buttonTextColor = tempMap.get("buttonColor");
                                GridLayout.Spec row = GridLayout.spec(y, 1);
                                GridLayout.Spec col = GridLayout.spec(x, 1);

                                // 1 dp and 4 dp converted to pixels with the system display
                                // density, e.g. density 3 gives a 3 px margin and 12 px padding.
                                int margin = (int) (1.0f * Resources.getSystem().
                                        getDisplayMetrics().density);

                                int padding = (int) (4.0f * Resources.getSystem().
                                        getDisplayMetrics().density);

                                // Repeats the role test applied when the list was built, on the
                                // same role string and userRole, so it gives the same answer.
                                boolean isOK = false;
                                Log.e("userRole", buttonTextUserRole + " - " + userRole);
                                if (buttonTextUserRole.equals("") || buttonTextUserRole.equals(userRole)) {
                                    isOK = true;
                                } else {
                                    String[] userRole1s = buttonTextUserRole.split("\\|");
                                    for (String roles : userRole1s) {
                                        Log.e("userRole1", roles + " - " + userRole);
                                        if (roles.equals(userRole)) {
                                            isOK = true;
                                            break;
                                        }
                                    }
                                }

                                final GridLayout.LayoutParams params = new GridLayout.LayoutParams(row, col);
                                // The root's current width is split evenly, e.g. 1080 px over 4
                                // buttons with a 3 px margin gives 267 px each; getWidth returns 0
                                // until the root has been laid out.
                                params.width = calculationTypesRoot.getWidth() / columnCount - margin;
                                params.height = buttonAll.getHeight();
                                params.setMargins(margin, 0, margin, 0);
                                final DynamicLayout calculationLayout = new DynamicLayout(payment.this);
                                calculationLayout.setLayoutParams(params);
                                // An empty ButtonColor falls back to a fixed default color; any
                                // other value goes through Color.parseColor.
                                calculationLayout.setBackgroundColor(!buttonTextColor.equals("") ? Color.parseColor(buttonTextColor) : Color.parseColor("#607d8b"));
                                final TextView calculationName = new TextView(payment.this);
                                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                textViewParams.setMargins(padding, padding, padding, padding);
                                textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                calculationName.setLayoutParams(textViewParams);
                                calculationName.setTextColor(Color.WHITE);
                                calculationName.setGravity(Gravity.CENTER);
                                calculationName.setEllipsize(TextUtils.TruncateAt.END);
                                calculationName.setMaxLines(2);
                                if (buttonTextHeader.equals(""))
                                    calculationName.setText(buttonTextName);
                                else
                                    calculationName.setText(buttonTextHeader);
                                calculationLayout.addView(calculationName, textViewParams);

                                // The amount is read from the input field at click time, and an
                                // empty field only shows a toast. tipType is set before the call
                                // because both the mutation and getTicket's tip split use it.
                                calculationLayout.setOnClickListener(v -> {
                                    if (remainingAmount.getText().toString().length() > 0) {
                                        tipType = buttonTextName;
                                        addCalculationToTerminalTicket(Double.parseDouble(remainingAmount.getText().toString()));
                                    } else
                                        Toast.makeText(payment.this, getString(R.string.gercerlimiktargiriniz), Toast.LENGTH_SHORT).show();
                                });

                                Log.e("isOK", isOK + " ");

                                if (isOK)
                                    calculationTypesLayout.addView(calculationLayout, params);

                                x++;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Handles every keypad key by view id, editing the input field remainingAmount; the key blocks
     * are independent and a view matches at most one of them.
     */
    public void clickNumbers(View view) {
        if (view.getId() == R.id.buttonOne) {
            // Digit keys first clear a value filled by All, Split or Balance, then append the
            // digit, e.g. after Balance shows 20.00, pressing 5 gives 5.
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 1));
        }

        if (view.getId() == R.id.buttonTwo) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 2));
        }
        if (view.getId() == R.id.buttonThree) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 3));
        }
        if (view.getId() == R.id.buttonFour) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 4));
        }
        if (view.getId() == R.id.buttonFive) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 5));
        }
        if (view.getId() == R.id.buttonSix) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 6));
        }
        if (view.getId() == R.id.buttonSeven) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 7));
        }
        if (view.getId() == R.id.buttonEight) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 8));
        }
        if (view.getId() == R.id.buttonNine) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 9));
        }
        if (view.getId() == R.id.buttonZero) {
            if (isSpecialClicked) {
                remainingAmount.setText("");
            }
            isSpecialClicked = false;
            // A zero on an empty field becomes "0." so the amount starts as a decimal.
            if (remainingAmount.getText().toString().length() == 0) {
                remainingAmount.setText("0.");
            } else {
                remainingAmount.setText(String.format(Locale.US, "%s%d", remainingAmount.getText().toString(), 0));
            }
        }
        // The dot is added only when none is present, and an empty field becomes "0."; unlike the
        // digits, the dot doesn't clear a filled value.
        if (view.getId() == R.id.buttonDot) {
            if (remainingAmount.getText().toString().length() == 0) {
                remainingAmount.setText("0.");
            } else {
                if (!remainingAmount.getText().toString().contains(".")) {
                    remainingAmount.setText(String.format("%s.", remainingAmount.getText().toString()));
                }
            }
        }
        // X drops every selection: the cart is emptied, visible rows are deselected with their
        // quantity text reset from e.g. "3 (2)" to "3 ", and the balance becomes the amount to pay
        // again.
        if (view.getId() == R.id.buttonX) {
            remainingAmount.setText("");
            String tutar = totalAmount.getText().toString();
            paymentCart.clear();
            // findViewByPosition returns null for rows not currently laid out, and the
            // NullPointerException from those is caught so the loop carries on; each row view's
            // tag is expected to be its TicketViewHolder.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                try {
                    View listItem = layoutManager.findViewByPosition(i);
                    PaymentProductAdapter.TicketViewHolder viewHolder = (PaymentProductAdapter.TicketViewHolder) listItem.getTag();
                    listItem.setSelected(false);
                    String[] ticketQuantityAsString = viewHolder.quantity.getText().toString().split(" ");
                    viewHolder.quantity.setText(String.format("%s ", ticketQuantityAsString[0]));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            showRemainingAsTotal();
            String amountval = String.format(Locale.US, "%.2f", Double.parseDouble(_remainingAmount));
            totalAmount.setText(amountval);
            remainingAmount.setText("");
        }
        // All copies the shown amount into the input, so the next payment covers everything
        // totalAmount shows.
        if (view.getId() == R.id.buttonAll) {
            remainingAmount.setText(totalAmount.getText());
            isSpecialClicked = true;
        }
        // Split treats the input as a number of parts and replaces both fields with one share.
        if (view.getId() == R.id.buttonSplit) {

            // The entered value is the number of parts, so zero parts cannot be split
            if (remainingAmount.getText().length() > 0 && Double.parseDouble(remainingAmount.getText().toString()) > 0) {
                // Example: 100.00 split by 3 gives 33.333…, rounded half up to 33.33 in both
                // fields. As totalAmount now holds the share, another Split divides that share;
                // Balance brings back the full balance.
                double bolme = Double.parseDouble(totalAmount.getText().toString()) / Double.parseDouble(remainingAmount.getText().toString());

                BigDecimal convertedAmount = new BigDecimal(bolme);
                BigDecimal convertedAmountRounded = convertedAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
                double sonucx = convertedAmountRounded.doubleValue();
                bolme = sonucx;
                String remainingAmountvall = String.format(Locale.US, "%.2f", bolme);
                String totalAmountvall = String.format(Locale.US, "%.2f", bolme);

                totalAmount.setText(totalAmountvall);
                remainingAmount.setText(remainingAmountvall);
                isSpecialClicked = true;
            }
        }

        // Balance fills both fields with the ticket balance, e.g. 20.00, and marks the input as
        // filled so digits replace it.
        if (view.getId() == R.id.buttonBalance) {

            String amountvall = String.format(Locale.US, "%.2f", Double.parseDouble(_remainingAmount));
            totalAmount.setText(amountvall);

            remainingAmount.setText(String.format(Locale.US, "%.2f", Double.parseDouble(_remainingAmount)));
            isSpecialClicked = true;
        }
    }

    /**
     * Public with a single View parameter, the form android:onClick handlers take; it only closes
     * the screen.
     */
    public void clickQuit(View view) {
        finish();
    }

    private boolean mBatInfoReceiverRegistered;
    private ProgressBar deviceListProgressBar;
    private String savedDeviceString, deviceSerialNumber, deviceMacAddress, transactionType;
    String entityType, department, menuName;

    /**
     * Builds the row of payment type buttons, each of which pays the input amount with its type.
     * The helper request only decides when building happens: the listener ignores the response
     * text and its error path calls onResponse too, while the entries come from db.getPaymentTypes
     * and are filtered by role as in calculationTypeButtons.
     */
    public void odemeTipleriButonlariOlustur() {
        AndroidNetworking.post("http://" + serverIp + ":" + helperPortSetting)
                .addBodyParameter("query", "paytypes")
                .addBodyParameter("serial", "111")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .setAnalyticsListener((timeTakenInMillis, bytesSent, bytesReceived, isFromCache) -> {
                    Log.d("", "--> Response Time : " + timeTakenInMillis);
                    Log.d("", "--> Received : " + bytesReceived);
                })
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        error.printStackTrace();
                        Log.e("paytypes onError", "errorCode : " + error.getErrorCode());
                        Log.e("paytypes onError", "errorBody : " + error.getErrorBody());
                        Log.e("paytypes onError", "errorDetail : " + error.getErrorDetail());
                        // the buttons come from the local database, so they are built without the helper too
                        onResponse("");
                    }

                    @Override
                    public void onResponse(String response) {
                        // Payment types are read from the local database
                        ArrayList<HashMap<String, String>> paymentTypes = db.getPaymentTypes();
                        Log.e("paymentTypes", paymentTypes.toString());
                        ArrayList<HashMap<String, String>> paymentTypesMap = new ArrayList<>();

                        // Old buttons are cleared first so a rebuild doesn't duplicate them.
                        paymentTypesLayout.removeAllViews();
                        paymentTypesLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
                        for (int i = 0; i < paymentTypes.size(); i++) {
                            HashMap<String, String> hashMapCik = paymentTypes.get(i);
                            Log.e("actor", hashMapCik.toString());
                            String calculationName = hashMapCik.get("name"),
                                    calculationButtonHeader = hashMapCik.get("button_header"),
                                    calculationUserRole = hashMapCik.get("user_role"),
                                    calculationButtonColor = hashMapCik.get("button_color");
                            calculationButtonHeader = calculationButtonHeader.replaceAll("<br/>", "\n").replaceAll("<br />", "\n").replaceAll("<Br />", "\n").replaceAll("<Br/>", "\n")
                                    .replaceAll("<BR />", "\n").replaceAll("<BR/>", "\n").replaceAll("<bR />", "\n").replaceAll("<bR/>", "\n");

                            boolean isOK = false;

                            // Role example: a user_role of "Manager|Cashier" shows the button to a
                            // user whose role is Cashier, an empty value shows it to everyone, and
                            // any other user doesn't get it.
                            if (calculationUserRole.equals("") || calculationUserRole.equals(userRole)) {
                                isOK = true;
                            } else {
                                String[] userRoles = calculationUserRole.split("\\|");
                                for (String roles : userRoles) {
                                    Log.e("userRole", roles + " - " + userRole);
                                    if (roles.equals(userRole)) {
                                        isOK = true;
                                        break;
                                    }
                                }
                            }

                            Log.e("isOK", isOK + " ");

                            if (isOK) {
                                HashMap<String, String> tempMap = new HashMap<>();
                                tempMap.put("name", calculationName);
                                tempMap.put("header", calculationButtonHeader);
                                tempMap.put("userRole", calculationUserRole);
                                tempMap.put("buttonColor", calculationButtonColor);
                                paymentTypesMap.add(tempMap);
                                Log.e("tempMap", tempMap.toString());
                            }
                        }

                        Log.e("paymentTypesMap", paymentTypesMap.toString());

                        // All granted buttons share one row with equal widths, laid out the same
                        // way as the calculation buttons.
                        int columnCount = paymentTypesMap.size();

                        paymentTypesLayout.setColumnCount(columnCount);
                        paymentTypesLayout.setRowCount(1);

                        int x = 0, y = 0;
                        for (int i = 0; i < paymentTypesMap.size(); i++) {
                            if (x == columnCount) {
                                y++;
                                x = 0;
                            }

                            HashMap<String, String> tempMap = paymentTypesMap.get(i);
                            Log.e("tempMap", tempMap.toString());
                            final String buttonTextName = tempMap.get("name"),
                                    buttonTextHeader = tempMap.get("header"),
                                    buttonTextUserRole = tempMap.get("userRole"),
                                    buttonTextColor = tempMap.get("buttonColor");
                            GridLayout.Spec row = GridLayout.spec(y, 1);
                            GridLayout.Spec col = GridLayout.spec(x, 1);

                            int margin = (int) (1.0f * Resources.getSystem().
                                    getDisplayMetrics().density);

                            int padding = (int) (4.0f * Resources.getSystem().
                                    getDisplayMetrics().density);

                            boolean isOK = false;
                            Log.e("userRole", buttonTextUserRole + " - " + userRole);
                            if (buttonTextUserRole.equals("") || buttonTextUserRole.equals(userRole)) {
                                isOK = true;
                            } else {
                                String[] userRole1s = buttonTextUserRole.split("\\|");
                                for (String roles : userRole1s) {
                                    Log.e("userRole1", roles + " - " + userRole);
                                    if (roles.equals(userRole)) {
                                        isOK = true;
                                        break;
                                    }
                                }
                            }

                            final GridLayout.LayoutParams params = new GridLayout.LayoutParams(row, col);
                            params.width = paymentTypesRoot.getWidth() / columnCount - margin;
                            params.height = buttonAll.getHeight();
                            params.setMargins(margin, 0, margin, 0);
                            final DynamicLayout calculationLayout = new DynamicLayout(payment.this);
                            calculationLayout.setLayoutParams(params);
                            calculationLayout.setBackgroundColor(!buttonTextColor.equals("") ? Color.parseColor(buttonTextColor) : Color.parseColor("#607d8b"));
                            final TextView calculationName = new TextView(payment.this);
                            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            textViewParams.setMargins(padding, padding, padding, padding);
                            textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            calculationName.setLayoutParams(textViewParams);
                            calculationName.setTextColor(Color.WHITE);
                            calculationName.setGravity(Gravity.CENTER);
                            calculationName.setEllipsize(TextUtils.TruncateAt.END);
                            calculationName.setMaxLines(2);
                            if (buttonTextHeader.equals(""))
                                calculationName.setText(buttonTextName);
                            else
                                calculationName.setText(buttonTextHeader);
                            calculationLayout.addView(calculationName, textViewParams);

                            // Checks the input before paying: an empty field, zero, or a value
                            // that rounds to 0.00 only shows a toast. Otherwise the input is
                            // rounded half up to cents, e.g. 7.125 becomes 7.13, and written back
                            // because payTerminalTicket reads the field again.
                            calculationLayout.setOnClickListener(v -> {

                                if (remainingAmount.getText().toString().length() > 0) {
                                    double bolme = Double.parseDouble(remainingAmount.getText().toString());
                                    if (bolme > 0) {
                                        BigDecimal convertedAmount = new BigDecimal(bolme);
                                        BigDecimal convertedAmountRounded = convertedAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
                                        double sonucx = convertedAmountRounded.doubleValue();
                                        bolme = sonucx;
                                        String remainingAmountvall = String.format(Locale.US, "%.2f", bolme);

                                        remainingAmount.setText(remainingAmountvall);
                                        if (Double.parseDouble(remainingAmountvall) > 0) {
                                            // The loading dialog goes up before the request and is
                                            // replaced later in the chain by the result or error
                                            // dialog; paymentTypeName must be set before
                                            // payTerminalTicket builds its mutation.
                                            loadingDialogMaker();
                                            titresimCalistir();
                                            paymentTypeName = buttonTextName;
                                            payTerminalTicket();

                                        } else
                                            Toast.makeText(payment.this, getString(R.string.gercerlimiktargiriniz), Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(payment.this, getString(R.string.gercerlimiktargiriniz), Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(payment.this, getString(R.string.gercerlimiktargiriniz), Toast.LENGTH_SHORT).show();

                            });

                            Log.e("isOK", isOK + " ");

                            if (isOK)
                                paymentTypesLayout.addView(calculationLayout, params);

                            x++;
                        }
                    }
                });

    }

    private ProgressDialog progress;
    private String amount;

    database db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in a fixed order: window flags, the networking client, the drawer
        // icon animations, view lookups and the order list, then settings and intent extras, and
        // last the loading dialog, the ticket load and the two button rows, all of which need the
        // settings read first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog = null;

        Window window = getWindow();
        // The translucent status flag is cleared from API 19; from API 21 the status bar is drawn
        // in R.color.alreNoRedDark.
        if (Build.VERSION.SDK_INT >= 19) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.alreNoRedDark));
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // AndroidNetworking.initialize makes this client serve every request from the library, so
        // connect, read and write may each wait up to 300 seconds before onError is called.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();

        AndroidNetworking.initialize(getApplicationContext(), okHttpClient);

        // Database instance
        db = new database(this.getApplicationContext());

        dl = (DrawerLayout) findViewById(R.id.drawerLayout);

        // The lambdas and the anonymous listener can only capture effectively final locals, so the
        // flag lives in an AtomicBoolean and the slide state in a one-element array that they can
        // change.
        AtomicBoolean isRotate = new AtomicBoolean(false);
        final int[] SlideState = {0};

        // set on click listener for ligature (hamburger menu to arrow)
        RelativeLayout initialRoot = (RelativeLayout) findViewById(R.id.toolbar);
        ImageView menu_icon = (ImageView) findViewById(R.id.menu_icon);
        // The icon's starting rotation matches the drawer state; setFillAfter keeps the end
        // rotation once the animation finishes.
        Animation anim = dl.isDrawerOpen(GravityCompat.START) ?
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_open) :
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_close);
        anim.setFillAfter(true);
        menu_icon.startAnimation(anim);
        // A toolbar tap animates the icon itself and sets isRotate so onDrawerStateChanged doesn't
        // animate it a second time; the drawer moves 100 ms after the icon starts turning.
        initialRoot.setOnClickListener(v -> {

            isRotate.set(true);

            if (dl.isDrawerOpen(GravityCompat.START)) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_close);
                animation.setFillAfter(true);
                menu_icon.startAnimation(animation);
                dl.postDelayed(
                        () -> dl.closeDrawer(GravityCompat.START)
                        , 100);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_open);
                animation.setFillAfter(true);
                menu_icon.startAnimation(animation);
                dl.postDelayed(
                        () -> dl.openDrawer(GravityCompat.START)
                        , 100);

            }
        });

        dl.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Reaching either end clears isRotate and the slide state for the next open or
                // close.
                isRotate.set(false);
                SlideState[0] = 0;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                isRotate.set(false);
                SlideState[0] = 0;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Covers drags rather than taps: the first non-idle state turns the icon toward
                // the opposite state and sets SlideState to 1, and when the drawer settles idle
                // the icon is turned to match where it ended, which also covers a drag let go back
                // to its start.
                if (!isRotate.get()) {
                    if (SlideState[0] == 0 && newState != DrawerLayout.STATE_IDLE) {
                        Animation anim = !dl.isDrawerOpen(GravityCompat.START) ?
                                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_open) :
                                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_close);
                        anim.setFillAfter(true);

                        menu_icon.startAnimation(anim);
                        SlideState[0] = 1;
                    }

                    if (SlideState[0] == 1 && newState == DrawerLayout.STATE_IDLE) {
                        if (!isRotate.get()) {
                            Animation anim = dl.isDrawerOpen(GravityCompat.START) ?
                                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_open) :
                                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_close);
                            anim.setFillAfter(true);
                            menu_icon.startAnimation(anim);
                        }
                    }
                }

            }
        });

        totalAmount = (EditText) findViewById(R.id.totalAmount);
        remainingAmount = (EditText) findViewById(R.id.remainingAmount);
        tipView = (TextView) findViewById(R.id.tipView);
        ticketNO = (TextView) findViewById(R.id.ticketNO);
        entityName = (TextView) findViewById(R.id.entityName);
        balanceAmount = (TextView) findViewById(R.id.balanceAmount);
        topTotalAmount = (TextView) findViewById(R.id.topTotalAmount);
        topTotalAmountText = (TextView) findViewById(R.id.topTotalAmountText);
        paymentTypesRoot = (LinearLayout) findViewById(R.id.paymentTypesLayout);
        paymentTypesLayout = (GridLayout) findViewById(R.id.paymentTypes);
        calculationTypesRoot = (LinearLayout) findViewById(R.id.calculationTypesLayout);
        calculationTypesLayout = (GridLayout) findViewById(R.id.calculationTypes);
        buttonAll = (DynamicLayout) findViewById(R.id.buttonAll);
        // Order recyclerview
        ordersView = (RecyclerView) findViewById(R.id.productList);

        // orderList is created here and shared with the adapter; getTicket fills it later.
        orderList = new ArrayList<>();
        adapter = new PaymentProductAdapter(this, orderList);
        adapter.setHasStableIds(true);
        ordersView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(this, 1);
        ordersView.setLayoutManager(layoutManager);
        ordersView.setHasFixedSize(true);
        paymentCart.clear();
        // Each tap on an order row selects one more unit for payment, cycling back to none after
        // all units; the row's quantity text carries the count, e.g. "3", then "3 (1)", "3 (2)",
        // "3 (3)" and back to "3 ". Only rows whose calculatePrice text is true or True put their
        // share into paymentCart and rerun calculate; others change only their display.
        adapter.setOnItemClickListener(view -> {

            // A tap on the name view carries the row view in its tag, so it is swapped for that
            // row before the holder is read.
            if (view.getId() == R.id.name) {
                view = (View) view.getTag();
            }

            PaymentProductAdapter.TicketViewHolder viewHolder = (PaymentProductAdapter.TicketViewHolder) view.getTag();

            // split drops trailing empty strings, so "3 " gives just ["3"] and takes the
            // first-selection branch below, while "3 (2)" gives ["3", "(2)"].
            String[] ticketQuantityAsString = viewHolder.quantity.getText().toString().split(" ");

            if (ticketQuantityAsString.length > 1) {
                String selectedOrderQuantityString = ticketQuantityAsString[1];
                int selectedOrderQuantity = Integer.parseInt(selectedOrderQuantityString.replace("(", "").replace(")", ""));
                int newClickedOrderQuantityAsInt = selectedOrderQuantity + 1;
                // One tap past the ordered quantity clears the selection and removes the order
                // from the cart.
                if (newClickedOrderQuantityAsInt > Integer.parseInt(ticketQuantityAsString[0])) {
                    if (viewHolder.calculatePrice.getText().toString().equals("true") || viewHolder.calculatePrice.getText().toString().equals("True")) {
                        paymentCart.remove(viewHolder.orderID.getText().toString());
                        calculate();
                    }
                    viewHolder.quantity.setText(String.format("%s ", ticketQuantityAsString[0]));
                    view.setSelected(false);
                } else {
                    // Price per unit times selected units, e.g. price 30 for 3 units with 2
                    // selected gives 30 / 3 * 2 = 20.
                    double orderCalculatedPrice = Double.valueOf(viewHolder.price.getText().toString().replace(",", ".")) / Integer.valueOf(ticketQuantityAsString[0]) * (double) newClickedOrderQuantityAsInt;
                    if (viewHolder.calculatePrice.getText().toString().equals("true") || viewHolder.calculatePrice.getText().toString().equals("True")) {
                        paymentCart.put(viewHolder.orderID.getText().toString(), orderCalculatedPrice);
                        calculate();
                    }
                    viewHolder.quantity.setText(String.format(Locale.US, "%s (%d)", ticketQuantityAsString[0], newClickedOrderQuantityAsInt));
                    view.setSelected(true);
                }
            } else {
                // The first selection puts one unit's share in the cart, e.g. 30 / 3 = 10.
                viewHolder.quantity.setText(String.format("%s (1)", ticketQuantityAsString[0]));
                view.setSelected(true);
                double orderCalculatedPrice = Double.valueOf(viewHolder.price.getText().toString().replace(",", ".")) / Integer.valueOf(ticketQuantityAsString[0]);
                if (viewHolder.calculatePrice.getText().toString().equals("true") || viewHolder.calculatePrice.getText().toString().equals("True")) {
                    paymentCart.put(viewHolder.orderID.getText().toString(), orderCalculatedPrice);
                    calculate();
                }
            }

            // When no order is selected any more, the balance is shown as the amount to pay again,
            // replacing the 0.00 that calculate writes for an empty cart.
            if (paymentCart.size() == 0) showRemainingAsTotal();
        });

        // Settings are read before the extras and before any request, since the server address,
        // token and role come from them.
        sharedPreferancesGetir();

        Bundle extras = getIntent().getExtras();

        // The extras must carry secilmisticket, masaadi and terminal_id; terminalId is used by
        // every terminal mutation in this class.
        selectedTicketId = extras.getString("secilmisticket");
        tableName = extras.getString("masaadi");
        terminalId = extras.getString("terminal_id");
        Log.e("terminal_id", terminalId);
        // Null key listeners stop the keyboard from editing the fields, so only the keypad and the
        // code change them.
        totalAmount.setKeyListener(null);
        remainingAmount.setKeyListener(null);
        // context must be set before the ticket loads, since getTicket colors the breakdown with
        // ContextCompat.getColor(context, ...).
        context = payment.this;

        // The loading dialog is shown first so loadTerminalTicket's error handler finds it showing
        // and closes the screen; the two button rows load alongside the ticket.
        loadingDialogMaker();
        loadTerminalTicket();

        odemeTipleriButonlariOlustur();
        calculationTypeButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Variant of the result dialog whose message is a Spanned, so it may carry styled spans. OK
     * only closes the dialog, and finishes this activity when isSuccessful is true; Cancel sets
     * isCancelling and swaps in a waiting dialog with a spinner and no buttons.
     */
    public void processDialogMaker(String dialogTitle, Spanned dialogText, boolean isDeviceAttached, boolean showOK, boolean isSuccessful, boolean showCancel) {
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog = null;

        AlertDialog.Builder processBuilder = new AlertDialog.Builder(this);
        processBuilder.setCancelable(false);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_processing, null);
        processBuilder.setView(dialogLayout);
        TextView title = (TextView) dialogLayout.findViewById(R.id.dialogTitle);
        TextView result = (TextView) dialogLayout.findViewById(R.id.dialogResult);
        ImageView loadingImage = (ImageView) dialogLayout.findViewById(R.id.loadingImage);
        Button okButton = (Button) dialogLayout.findViewById(R.id.dialogButtonOK);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.dialogButtonCancel);
        Space spaceView = (Space) dialogLayout.findViewById(R.id.spacer);
        Space spaceView2 = (Space) dialogLayout.findViewById(R.id.spacer2);
        Space spaceView3 = (Space) dialogLayout.findViewById(R.id.spacer3);
        Space spaceView4 = (Space) dialogLayout.findViewById(R.id.spacer4);
        Space spaceView5 = (Space) dialogLayout.findViewById(R.id.spacer5);

        // spacer4 sits between the two buttons: across both button blocks it ends visible when OK
        // and Cancel both show and gone when only one does.
        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            if (!showOK)
                spaceView4.setVisibility(View.GONE);
            else spaceView4.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> {
                isCancelling = true;
                processDialogMaker("Cancel Transaction", "Transaction is cancelling. Please wait !", true, false, false, false, false, false);
            });
        } else {
            if (showOK)
                spaceView4.setVisibility(View.GONE);
            else spaceView4.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }

        title.setText(dialogTitle);
        result.setText(dialogText);

        // isDeviceAttached shows the same endlessly spinning wheel as the loading dialog.
        if (isDeviceAttached) {
            loadingImage.setVisibility(View.VISIBLE);
            RotateDrawable wheel = (RotateDrawable) ((LayerDrawable) loadingImage.getDrawable()).getDrawable(0);
            ObjectAnimator animator = ObjectAnimator.ofInt(wheel, "level", 0, 10000);
            animator.setDuration(3600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.start();
        } else {
            loadingImage.setVisibility(View.GONE);
        }

        if (showOK) {
            okButton.setVisibility(View.VISIBLE);
            if (!showCancel)
                spaceView4.setVisibility(View.GONE);
            else spaceView4.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                alertDialog = null;
                if (isSuccessful) {
                    payment.this.finish();
                }
            });
        } else {
            if (showCancel) spaceView4.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }
        // show() returns the dialog, kept so the OK handler and the next dialog maker can dismiss
        // it.
        alertDialog = processBuilder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Result dialog used by the payment chain. OK clears the input and then acts on its flags:
     * isSuccessful restarts the entities screen, reloadTicket reloads the ticket and closeTicket
     * closes it, each reload or close under a new loading dialog; Cancel behaves as in the Spanned
     * variant.
     */
    public void processDialogMaker(String dialogTitle, String dialogText, boolean isDeviceAttached, boolean showOK, boolean isSuccessful, boolean reloadTicket, boolean closeTicket, boolean showCancel) {
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog = null;
        AlertDialog.Builder processBuilder = new AlertDialog.Builder(this);

        processBuilder.setCancelable(false);

        View dialogLayout;
        dialogLayout = getLayoutInflater().inflate(R.layout.dialog_processing, null);
        processBuilder.setView(dialogLayout);
        TextView title = (TextView) dialogLayout.findViewById(R.id.dialogTitle);
        TextView result = (TextView) dialogLayout.findViewById(R.id.dialogResult);
        ImageView loadingImage = (ImageView) dialogLayout.findViewById(R.id.loadingImage);
        Button okButton = (Button) dialogLayout.findViewById(R.id.dialogButtonOK);
        Button cancelButton = (Button) dialogLayout.findViewById(R.id.dialogButtonCancel);
        Space spaceView = (Space) dialogLayout.findViewById(R.id.spacer);
        Space spaceView2 = (Space) dialogLayout.findViewById(R.id.spacer2);
        Space spaceView3 = (Space) dialogLayout.findViewById(R.id.spacer3);
        Space spaceView4 = (Space) dialogLayout.findViewById(R.id.spacer4);
        Space spaceView5 = (Space) dialogLayout.findViewById(R.id.spacer5);

        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            if (!showOK)
                spaceView4.setVisibility(View.GONE);
            else spaceView4.setVisibility(View.VISIBLE);

            cancelButton.setOnClickListener(v -> {
                isCancelling = true;
                processDialogMaker("Cancel Transaction", "Transaction is cancelling. Please wait !", true, false, false, false, false, false);

            });
        } else {
            if (showOK)
                spaceView4.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }


        title.setText(dialogTitle);

        result.setText(dialogText);


        if (isDeviceAttached) {

            loadingImage.setVisibility(View.VISIBLE);
            RotateDrawable wheel = (RotateDrawable) ((LayerDrawable) loadingImage.getDrawable()).getDrawable(0);
            ObjectAnimator animator = ObjectAnimator.ofInt(wheel, "level", 0, 10000);
            animator.setDuration(3600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.start();

        } else {

            loadingImage.setVisibility(View.GONE);

        }


        if (showOK) {

            okButton.setVisibility(View.VISIBLE);
            if (!showCancel)
                spaceView4.setVisibility(View.GONE);
            else spaceView4.setVisibility(View.VISIBLE);
            // The flags are checked one after another, not exclusively; the calls in this class
            // set at most one of them, e.g. the payment refusal passes only closeTicket.
            okButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                alertDialog = null;
                remainingAmount.setText("");
                if (isSuccessful) {
                    // Finishing the entities and ticket activities and starting entities anew
                    // leaves the user on a fresh entities screen once the ticket is paid.
                    entities.thisEntities.finish();
                    ticket.thisTicket.finish();
                    payment.this.finish();
                    Intent intent = new Intent(getApplicationContext(), entities.class);
                    startActivity(intent);
                }
                if (reloadTicket) {
                    loadingDialogMaker();
                    loadTerminalTicket();
                }
                if (closeTicket) {
                    loadingDialogMaker();
                    closeTerminalTicket();
                }
            });
        } else {
            if (showCancel) spaceView4.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }
        alertDialog = processBuilder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A 100 ms vibration, run when a payment button starts a payment.
     */
    public void titresimCalistir() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
    }
}
