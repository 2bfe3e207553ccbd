/*
 * Loads one ticket into the ticket screen from the getTickets reply. onResponse picks the ticket
 * whose id equals outer.selectedTicketId, else the first. When userCheckFlag is "1" it loads that
 * ticket directly; when the first order belongs to another user it warns and returns to the
 * entities screen; otherwise it loads the ticket. Loading puts the server's sent lines and then
 * the local database's unsent lines into product_arraylist, builds the two aligned columns of the
 * totals panel, and updates tag lists kept in static fields of ticket. onError records the failure
 * in Firestore and shows an error dialog.
 */
package alreno.com.mobilev2_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All results go into fields of outer, the ticket activity, and into static fields on ticket and
 * entities, which outlive this callback.
 */
class TicketOperListener implements JSONObjectRequestListener {
    final ticket outer;

    TicketOperListener(ticket ticketActivity) {
        this.outer = ticketActivity;
    }

    @Override
    public void onError(ANError error) {
        error.printStackTrace();
        Log.e("ticket_oper()", "getTickets error came");
        Log.e("getTickets error: ", String.valueOf(error.getErrorCode()));
        Log.e("getTickets error: ", String.valueOf(error.getErrorBody()));
        Log.e("getTickets error: ", String.valueOf(error.getErrorDetail()));
        // The error code, body and detail are saved to the "Ticket" collection under a name ending
        // in the time formatted as dMMMyyyy HH:mm:ss in the default locale. Two errors in the same
        // second share a name, and set() replaces the earlier document.
        Map<String, Object> errorMap = new HashMap<String, Object>();
        errorMap.put("errorpos", "getTickets");
        errorMap.put("getErrorCode", error.getErrorCode());
        errorMap.put("getErrorBody", error.getErrorBody());
        errorMap.put("getErrorDetail", error.getErrorDetail());
        String date = new SimpleDateFormat("dMMMyyyy HH:mm:ss").format(Calendar.getInstance().getTime());
        // The Firestore write is asynchronous and its listeners do nothing, so the dialog below is
        // shown without waiting for it.
        this.outer.firestoreDB.collection("Ticket")
                .document("err_addproducts" + " " + date)
                .set(errorMap)
                .addOnSuccessListener(new TicketOperSuccessListener(this))
                .addOnFailureListener(new TicketOperFailureListener(this));

        // The user sees the generic fetch-error text whatever the body holds.
        outer.errorDialogMaker(outer.getString(R.string.error_fetchtickets),"ticket_oper");
        String mesaj = "";
        try {
            if (error.getErrorBody() != null) {
                JSONObject errorJson = new JSONObject(error.getErrorBody());
                errorJson = errorJson.getJSONArray("errors").getJSONObject(0);
                if (errorJson.has("Message")) {
                    mesaj = errorJson.getString("Message");
                } else {
                    mesaj = errorJson.getString("message");
                }
                errorJson = errorJson.getJSONObject(errorJson.has("InnerException") ? "InnerException" : "innerException");
                if (errorJson.has("Message")) {
                    mesaj = mesaj + " - " + errorJson.getString("Message");
                } else {
                    mesaj = mesaj + " - " + errorJson.getString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // A waiting alertDialog is closed, and the field is cleared even when the dialog was not
        // showing.
        if (this.outer.alertDialog != null && this.outer.alertDialog.isShowing()) {
            this.outer.alertDialog.dismiss();
        }
        this.outer.alertDialog = null;
        Log.e("ticket_oper()", "getTickets response came");
        Log.e("getTickets", response.toString());
        // The reply is kept in ticketsResponse so both loading branches below reread the same
        // data.
        this.outer.ticketsResponse = response;
        String kullanici = "";
        try {
            // First pass: locate the selected ticket. The index stays 0 when no id equals
            // selectedTicketId, so the first ticket is used; with repeated ids the last match
            // wins. For example, ids 7 and 9 with selectedTicketId "9" pick index 1.
            JSONArray siparisler = this.outer.ticketsResponse.getJSONObject("data").getJSONArray("ticket");
            int i = 0;
            for (int m = 0; m < siparisler.length(); m++) {
                String ticketIdValue = siparisler.getJSONObject(m).getString("id");
                if (this.outer.selectedTicketId.equals(ticketIdValue)) {
                    i = m;
                }
            }
            JSONObject selected = siparisler.getJSONObject(i);
            // The loaded id is written back to the shared entities field, which
            // TicketAdetKontrolListener compares against on its next single-ticket reply.
            entities.coklu_secimde_secili_ticket_id = selected.getString("id");
            // kullanici is the user on the first order only. With no tickets or no orders, the
            // exception leaves it "", which sends control to the last branch.
            kullanici = selected.getJSONArray("orders").getJSONObject(0).getString("user");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // There are three paths. userCheckFlag "1" loads without a user check and ignores
        // kullanici. The else-if warns when the first order's user differs from
        // entities.user_ayar_ticket_kontrolu_icin. The last branch loads for the same user or when
        // no user was found.
        if (this.outer.userCheckFlag.equals("1")) {
            SpannableStringBuilder title_builder = new SpannableStringBuilder();
            SpannableStringBuilder value_builder = new SpannableStringBuilder();
            try {
                ForegroundColorSpan span;
                SpannableString ss;
                // ticketExists and ticketNote are reset first, so with zero tickets they end as 0
                // and "", and the rest of this try is skipped.
                this.outer.ticketExists = 0;
                JSONArray ticketArray = this.outer.ticketsResponse.getJSONObject("data").getJSONArray("ticket");
                this.outer.ticketNote = "";
                if (ticketArray.length() > 0) {
                    this.outer.ticketExists = 1;
                    this.outer.ticketLoaded = 1;
                    // The "urunvardi" flag is saved only for a screen with a table name; commit()
                    // writes it synchronously.
                    if (!TextUtils.isEmpty(this.outer.tableName)) {
                        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).edit();
                        sp.putString("urunvardi", "evet");
                        sp.commit();
                    }
                    // The same selection rule as the first pass applies: the matching id, else
                    // index 0.
                    int ii = 0;
                    JSONArray siparisler1 = ticketArray;
                    for (int j = 0; j < siparisler1.length(); j++) {
                        JSONObject ticketJson = siparisler1.getJSONObject(j);
                        String ticketIdValue = ticketJson.getString("id");
                        if (this.outer.selectedTicketId.equals(ticketIdValue))
                            ii = j;
                    }
                    JSONObject selectedTicket = siparisler1.getJSONObject(ii);
                    // id is kept locally as the key for ticketOrderTotals below and is also copied
                    // to outer.ticketId.
                    String id = selectedTicket.getString("id");
                    this.outer.ticketId = id;
                    this.outer.ticketNumber = selectedTicket.getString("number");
                    String date = selectedTicket.getString("date");
                    // Both amounts stay as server text in outer fields and are parsed just below;
                    // a non-numeric value throws and ends this try.
                    this.outer.totalAmount = selectedTicket.getString("totalAmount");
                    this.outer.remainingAmount = selectedTicket.getString("remainingAmount");

                    // calculations is optional. Without it the list stays empty, so the
                    // ticket-total and calculation rows are left out.
                    JSONArray calculations = new JSONArray();
                    if (selectedTicket.has("calculations"))
                        calculations = selectedTicket.getJSONArray("calculations");
                    ArrayList<HashMap<String, String>> calculationList = new ArrayList<HashMap<String, String>>();
                    double calculationSum = 0.0D;
                    // Each calculation's amount is parsed as it is summed, so a non-numeric amount
                    // throws before the panel is built.
                    for (int k = 0; k < calculations.length(); k++) {
                        HashMap<String, String> calculation = new HashMap<String, String>();
                        JSONObject calculationJson = calculations.getJSONObject(k);
                        calculationSum += Double.parseDouble(calculationJson.getString("calculationAmount"));
                        calculation.put("name", calculationJson.getString("name"));
                        calculation.put("calculationAmount", calculationJson.getString("calculationAmount"));
                        calculationList.add(calculation);
                    }
                    // The sum is rounded to two decimals and parsed back, e.g. 0.1 + 0.2 becomes
                    // "0.30" and then 0.3. Locale.US keeps a dot as the separator so
                    // Double.parseDouble can read the text.
                    String calculationsTotal = String.format(Locale.US, "%.2f", calculationSum);
                    double toplam_tutar = Double.parseDouble(this.outer.totalAmount);
                    double ziyade_tutar = Double.parseDouble(this.outer.remainingAmount);
                    calculationSum = Double.parseDouble(calculationsTotal);
                    String remainingText = String.format(Locale.US, "%.2f", ziyade_tutar);
                    // Worked example: totalAmount 50, remainingAmount 20 and calculations summing
                    // 5 give ticket total "45.00", paid "30.00" and balance "20.00".
                    String ticketTotalText = String.format(Locale.US, "%.2f", toplam_tutar - calculationSum);
                    String paidText = String.format(Locale.US, "%.2f", toplam_tutar - ziyade_tutar);
                    // The two builders are columns shown side by side, so each line added to
                    // title_builder has a matching line in value_builder; a newline added to only
                    // one would shift every row below it. With one calculation S of 5 and a
                    // payment, the titles read ticket total, S:, grand total, charge remaining,
                    // balance, and the values read 45.00, 5.00, 50, 30.00, 20.00.
                    if (calculationList.size() > 0) {
                        title_builder.append(outer.getString(R.string.payment_tickettotal));
                        value_builder.append(ticketTotalText);
                    }
                    if (calculationList.size() > 0) {
                        for (int i = 0; i < calculationList.size(); i++) {
                            HashMap<String, String> mhash = calculationList.get(i);
                            if (mhash.containsKey("calculationAmount")) {
                                // Each calculation adds one row: its name and a colon on the title
                                // side, and its amount to two decimals on the value side, both in
                                // the approved colour.
                                title_builder.append("\n\t");
                                value_builder.append("\n");
                                SpannableString calculationTitle = new SpannableString(mhash.get("name") + ":");
                                span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                                calculationTitle.setSpan(span, 0, calculationTitle.length(), 0);
                                title_builder.append(calculationTitle);
                                String amountText = String.format(Locale.US, "%.2f", Double.parseDouble(mhash.get("calculationAmount")));
                                ss = new SpannableString(amountText);
                                span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                                ss.setSpan(span, 0, ss.length(), 0);
                                value_builder.append(ss);
                            }
                        }
                    }
                    // The grand-total and paid rows appear only when something was paid, i.e.
                    // totalAmount is above remainingAmount; with 50 and 50 both rows are left out.
                    // The grand total is shown as the server text, unformatted.
                    if (toplam_tutar > ziyade_tutar) {
                        title_builder.append("\n" + this.outer.getString(R.string.payment_grandtotal) + "\n\t");
                        ss = new SpannableString(this.outer.getString(R.string.payment_charge_remaining));
                        span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                        ss.setSpan(span, 0, ss.length(), 0);
                        title_builder.append(ss);
                        value_builder.append("\n" + this.outer.totalAmount + "\n");
                        ss = new SpannableString(paidText);
                        span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                        ss.setSpan(span, 0, ss.length(), 0);
                        value_builder.append(ss);
                    }
                    // The balance row starts on a new line only if rows precede it. With no
                    // calculations and nothing paid, the panel is just the title "balance" and the
                    // value "20.00".
                    if (title_builder.toString().length() > 0) {
                        title_builder.append("\n" + this.outer.getString(R.string.balance));
                    } else {
                        title_builder.append(this.outer.getString(R.string.balance));
                    }
                    if (value_builder.toString().length() > 0) {
                        value_builder.append("\n" + remainingText);
                    } else {
                        value_builder.append(remainingText);
                    }
                    // ordersTotal follows the rule in TicketAdetKontrolListener: price × quantity
                    // per order plus each tag price once. Orders 10 × 2 and 4 × 1 with one tag at
                    // 1.5 give 25.5, which is cached per ticket id as "25.5" and copied to
                    // orderTotal.
                    double ordersTotal = 0.0D;
                    JSONArray arr = selectedTicket.getJSONArray("orders");
                    for (int l = 0; l < arr.length(); l++) {
                        JSONObject orderJson = arr.getJSONObject(l);
                        ordersTotal += Double.parseDouble(orderJson.getString("price")) * Double.parseDouble(orderJson.getString("quantity"));
                        JSONArray orderTagArray = orderJson.getJSONArray("tags");
                        for (int f = 0; f < orderTagArray.length(); f++) {
                            JSONObject tagJson = orderTagArray.getJSONObject(f);
                            ordersTotal += Double.parseDouble(tagJson.getString("price"));
                        }
                    }
                    this.outer.ticketOrderTotals.put(id, String.valueOf(ordersTotal));
                    this.outer.orderTotal = this.outer.ticketOrderTotals.get(id);
                    // ticketUid and the raw note are stored. A JSON-null note arrives as the text
                    // "null", which the note display below checks for.
                    this.outer.ticketUid = selectedTicket.getString("uid");
                    this.outer.ticketNote = selectedTicket.getString("note");
                    // ticket.tags is static and is only replaced when a ticket is loaded, so with
                    // no tickets in the reply it keeps its earlier value for the tag display
                    // below.
                    ticket.tags = selectedTicket.getJSONArray("tags");
                    // currentTagArrayList is rebuilt from scratch as tagName/tag pairs; each tag
                    // object needs both keys or the rest of this try is skipped. The last loading
                    // branch leaves this list alone.
                    this.outer.currentTagArrayList.clear();
                    for (int tagIndex = 0; tagIndex < ticket.tags.length(); tagIndex++) {
                        JSONObject tagJson = ticket.tags.getJSONObject(tagIndex);
                        String tagName = tagJson.getString("tagName");
                        String tagValue = tagJson.getString("tag");
                        HashMap<String, String> tagMap = new HashMap<String, String>();
                        tagMap.put("tagName", tagName);
                        tagMap.put("tag", tagValue);
                        this.outer.currentTagArrayList.add(tagMap);
                    }
                    // ticketStatus takes the state of the "Status" entry. With several entries the
                    // last wins, and with none ticketStatus keeps its earlier value.
                    this.outer.ticketStates = selectedTicket.getJSONArray("states");
                    for (int stateIndex = 0; stateIndex < this.outer.ticketStates.length(); stateIndex++) {
                        JSONObject stateJson = this.outer.ticketStates.getJSONObject(stateIndex);
                        String stateName = stateJson.getString("stateName");
                        String state = stateJson.getString("state");
                        if (stateName.equals("Status"))
                            this.outer.ticketStatus = state;
                    }
                    // Customer entities go to musterisecek(). In transfer mode ("evet") it gets an
                    // empty name and the real name is held in pendingCustomerName, unless
                    // isCustomer is "yes". For example, customer N with isCustomer "no" gives
                    // musterisecek("") and pendingCustomerName "N".
                    this.outer.ticketEntities = selectedTicket.getJSONArray("entities");
                    for (int i1 = 0; i1 < this.outer.ticketEntities.length(); i1++) {
                        JSONObject entityJson = this.outer.ticketEntities.getJSONObject(i1);
                        String entityType = entityJson.getString("type");
                        String entityName = entityJson.getString("name");
                        if (entityType.equals(this.outer.customerEntityType)) {
                            if (this.outer.transferMode.equals("evet")) {
                                if (!this.outer.isCustomer.equals("yes") && entityName != null)
                                    this.outer.pendingCustomerName = entityName;
                                entityName = "";
                            }
                            this.outer.musterisecek(entityName);
                        }
                    }
                    this.outer.ticketOrders = selectedTicket.getJSONArray("orders");
                    // A separator row named "ayrac" with the gonderildi text is added ahead of the
                    // sent lines in product_arraylist.
                    HashMap<String, String> mhash = new HashMap<String, String>();
                    mhash.put("name", "ayrac");
                    mhash.put("status", outer.getString(R.string.gonderildi));
                    this.outer.product_arraylist.add(mhash);
                    // Each order object must have states, id, productId, name, quantity, price and
                    // tags; portion is read only when needed.
                    for (int i = 0; i < this.outer.ticketOrders.length(); i++) {
                        JSONObject orderJson = this.outer.ticketOrders.getJSONObject(i);
                        JSONArray product_states = orderJson.getJSONArray("states");
                        String state_stock = "";
                        // GStatus states are joined with a leading space each, so states a and b
                        // give " a b".
                        for (int m = 0; m < product_states.length(); m++) {
                            JSONObject stateJson = product_states.getJSONObject(m);
                            if (stateJson.getString("stateName").equals("GStatus"))
                                state_stock = state_stock + " " + stateJson.getString("state");
                        }
                        String line_id = orderJson.getString("id");
                        String urun_id = orderJson.getString("productId");
                        // The portion name is kept only when the local database has more than one
                        // portion row for the product; productId must parse as an int.
                        Integer rowcount = this.outer.database.portion_rowcount(Integer.parseInt(urun_id));
                        String urun_name = orderJson.getString("name");
                        String urun_adet = orderJson.getString("quantity");
                        String portion_name = "";
                        if (rowcount > 1)
                            portion_name = orderJson.getString("portion");
                        String urun_price = orderJson.getString("price");
                        // The tags array is read as text and reparsed into a fresh JSONArray
                        // before it is walked.
                        String tagsJson = orderJson.getString("tags");
                        JSONArray orderTags = new JSONArray(tagsJson);
                        ArrayList<String> tagTexts = new ArrayList<String>();
                        double num1 = 0.0D;
                        // Here tag prices are scaled by tag quantity: a line at 10 with a tag of
                        // price 1.5 and quantity 2 gets price "13.0" and tag text "2*name". Commas
                        // inside a tag become "°", so the joined list has commas only between
                        // tags.
                        for (int k = 0; k < orderTags.length(); k++) {
                            JSONObject orderTag = orderTags.getJSONObject(k);
                            String tag = orderTag.getString("tag");
                            num1 += Double.parseDouble(orderTag.getString("price")) * Double.parseDouble(orderTag.getString("quantity"));
                            String tagText = tag.replace(",", "°");
                            if (!String.valueOf(orderTag.getString("quantity")).equals("1"))
                                tagText = orderTag.getString("quantity") + "*" + tagText;
                            tagTexts.add(tagText);
                        }
                        // ArrayList.toString gives "[a, b]"; the empty form "[]" is stored as "".
                        String ordertags = tagTexts.toString();
                        if (ordertags.equals("[]"))
                            ordertags = "";
                        HashMap<String, String> orderLine = new HashMap<String, String>();
                        orderLine.put("name", urun_name);
                        orderLine.put("id", urun_id);
                        orderLine.put("productid", urun_id);
                        orderLine.put("quantity", urun_adet);
                        // The stored price is the unit price plus tag cost, while quantity stays
                        // the server text.
                        orderLine.put("price", String.valueOf(Double.parseDouble(urun_price) + num1));
                        orderLine.put("portion", portion_name);
                        // Sent lines carry status "eski" and local lines below carry "yeni", which
                        // is how rows from the two sources differ in product_arraylist.
                        orderLine.put("status", "eski");
                        orderLine.put("ordertags", ordertags);
                        orderLine.put("states", state_stock);
                        this.outer.product_arraylist.add(orderLine);
                        // sentOrderCount grows by one per sent line and is not reset in this
                        // method.
                        this.outer.sentOrderCount++;
                    }
                    // In transfer mode the sent lines just built are dropped, and the held
                    // customer name moves to tempMadd. A held name N gives tempMadd "N" and
                    // hasPendingCustomer true; no name gives "" and false. pendingCustomerName is
                    // cleared either way.
                    if (this.outer.transferMode.equals("evet")) {
                        this.outer.tempMadd = this.outer.pendingCustomerName;
                        this.outer.hasPendingCustomer = !this.outer.pendingCustomerName.equals("");
                        this.outer.pendingCustomerName = "";
                        this.outer.product_arraylist.clear();
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Log.e("Token", "Could not parse malformed JSON:");
            }
            String dbyoneri = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).getString("eklenen_urunler", "N/A");
            // Unsent lines come from the local database as string maps with productid, quantity,
            // name, portion, price, ordertags and ordertag_groups.
            ArrayList<HashMap<String, String>> satir2 = this.outer.database.orders();
            // This toplam_tutar is only the amount added by local lines, separate from the server
            // total of the same name inside the try.
            double toplam_tutar = 0.0D;
            if (satir2.size() > 0) {
                this.outer.hasUnsentOrders = 1;
                // In transfer mode the server figures are zeroed and the list restarts, so only
                // local lines show. A remaining "20" becomes "0", so an added 23 shows a new
                // balance of 23.00.
                if (this.outer.transferMode.equals("evet")) {
                    this.outer.product_arraylist.clear();
                    this.outer.totalAmount = "0";
                    this.outer.remainingAmount = "0";
                    this.outer.orderTotal = "0";
                    this.outer.tempMadd = this.outer.pendingCustomerName;
                    this.outer.hasPendingCustomer = !this.outer.pendingCustomerName.equals("");
                    this.outer.pendingCustomerName = "";
                }
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("name", "ayrac");
                hashMap.put("status", outer.getString(R.string.gonderilmedi));
                // The gonderilmedi separator heads the local lines, after any sent lines.
                this.outer.product_arraylist.add(hashMap);
                try {
                    new JSONArray(dbyoneri);
                } catch (JSONException jsonexc) {
                    jsonexc.printStackTrace();
                }
                for (int t = 0; t < satir2.size(); t++) {
                    HashMap<String, String> localLine = satir2.get(t);
                    String productId = localLine.get("productid");
                    String quantity = localLine.get("quantity");
                    String productName = localLine.get("name");
                    String portion = localLine.get("portion");
                    String price = localLine.get("price");
                    Log.e("portion urun_price", price);
                    String item_tags = localLine.get("ordertags");
                    String item_tag_groups = localLine.get("ordertag_groups");
                    // An empty price counts as 0 so parsing does not fail.
                    if (price.isEmpty())
                        price = "0";
                    double urun_fiyat = Double.parseDouble(price);
                    // quantity has no such fallback and must be numeric; it scales both the price
                    // and each tag price in the running total.
                    double adet = Double.parseDouble(quantity);
                    toplam_tutar += adet * urun_fiyat;
                    if (item_tags.isEmpty())
                        item_tags = "[]";
                    // substring drops the first and last character of the stored tags; an empty
                    // value is first replaced by "[]", which leaves "". For example, price "10",
                    // quantity "2" and ordertags "[a|1.5, b]" give pieces "a|1.5" and "b". Only a
                    // has a price, so the line price is "11.5" and toplam_tutar grows by 20 + 3 =
                    // 23.
                    String sonuc = item_tags.substring(1, item_tags.length() - 1);
                    // Pieces are split at commas together with any surrounding whitespace, so
                    // "a|1.5 , b" also yields "a|1.5" and "b".
                    ArrayList<String> malzemeler = new ArrayList<String>(Arrays.asList(sonuc.split("\\s*,\\s*")));
                    double tag_tutar = 0.0D;
                    for (int mm = 0; mm < malzemeler.size(); mm++) {
                        // Stored order tags have the form "name|price"
                        String[] tagParts = malzemeler.get(mm).toString().split("\\|");
                        // A piece without "|" adds nothing to either sum; with "|", the text after
                        // the first "|" must parse as a number.
                        if (tagParts.length > 1) {
                            double tagPrice = Double.parseDouble(tagParts[1]);
                            tag_tutar += tagPrice;
                            toplam_tutar += adet * tagPrice;
                        }
                    }
                    HashMap<String, String> mhash = new HashMap<String, String>();
                    mhash.put("name", productName);
                    mhash.put("id", productId);
                    mhash.put("productid", productId);
                    mhash.put("portion", portion);
                    mhash.put("quantity", quantity);
                    // The list price is per unit with tag prices included, and ordertags is kept
                    // without its brackets.
                    mhash.put("price", String.valueOf(urun_fiyat + tag_tutar));
                    mhash.put("status", "yeni");
                    mhash.put("ordertags", sonuc);
                    mhash.put("ordertag_groups", item_tag_groups);
                    mhash.put("states", "");
                    this.outer.product_arraylist.add(mhash);
                }
            }
            // Views are looked up again on each load, and the activity layout must contain
            // product_list and adisyonnottext for the calls below.
            this.outer.productListView = (ListView) this.outer.findViewById(R.id.product_list);
            this.outer.noteTextView = (TextView) this.outer.findViewById(R.id.adisyonnottext);
            // A note of "null" (JSON null) leaves the note view as it was. In transfer mode the
            // note is blanked; otherwise it is shown and copied to noteText. With no ticket,
            // ticketNote is "", so the view is emptied.
            if (!(outer.ticketNote.toString().equals("null"))) {
                if(outer.transferMode.toString().equals("evet")) {
                    outer.noteTextView.setText("");
                    outer.noteText = "";
                }else {
                    outer.noteTextView.setText(outer.ticketNote);
                    outer.noteText = outer.ticketNote;
                }
            }
            // A new adapter is made over product_arraylist on each load, and the list gets a
            // context menu.
            this.outer.productAdapter = new ticket_product_adapter(this.outer, this.outer, this.outer.product_arraylist);
            this.outer.productListView.setAdapter(this.outer.productAdapter);
            this.outer.registerForContextMenu(this.outer.productListView);
            // The added-amount and new-balance rows appear only when local lines add a positive
            // amount. New balance is the added amount plus remainingAmount, so remaining "20" and
            // added 23 show "23.00" and "43.00".
            if (toplam_tutar > 0.0D) {
                title_builder.append("\n\t");
                SpannableString ss = new SpannableString(outer.getString(R.string.added_amount));
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                ss.setSpan(span, 0, ss.length(), 0);
                title_builder.append(ss).append("\n").append(outer.getString(R.string.new_balance));
                String addedText = String.format(Locale.US, "%.2f", toplam_tutar);
                // With remainingAmount null, the new balance equals the added amount.
                if(outer.remainingAmount != null){
                    toplam_tutar = toplam_tutar + Double.parseDouble(outer.remainingAmount);
                }
                String newBalanceText = String.format(Locale.US, "%.2f", toplam_tutar);
                value_builder.append("\n");
                ss = new SpannableString(addedText);
                span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                ss.setSpan(span, 0, ss.length(), 0);
                value_builder.append(ss)
                        .append("\n")
                        .append(newBalanceText);
            }
            this.outer.calculatedTitleView = (TextView) this.outer.findViewById(R.id.calculatedTitle);
            this.outer.calculatedTextView = (TextView) this.outer.findViewById(R.id.calculatedText);
            // The value column goes into calculatedTitleView and the title column into
            // calculatedTextView.
            this.outer.calculatedTitleView.setText(value_builder);
            this.outer.calculatedTextView.setText(title_builder);
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).edit();
            // secili_ticket gets ticketNumber, which this call does not change when no ticket was
            // loaded.
            sp.putString("secili_ticket", this.outer.ticketNumber);
            sp.commit();
            // The screen header becomes "table - number" once a ticket number is known.
            if (!this.outer.ticketNumber.equals("")) {
                TextView textView = (TextView) this.outer.findViewById(R.id.masaadi);
                textView.setText(this.outer.tableName + " - " + this.outer.ticketNumber);
            }
            // Server tags are applied once per screen: tagsShown turns "Evet" after the first tag,
            // and once set, later replies skip this block. A ticket with no tags leaves the flag
            // unset.
            if (ticket.tags != null)
                try {
                    if (!this.outer.tagsShown.equals("Evet"))
                        for (int k = 0; k < ticket.tags.length(); k++) {
                            JSONObject tagJson = ticket.tags.getJSONObject(k);
                            String tagValue = tagJson.getString("tag");
                            String tagName = tagJson.getString("tagName");
                            Log.e("1991 - taag", tagName);
                            Log.e("1992 - taag", tagValue);
                            // tagBar is the taglar container; it is cleared and refilled for every
                            // tag processed.
                            ViewGroup tagBar = this.outer.findViewById(R.id.taglar);
                            Log.e("notEnteredTagList 2122", ticket.notEnteredTagList.toString());
                            // Each tag is removed from both not-entered lists and replaces any
                            // entry with the same name in the static tagarraylist. The whole tag
                            // bar is then redrawn from that list.
                            if (ticket.notEnteredTagList != null) {
                                if (ticket.notEnteredTagList.contains(tagName))
                                    ticket.notEnteredTagList.remove(tagName);
                            }
                            Log.e("notEnteredTagList 2125", ticket.notEnteredTagList.toString());
                            Log.e("notEnteredNotAskBeforeTa", ticket.notEnteredNotAskBeforeTagList.toString());
                            if (ticket.notEnteredNotAskBeforeTagList != null) {
                                if (ticket.notEnteredNotAskBeforeTagList.contains(tagName))
                                    ticket.notEnteredNotAskBeforeTagList.remove(tagName);
                            }
                            Log.e("notEnteredNotAskBeforeTa", ticket.notEnteredNotAskBeforeTagList.toString());
                            HashMap<String, String> tagEntry = new HashMap<String, String>();
                            tagEntry.put("tagname", tagName);
                            tagEntry.put("tagvalue", tagValue);
                            for (int mm = 0; mm < ticket.tagarraylist.size(); mm++) {
                                if (ticket.tagarraylist.get(mm).get("tagname").equals(tagName))
                                    ticket.tagarraylist.remove(mm);
                            }
                            Log.e("TAGARRAYLIST 2031", ticket.tagarraylist.toString());
                            ticket.tagarraylist.add(tagEntry);
                            Log.e("TAGARRAYLIST 2033", ticket.tagarraylist.toString());
                            tagBar.removeAllViews();
                            for (int mmm = 0; mmm < ticket.tagarraylist.size(); mmm++) {
                                HashMap<String, String> shownTag = ticket.tagarraylist.get(mmm);
                                TextView tv = new TextView(this.outer);
                                tv.setText(shownTag.get("tagname") + " : " + shownTag.get("tagvalue"));
                                // Each tag shows as "name : value" at 12sp with equal weight.
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                LinearLayout.LayoutParams lnp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                                tv.setLayoutParams(lnp);
                                tagBar.addView(tv);
                            }
                            this.outer.tagsShown = "Evet";
                        }
                } catch (JSONException jsonExcept) {
                    jsonExcept.printStackTrace();
                }
            // A value saved under "tickettag_" plus tagGroupName is applied to the tag bar the
            // same way; "0" means nothing is pending. For example, stored value V for group G
            // shows "G : V", and resetting the key to "0" afterwards makes it apply only once.
            String next_tag = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).getString("tickettag_" + this.outer.tagGroupName, "0");
            if (!next_tag.equals("0")) {
                ViewGroup vg = this.outer.findViewById(R.id.taglar);
                if (ticket.notEnteredTagList != null) {
                    if (ticket.notEnteredTagList.contains(this.outer.tagGroupName))
                        ticket.notEnteredTagList.remove(this.outer.tagGroupName);
                }
                if (ticket.notEnteredNotAskBeforeTagList != null) {
                    if (ticket.notEnteredNotAskBeforeTagList.contains(this.outer.tagGroupName))
                        ticket.notEnteredNotAskBeforeTagList.remove(this.outer.tagGroupName);
                }
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tagname", this.outer.tagGroupName);
                hashMap.put("tagvalue", next_tag);
                // Any entry already holding this group name is removed before the new one is added
                // at the end of the list.
                for (int i = 0; i < ticket.tagarraylist.size(); i++) {
                    if (ticket.tagarraylist.get(i).get("tagname").equals(this.outer.tagGroupName))
                        ticket.tagarraylist.remove(i);
                }
                Log.e("TAGARRAYLIST 2097", ticket.tagarraylist.toString());
                ticket.tagarraylist.add(hashMap);
                Log.e("TAGARRAYLIST 2099", ticket.tagarraylist.toString());
                vg.removeAllViews();
                for (int i = 0; i < ticket.tagarraylist.size(); i++) {
                    HashMap<String, String> shownTag = ticket.tagarraylist.get(i);
                    TextView textView = new TextView(this.outer);
                    textView.setText(shownTag.get("tagname") + " : " + shownTag.get("tagvalue"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    LinearLayout.LayoutParams lnp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                    textView.setLayoutParams(lnp);
                    vg.addView(textView);
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).edit();
                editor.putString("tickettag_" + this.outer.tagGroupName, "0");
                editor.commit();
            }
            // Closes the ticket picker opened by TicketAdetKontrolListener now that a ticket is
            // loaded.
            if (this.outer.ticketsDialog != null && this.outer.ticketsDialog.isShowing()) {
                this.outer.ticketsDialog.dismiss();
                this.outer.ticketsDialog = null;
            }
        } else if (!kullanici.equals("") && !kullanici.equals(entities.user_ayar_ticket_kontrolu_icin)) {
            // The ticket belongs to another user: warn and go back to the entity screen
            if (this.outer.alertDialog != null && this.outer.alertDialog.isShowing()) {
                this.outer.alertDialog.dismiss();
                this.outer.alertDialog = null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.outer);
            // The message names the other user, and the dialog can only be closed through its OK
            // button.
            builder.setMessage(this.outer.getString(R.string.digerpersonellerkullanici) + " " + kullanici).setCancelable(false)
                    .setNegativeButton(R.string.tamam, (dialog, which) -> {
                        // OK clears each ticket tag group's stored choice. "tickettagistegi" is
                        // removed inside the same loop, so only when at least one group exists.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).edit();
                        for (int i = 0; i < ticket.ticket_tag_groups.size(); i++) {
                            editor.remove("tickettag_" + ticket.ticket_tag_groups.get(i).get("name"));
                            editor.remove("tickettagistegi");
                        }
                        editor.commit();
                        // The entities screen is started after the prefs are committed, so it
                        // starts with the tag choices already removed.
                        Intent intent = new Intent(this.outer, entities.class);
                        this.outer.startActivity(intent);
                        dialog.cancel();
                    });
            builder.create().show();
        } else {
            // Loads the ticket for the same user, or when no user was found. The steps match the
            // userCheckFlag branch except where noted.
            SpannableStringBuilder title_builder = new SpannableStringBuilder();
            SpannableStringBuilder value_builder = new SpannableStringBuilder();
            try {
                ForegroundColorSpan span;
                SpannableString ss;
                this.outer.ticketExists = 0;
                JSONArray ticketArray = this.outer.ticketsResponse.getJSONObject("data").getJSONArray("ticket");
                this.outer.ticketNote = "";
                // An empty reply skips to the local lines, so a table with no open ticket can
                // still show unsent items.
                if (ticketArray.length() > 0) {
                    this.outer.ticketExists = 1;
                    this.outer.ticketLoaded = 1;
                    if (!TextUtils.isEmpty(this.outer.tableName)) {
                        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).edit();
                        sp.putString("urunvardi", "evet");
                        sp.commit();
                    }
                    int ii = 0;
                    JSONArray siparisler1 = ticketArray;
                    // Index selection again defaults to 0 when selectedTicketId matches no id.
                    for (int j = 0; j < siparisler1.length(); j++) {
                        JSONObject ticketJson = siparisler1.getJSONObject(j);
                        String ticketIdValue = ticketJson.getString("id");
                        if (this.outer.selectedTicketId.equals(ticketIdValue))
                            ii = j;
                    }
                    JSONObject selectedTicket = siparisler1.getJSONObject(ii);
                    String id = selectedTicket.getString("id");
                    this.outer.ticketId = id;
                    this.outer.ticketNumber = selectedTicket.getString("number");
                    String date = selectedTicket.getString("date");
                    this.outer.totalAmount = selectedTicket.getString("totalAmount");
                    this.outer.remainingAmount = selectedTicket.getString("remainingAmount");

                    // calculations stays optional here as well; without it only the paid and
                    // balance rows can appear.
                    JSONArray calculations = new JSONArray();
                    if (selectedTicket.has("calculations"))
                        calculations = selectedTicket.getJSONArray("calculations");
                    ArrayList<HashMap<String, String>> calculationList = new ArrayList<HashMap<String, String>>();
                    double calculationSum = 0.0D;
                    for (int k = 0; k < calculations.length(); k++) {
                        HashMap<String, String> calculation = new HashMap<String, String>();
                        JSONObject calculationJson = calculations.getJSONObject(k);
                        calculationSum += Double.parseDouble(calculationJson.getString("calculationAmount"));
                        calculation.put("name", calculationJson.getString("name"));
                        calculation.put("calculationAmount", calculationJson.getString("calculationAmount"));
                        calculationList.add(calculation);
                    }
                    String calculationsTotal = String.format(Locale.US, "%.2f", calculationSum);
                    double toplam_tutar = Double.parseDouble(this.outer.totalAmount);
                    double ziyade_tutar = Double.parseDouble(this.outer.remainingAmount);
                    calculationSum = Double.parseDouble(calculationsTotal);
                    String remainingText = String.format(Locale.US, "%.2f", ziyade_tutar);
                    String ticketTotalText = String.format(Locale.US, "%.2f", toplam_tutar - calculationSum);
                    String paidText = String.format(Locale.US, "%.2f", toplam_tutar - ziyade_tutar);
                    if (calculationList.size() > 0) {
                        title_builder.append(outer.getString(R.string.payment_tickettotal));
                        value_builder.append(ticketTotalText);
                    }
                    if (calculationList.size() > 0) {
                        for (int i = 0; i < calculationList.size(); i++) {
                            HashMap<String, String> mhash = calculationList.get(i);
                            if (mhash.containsKey("calculationAmount")) {
                                title_builder.append("\n\t");
                                value_builder.append("\n");
                                SpannableString calculationTitle = new SpannableString(mhash.get("name") + ":");
                                span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                                calculationTitle.setSpan(span, 0, calculationTitle.length(), 0);
                                title_builder.append(calculationTitle);
                                String amountText = String.format(Locale.US, "%.2f", Double.parseDouble(mhash.get("calculationAmount")));
                                ss = new SpannableString(amountText);
                                span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                                ss.setSpan(span, 0, ss.length(), 0);
                                value_builder.append(ss);
                            }
                        }
                    }
                    // The paid rows appear only when totalAmount exceeds remainingAmount, as in
                    // the first branch.
                    if (toplam_tutar > ziyade_tutar) {
                        title_builder.append("\n" + this.outer.getString(R.string.payment_grandtotal) + "\n\t");
                        ss = new SpannableString(this.outer.getString(R.string.payment_charge_remaining));
                        span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                        ss.setSpan(span, 0, ss.length(), 0);
                        title_builder.append(ss);
                        value_builder.append("\n" + this.outer.totalAmount + "\n");
                        ss = new SpannableString(paidText);
                        span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                        ss.setSpan(span, 0, ss.length(), 0);
                        value_builder.append(ss);
                    }
                    if (title_builder.toString().length() > 0) {
                        title_builder.append("\n" + this.outer.getString(R.string.balance));
                    } else {
                        title_builder.append(this.outer.getString(R.string.balance));
                    }
                    if (value_builder.toString().length() > 0) {
                        value_builder.append("\n" + remainingText);
                    } else {
                        value_builder.append(remainingText);
                    }
                    // The totals panel is filled here, right after the server rows, so it shows
                    // them even if order parsing below fails. It is filled again after local lines
                    // are added.
                    this.outer.calculatedTitleView = (TextView) this.outer.findViewById(R.id.calculatedTitle);
                    this.outer.calculatedTextView = (TextView) this.outer.findViewById(R.id.calculatedText);
                    this.outer.calculatedTitleView.setText(value_builder);
                    this.outer.calculatedTextView.setText(title_builder);
                    double ordersTotal = 0.0D;
                    JSONArray arr = selectedTicket.getJSONArray("orders");
                    for (int l = 0; l < arr.length(); l++) {
                        JSONObject orderJson = arr.getJSONObject(l);
                        ordersTotal += Double.parseDouble(orderJson.getString("price")) * Double.parseDouble(orderJson.getString("quantity"));
                        JSONArray orderTagArray = orderJson.getJSONArray("tags");
                        for (int f = 0; f < orderTagArray.length(); f++) {
                            JSONObject tagJson = orderTagArray.getJSONObject(f);
                            ordersTotal += Double.parseDouble(tagJson.getString("price"));
                        }
                    }
                    this.outer.ticketOrderTotals.put(id, String.valueOf(ordersTotal));
                    this.outer.orderTotal = this.outer.ticketOrderTotals.get(id);
                    this.outer.ticketUid = selectedTicket.getString("uid");
                    this.outer.ticketNote = selectedTicket.getString("note");
                    // currentTagArrayList is not rebuilt in this branch and is left as it was.
                    ticket.tags = selectedTicket.getJSONArray("tags");
                    this.outer.ticketStates = selectedTicket.getJSONArray("states");
                    for (int stateIndex = 0; stateIndex < this.outer.ticketStates.length(); stateIndex++) {
                        JSONObject stateJson = this.outer.ticketStates.getJSONObject(stateIndex);
                        String stateName = stateJson.getString("stateName");
                        String state = stateJson.getString("state");
                        // ticketStatus ends as the last "Status" state, or keeps its earlier
                        // value.
                        if (stateName.equals("Status"))
                            this.outer.ticketStatus = state;
                    }
                    this.outer.ticketEntities = selectedTicket.getJSONArray("entities");
                    for (int i1 = 0; i1 < this.outer.ticketEntities.length(); i1++) {
                        JSONObject entityJson = this.outer.ticketEntities.getJSONObject(i1);
                        String entityType = entityJson.getString("type");
                        String entityName = entityJson.getString("name");
                        if (entityType.equals(this.outer.customerEntityType)) {
                            if (this.outer.transferMode.equals("evet")) {
                                if (!this.outer.isCustomer.equals("yes") && entityName != null)
                                    this.outer.pendingCustomerName = entityName;
                                entityName = "";
                            }
                            this.outer.musterisecek(entityName);
                        }
                    }
                    // Sent lines follow the separator, and each line's price includes its tags
                    // times their quantity.
                    this.outer.ticketOrders = selectedTicket.getJSONArray("orders");
                    HashMap<String, String> mhash = new HashMap<String, String>();
                    mhash.put("name", "ayrac");
                    mhash.put("status", outer.getString(R.string.gonderildi));
                    this.outer.product_arraylist.add(mhash);
                    for (int i = 0; i < this.outer.ticketOrders.length(); i++) {
                        JSONObject orderJson = this.outer.ticketOrders.getJSONObject(i);
                        JSONArray product_states = orderJson.getJSONArray("states");
                        String state_stock = "";
                        for (int m = 0; m < product_states.length(); m++) {
                            JSONObject stateJson = product_states.getJSONObject(m);
                            if (stateJson.getString("stateName").equals("GStatus"))
                                state_stock = state_stock + " " + stateJson.getString("state");
                        }
                        String line_id = orderJson.getString("id");
                        String urun_id = orderJson.getString("productId");
                        // The portion name again depends on database.portion_rowcount() for the
                        // product id being above 1.
                        Integer rowcount = this.outer.database.portion_rowcount(Integer.parseInt(urun_id));
                        String urun_name = orderJson.getString("name");
                        String urun_adet = orderJson.getString("quantity");
                        String portion_name = "";
                        if (rowcount > 1)
                            portion_name = orderJson.getString("portion");
                        String urun_price = orderJson.getString("price");
                        String tagsJson = orderJson.getString("tags");
                        JSONArray orderTags = new JSONArray(tagsJson);
                        ArrayList<String> tagTexts = new ArrayList<String>();
                        double num1 = 0.0D;
                        for (int k = 0; k < orderTags.length(); k++) {
                            JSONObject orderTag = orderTags.getJSONObject(k);
                            String tag = orderTag.getString("tag");
                            num1 += Double.parseDouble(orderTag.getString("price")) * Double.parseDouble(orderTag.getString("quantity"));
                            String tagText = tag.replace(",", "°");
                            // A tag quantity other than "1" prefixes the tag text, e.g. "3*name";
                            // quantity "1" leaves it bare.
                            if (!String.valueOf(orderTag.getString("quantity")).equals("1"))
                                tagText = orderTag.getString("quantity") + "*" + tagText;
                            tagTexts.add(tagText);
                        }
                        String ordertags = tagTexts.toString();
                        if (ordertags.equals("[]"))
                            ordertags = "";
                        HashMap<String, String> orderLine = new HashMap<String, String>();
                        orderLine.put("name", urun_name);
                        orderLine.put("id", urun_id);
                        orderLine.put("productid", urun_id);
                        orderLine.put("quantity", urun_adet);
                        orderLine.put("price", String.valueOf(Double.parseDouble(urun_price) + num1));
                        orderLine.put("portion", portion_name);
                        orderLine.put("status", "eski");
                        orderLine.put("ordertags", ordertags);
                        orderLine.put("states", state_stock);
                        this.outer.product_arraylist.add(orderLine);
                        this.outer.sentOrderCount++;
                    }
                    // Transfer mode again drops the sent lines and moves the held customer name to
                    // tempMadd.
                    if (this.outer.transferMode.equals("evet")) {
                        this.outer.tempMadd = this.outer.pendingCustomerName;
                        this.outer.hasPendingCustomer = !this.outer.pendingCustomerName.equals("");
                        this.outer.pendingCustomerName = "";
                        this.outer.product_arraylist.clear();
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Log.e("Token", "Could not parse malformed JSON:");
            }
            String dbyoneri = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).getString("eklenen_urunler", "N/A");
            // Local unsent lines are read from database.orders() whichever branch loaded the
            // ticket.
            ArrayList<HashMap<String, String>> satir2 = this.outer.database.orders();
            double toplam_tutar = 0.0D;
            // Any unsent local line sets hasUnsentOrders to 1; with none, the flag is not touched.
            if (satir2.size() > 0) {
                this.outer.hasUnsentOrders = 1;
                if (this.outer.transferMode.equals("evet")) {
                    this.outer.product_arraylist.clear();
                    this.outer.totalAmount = "0";
                    this.outer.remainingAmount = "0";
                    this.outer.orderTotal = "0";
                    this.outer.tempMadd = this.outer.pendingCustomerName;
                    this.outer.hasPendingCustomer = !this.outer.pendingCustomerName.equals("");
                    this.outer.pendingCustomerName = "";
                }
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("name", "ayrac");
                hashMap.put("status", outer.getString(R.string.gonderilmedi));
                // The gonderilmedi separator row precedes the local lines.
                this.outer.product_arraylist.add(hashMap);
                try {
                    new JSONArray(dbyoneri);
                } catch (JSONException jsonexc) {
                    jsonexc.printStackTrace();
                }
                for (int t = 0; t < satir2.size(); t++) {
                    HashMap<String, String> localLine = satir2.get(t);
                    String productId = localLine.get("productid");
                    String quantity = localLine.get("quantity");
                    String productName = localLine.get("name");
                    String portion = localLine.get("portion");
                    String price = localLine.get("price");
                    String item_tags = localLine.get("ordertags");
                    String item_tag_groups = localLine.get("ordertag_groups");
                    // An empty local price is read as 0 here too, while quantity must still be
                    // numeric.
                    if (price.isEmpty())
                        price = "0";
                    double urun_fiyat = Double.parseDouble(price);
                    double adet = Double.parseDouble(quantity);
                    toplam_tutar += adet * urun_fiyat;
                    if (item_tags.isEmpty())
                        item_tags = "[]";
                    // Bracket stripping and "name|price" parsing work as in the first branch:
                    // "[a|1.5, b]" adds 1.5 per unit for a and nothing for b.
                    String sonuc = item_tags.substring(1, item_tags.length() - 1);
                    ArrayList<String> malzemeler = new ArrayList<String>(Arrays.asList(sonuc.split("\\s*,\\s*")));
                    double tag_tutar = 0.0D;
                    for (int mm = 0; mm < malzemeler.size(); mm++) {
                        // Stored order tags have the form "name|price"
                        String[] tagParts = malzemeler.get(mm).toString().split("\\|");
                        if (tagParts.length > 1) {
                            double tagPrice = Double.parseDouble(tagParts[1]);
                            tag_tutar += tagPrice;
                            toplam_tutar += adet * tagPrice;
                        }
                    }
                    HashMap<String, String> mhash = new HashMap<String, String>();
                    mhash.put("name", productName);
                    mhash.put("id", productId);
                    mhash.put("productid", productId);
                    mhash.put("portion", portion);
                    mhash.put("quantity", quantity);
                    mhash.put("price", String.valueOf(urun_fiyat + tag_tutar));
                    mhash.put("status", "yeni");
                    mhash.put("ordertags", sonuc);
                    mhash.put("ordertag_groups", item_tag_groups);
                    mhash.put("states", "");
                    this.outer.product_arraylist.add(mhash);
                }
            }
            this.outer.productListView = (ListView) this.outer.findViewById(R.id.product_list);
            this.outer.noteTextView = (TextView) this.outer.findViewById(R.id.adisyonnottext);
            // Note display follows the same "null" and transfer-mode rules as in the first branch.
            if (!(outer.ticketNote.toString().equals("null"))) {
                if(outer.transferMode.toString().equals("evet")) {
                    outer.noteTextView.setText("");
                    outer.noteText = "";
                }else {
                    outer.noteTextView.setText(outer.ticketNote);
                    outer.noteText = outer.ticketNote;
                }
            }
            this.outer.productAdapter = new ticket_product_adapter(this.outer, this.outer, this.outer.product_arraylist);
            this.outer.productListView.setAdapter(this.outer.productAdapter);
            this.outer.registerForContextMenu(this.outer.productListView);
            // With no local lines, toplam_tutar stays 0 and the panel shows only the server rows
            // set above.
            if (toplam_tutar > 0.0D) {
                title_builder.append("\n\t");
                SpannableString ss = new SpannableString(outer.getString(R.string.added_amount));
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                ss.setSpan(span, 0, ss.length(), 0);
                title_builder.append(ss).append("\n").append(outer.getString(R.string.new_balance));
                String addedText = String.format(Locale.US, "%.2f", toplam_tutar);
                if(outer.remainingAmount != null){
                    toplam_tutar = toplam_tutar + Double.parseDouble(outer.remainingAmount);
                }
                String newBalanceText = String.format(Locale.US, "%.2f", toplam_tutar);
                value_builder.append("\n");
                ss = new SpannableString(addedText);
                span = new ForegroundColorSpan(ContextCompat.getColor(this.outer.getApplicationContext(), R.color.approved));
                ss.setSpan(span, 0, ss.length(), 0);
                value_builder.append(ss)
                        .append("\n")
                        .append(newBalanceText);
            }
            this.outer.calculatedTitleView = (TextView) this.outer.findViewById(R.id.calculatedTitle);
            this.outer.calculatedTextView = (TextView) this.outer.findViewById(R.id.calculatedText);
            this.outer.calculatedTitleView.setText(value_builder);
            this.outer.calculatedTextView.setText(title_builder);
            // secili_ticket is stored with commit(), as in the first branch.
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).edit();
            sp.putString("secili_ticket", this.outer.ticketNumber);
            sp.commit();
            // The header keeps its earlier text when no ticket number is known.
            if (!this.outer.ticketNumber.equals("")) {
                TextView textView = (TextView) this.outer.findViewById(R.id.masaadi);
                textView.setText(this.outer.tableName + " - " + this.outer.ticketNumber);
            }
            // Tag display also stops after the first load here, through the same tagsShown flag.
            if (ticket.tags != null)
                try {
                    if (!this.outer.tagsShown.equals("Evet"))
                        for (int k = 0; k < ticket.tags.length(); k++) {
                            JSONObject tagJson = ticket.tags.getJSONObject(k);
                            String tagValue = tagJson.getString("tag");
                            String tagName = tagJson.getString("tagName");
                            Log.e("2452 - taag", tagName);
                            Log.e("2453 - taag", tagValue);
                            ViewGroup tagBar = this.outer.findViewById(R.id.taglar);
                            if (ticket.notEnteredTagList != null) {
                                if (ticket.notEnteredTagList.contains(tagName))
                                    ticket.notEnteredTagList.remove(tagName);
                            }
                            if (ticket.notEnteredNotAskBeforeTagList != null) {
                                if (ticket.notEnteredNotAskBeforeTagList.contains(tagName))
                                    ticket.notEnteredNotAskBeforeTagList.remove(tagName);
                            }
                            HashMap<String, String> tagEntry = new HashMap<String, String>();
                            tagEntry.put("tagname", tagName);
                            tagEntry.put("tagvalue", tagValue);
                            for (int mm = 0; mm < ticket.tagarraylist.size(); mm++) {
                                // An earlier entry for the same tag name is replaced.
                                if (ticket.tagarraylist.get(mm).get("tagname").equals(tagName))
                                    ticket.tagarraylist.remove(mm);
                            }
                            Log.e("TAGARRAYLIST 2514", ticket.tagarraylist.toString());
                            ticket.tagarraylist.add(tagEntry);
                            Log.e("TAGARRAYLIST 2516", ticket.tagarraylist.toString());
                            tagBar.removeAllViews();
                            for (int mmm = 0; mmm < ticket.tagarraylist.size(); mmm++) {
                                HashMap<String, String> shownTag = ticket.tagarraylist.get(mmm);
                                TextView tv = new TextView(this.outer);
                                tv.setText(shownTag.get("tagname") + " : " + shownTag.get("tagvalue"));
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                LinearLayout.LayoutParams lnp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                                tv.setLayoutParams(lnp);
                                tagBar.addView(tv);
                            }
                            this.outer.tagsShown = "Evet";
                        }
                } catch (JSONException jsonExcept) {
                    jsonExcept.printStackTrace();
                }
            String next_tag = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).getString("tickettag_" + this.outer.tagGroupName, "0");
            // Log.e rejects a null message, hence the guards
            try {
                Log.e("2510 - taag", this.outer.tagGroupName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Log.e("2515 - taag", next_tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A pending tag choice for tagGroupName is applied and its key is reset to "0", as in
            // the first branch.
            if (!next_tag.equals("0")) {
                ViewGroup vg = this.outer.findViewById(R.id.taglar);
                if (ticket.notEnteredTagList != null) {
                    if (ticket.notEnteredTagList.contains(this.outer.tagGroupName))
                        ticket.notEnteredTagList.remove(this.outer.tagGroupName);
                }
                if (ticket.notEnteredNotAskBeforeTagList != null) {
                    if (ticket.notEnteredNotAskBeforeTagList.contains(this.outer.tagGroupName))
                        ticket.notEnteredNotAskBeforeTagList.remove(this.outer.tagGroupName);
                }
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tagname", this.outer.tagGroupName);
                hashMap.put("tagvalue", next_tag);
                for (int i = 0; i < ticket.tagarraylist.size(); i++) {
                    if (ticket.tagarraylist.get(i).get("tagname").equals(this.outer.tagGroupName))
                        ticket.tagarraylist.remove(i);
                }
                Log.e("TAGARRAYLIST 2578", ticket.tagarraylist.toString());
                ticket.tagarraylist.add(hashMap);
                Log.e("TAGARRAYLIST 2580", ticket.tagarraylist.toString());
                vg.removeAllViews();
                for (int i = 0; i < ticket.tagarraylist.size(); i++) {
                    HashMap<String, String> shownTag = ticket.tagarraylist.get(i);
                    TextView textView = new TextView(this.outer);
                    textView.setText(shownTag.get("tagname") + " : " + shownTag.get("tagvalue"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    LinearLayout.LayoutParams lnp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                    textView.setLayoutParams(lnp);
                    vg.addView(textView);
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.outer.getApplicationContext()).edit();
                editor.putString("tickettag_" + this.outer.tagGroupName, "0");
                editor.commit();
            }
            // This branch closes alertDialog rather than ticketsDialog, so a ticket picker still
            // on screen is left open.
            if (this.outer.alertDialog != null && this.outer.alertDialog.isShowing()) {
                this.outer.alertDialog.dismiss();
                this.outer.alertDialog = null;
            }
        }
        // Every path ends here: an alertDialog opened while loading is closed and cleared.
        if (this.outer.alertDialog != null && this.outer.alertDialog.isShowing()) {
            this.outer.alertDialog.dismiss();
            this.outer.alertDialog = null;
        }
    }
}
