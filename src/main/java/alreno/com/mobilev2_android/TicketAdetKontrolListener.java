/*
 * Handles the reply to the ticket list request for the ticket screen and decides what the screen
 * does next. onResponse reads data.ticket, fills the activity's maps of order totals, server
 * totals, numbers and notes keyed by ticket id, and appends each id to ticketIdList. With fewer
 * than two tickets it sets ticketSelected and calls ticket_oper(). With two or more it opens
 * initialTicketId or builds a picker whose rows pass taps to TicketAdetKontrolOpenClick and
 * TicketAdetKontrolSelectClick. onError turns the server error body into the text passed to
 * errorDialogMaker.
 */
package alreno.com.mobilev2_android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance answers one request, and everything it produces is written into fields of
 * adetKontrol.outer, the ticket activity, which the rest of the ticket flow reads.
 */
class TicketAdetKontrolListener
        implements JSONObjectRequestListener {
    /**
     * The two click listeners made for the picker rows keep a reference to this listener and reach
     * the activity through this field.
     */
    final ticket.ticketadetkontrol adetKontrol;

    TicketAdetKontrolListener(ticket.ticketadetkontrol ticketadetkontrol) {
        this.adetKontrol = ticketadetkontrol;
    }

    @Override
    public void onError(ANError error) {
        error.printStackTrace();
        Log.e("ticketadetkontrol()", "getTickets error came");
        Log.e("getTicket error: ", String.valueOf(error.getErrorCode()));
        Log.e("getTicket error: ", String.valueOf(error.getErrorBody()));
        Log.e("getTicket error: ", String.valueOf(error.getErrorDetail()));
        // Builds "message - inner message" like the fetch handler and shows it, or the fetch
        // error text when the body holds none, with a retry.
        String mesaj = "";
        try {
            if (error.getErrorBody() != null) {
                JSONObject errorJson = new JSONObject(error.getErrorBody());
                // Only the first entry of the errors array is read. An empty array, a missing key
                // or a body that is not JSON throws and leaves mesaj as it was at that point.
                errorJson = errorJson.getJSONArray("errors").getJSONObject(0);
                if (errorJson.has("Message")) {
                    mesaj = errorJson.getString("Message");
                } else {
                    mesaj = errorJson.getString("message");
                }
                // Worked example: {"errors":[{"Message":"A","InnerException":{"message":"B"}}]}
                // yields "A - B". Without either inner-exception key the lookup throws, the catch
                // keeps "A", and "A" alone is shown.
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
        adetKontrol.outer.errorDialogMaker(mesaj.isEmpty() ? adetKontrol.outer.getString(R.string.error_fetchtickets) : mesaj, "ticketadetkontrol");
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e("ticketadetkontrol()", "getTickets response came");
        Log.e("getTickets", response.toString());
        // The raw reply is stored before parsing, so it is kept even when the parsing below fails.
        this.adetKontrol.outer.ticketCountResponse = response;
        try {
            JSONArray ticketArray = response.getJSONObject("data").getJSONArray("ticket");
            // The count is taken before any per-ticket parsing, so a later failure still leaves
            // the length that picks the branch at the end. If data.ticket itself is missing,
            // ticketCount keeps its earlier value.
            adetKontrol.outer.ticketCount = ticketArray.length();
            // Two or more tickets: each ticket's figures and note are cached by id so the picker
            // dialog can show them without another request.
            if (ticketArray.length() > 1) {
                adetKontrol.outer.ticketCount = ticketArray.length();
                for (int countAdtKontrol = 0; countAdtKontrol < ticketArray.length(); countAdtKontrol++) {
                    double verilen_toplam = 0.0;
                    JSONObject ticketJson = ticketArray.getJSONObject(countAdtKontrol);
                    String ticketIdValue = ticketJson.getString("id");
                    String ticketNumber = ticketJson.getString("number");
                    String totalAmount = ticketJson.getString("totalAmount");
                    String note = ticketJson.getString("note");
                    JSONArray orders = ticketJson.getJSONArray("orders");
                    JSONArray entityArray = ticketJson.getJSONArray("entities");
                    for (int j = 0; j < orders.length(); j++) {
                        JSONObject order = orders.getJSONObject(j);
                        // Order total is price × quantity plus each tag's price once, not scaled
                        // by quantity. For example, price 10, quantity 2 and one tag at 1.5 give
                        // 21.5.
                        verilen_toplam = verilen_toplam + Double.parseDouble(order.getString("price")) * Double.parseDouble(order.getString("quantity"));
                        JSONArray orderTags = order.getJSONArray("tags");
                        for (int m = 0; m < orderTags.length(); m++) {
                            JSONObject orderTag = orderTags.getJSONObject(m);
                            verilen_toplam = verilen_toplam + Double.parseDouble(orderTag.getString("price"));
                        }
                    }
                    for (int k = 0; k < entityArray.length(); k++) {
                        JSONObject entity = entityArray.getJSONObject(k);
                        // Customer entities are folded into the note. A note of "null" (how
                        // getString reads a JSON null) becomes the name, while a note "corner"
                        // with name N becomes "corner (N)". A second customer entity chains again.
                        if (entity.getString("type").equals(adetKontrol.outer.customerEntityType))
                            note = note.equals("null") ? entity.getString("name") : (note + " (" + entity.getString("name") + ")");
                    }

                    // Totals are stored as text, e.g. "21.5". The dialog below shows
                    // ticketTotalAmounts, the server's figure, not this computed one.
                    adetKontrol.outer.ticketOrderTotals.put(ticketIdValue, String.valueOf(verilen_toplam));

                    adetKontrol.outer.ticketTotalAmounts.put(ticketIdValue, totalAmount);
                    adetKontrol.outer.ticketNumbers.put(ticketIdValue, ticketNumber);
                    // A note still equal to "null" is stored empty so the dialog row shows no
                    // text.
                    if (note.equals("null")) {
                        adetKontrol.outer.ticketNotes.put(ticketIdValue, "");
                    } else {
                        adetKontrol.outer.ticketNotes.put(ticketIdValue, note);
                    }

                    // Each id is appended after ", ". Starting from an empty list, tickets 12 and
                    // 15 give ", 12, 15", which split(", ") turns into "", "12" and "15", so the
                    // dialog loops skip empty pieces.
                    adetKontrol.outer.ticketIdList = adetKontrol.outer.ticketIdList + ", " + ticketIdValue;
                }
            } else {
                // Zero or one ticket: the single ticket's totals and number are cached, but no
                // note.
                double countTotalAdtKontrol = 0.0D;
                if (ticketArray.length() != 0) {
                    JSONObject ticketJson = ticketArray.getJSONObject(0);
                    String id_key = ticketJson.getString("id");
                    String four_digit = ticketJson.getString("number");
                    String total_amount = ticketJson.getString("totalAmount");
                    JSONArray orders = ticketJson.getJSONArray("orders");
                    // A non-empty entities.coklu_secimde_secili_ticket_id holds the id of the
                    // ticket last picked or loaded. If the one open ticket has another id,
                    // ticket_yok_ise_uyar() runs and nothing is cached for it.
                    if (!entities.coklu_secimde_secili_ticket_id.equals("")) {
                        if (!entities.coklu_secimde_secili_ticket_id.equals(id_key)) {
                            adetKontrol.outer.ticket_yok_ise_uyar();
                        } else {
                            for (int m = 0; m < orders.length(); m++) {
                                JSONObject order = orders.getJSONObject(m);
                                countTotalAdtKontrol = countTotalAdtKontrol + Double.parseDouble(order.getString("price")) * Double.parseDouble(order.getString("quantity"));
                                JSONArray orderTags = order.getJSONArray("tags");
                                for (int n = 0; n < orderTags.length(); n++) {
                                    JSONObject orderTag = orderTags.getJSONObject(n);
                                    countTotalAdtKontrol = countTotalAdtKontrol + Double.parseDouble(orderTag.getString("price"));
                                }
                            }
                            adetKontrol.outer.ticketOrderTotals.put(id_key, String.valueOf(countTotalAdtKontrol));
                            adetKontrol.outer.ticketTotalAmounts.put(id_key, total_amount);
                            adetKontrol.outer.ticketNumbers.put(id_key, four_digit);
                            adetKontrol.outer.ticketIdList = adetKontrol.outer.ticketIdList + ", " + id_key;
                        }
                    } else {
                        // With no earlier choice, the single ticket is cached the same way as a
                        // matching one.
                        for (int m = 0; m < orders.length(); m++) {
                            JSONObject order = orders.getJSONObject(m);
                            countTotalAdtKontrol = countTotalAdtKontrol + Double.parseDouble(order.getString("price")) * Double.parseDouble(order.getString("quantity"));
                            JSONArray orderTags = order.getJSONArray("tags");
                            for (int n = 0; n < orderTags.length(); n++) {
                                JSONObject orderTag = orderTags.getJSONObject(n);
                                countTotalAdtKontrol = countTotalAdtKontrol + Double.parseDouble(orderTag.getString("price"));
                            }
                        }
                        adetKontrol.outer.ticketOrderTotals.put(id_key, String.valueOf(countTotalAdtKontrol));
                        adetKontrol.outer.ticketTotalAmounts.put(id_key, total_amount);
                        adetKontrol.outer.ticketNumbers.put(id_key, four_digit);
                        adetKontrol.outer.ticketIdList = adetKontrol.outer.ticketIdList + ", " + id_key;
                    }
                } else if (!entities.coklu_secimde_secili_ticket_id.equals("")) {
                    adetKontrol.outer.ticket_yok_ise_uyar();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (adetKontrol.outer.alertDialog != null && adetKontrol.outer.alertDialog.isShowing()) {
                adetKontrol.outer.alertDialog.dismiss();
                adetKontrol.outer.alertDialog = null;
            }
        }

        // Zero tickets sets ticketSelected to "0" and one ticket sets it to "1". ticket_oper() is
        // then posted to the UI thread to load it.
        if (adetKontrol.outer.ticketCount < 2) {
            if (adetKontrol.outer.ticketCount == 0) {
                adetKontrol.outer.ticketSelected = "0";
            } else {
                adetKontrol.outer.ticketSelected = "1";
            }
            adetKontrol.outer.runOnUiThread(() -> {
                adetKontrol.outer.ticket_oper();
            });
        } else {
            // With initialTicketId "0" the picker is shown unless the intent extra newTicket is 1;
            // in that case ticket_oper() runs with selectedTicketId unchanged. The intent must
            // carry extras, since getExtras() is used without a check.
            if (adetKontrol.outer.initialTicketId.equals("0")) {
                if (adetKontrol.outer.getIntent().getExtras().getInt("newTicket") != 1) {
                    // Several open tickets: let the user pick, merge or start a new one
                    TextView totalText;
                    // Any earlier alertDialog is closed first so only the picker remains on
                    // screen.
                    if (adetKontrol.outer.alertDialog != null && adetKontrol.outer.alertDialog.isShowing()) {
                        adetKontrol.outer.alertDialog.dismiss();
                        adetKontrol.outer.alertDialog = null;
                    }
                    String[] ticketIds = adetKontrol.outer.ticketIdList.split(", ");
                    LayoutInflater layoutInflater = (LayoutInflater) adetKontrol.outer.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate( R.layout.select_otomasyon, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(adetKontrol.outer);
                    builder.setView(view);
                    builder.setTitle(adetKontrol.outer.getString(R.string.adisyonlar));
                    // Before this is pressed, the number buttons in the rows toggle ids in
                    // outer.selectedTicketIds through TicketAdetKontrolSelectClick.
                    builder.setPositiveButton( R.string.adisyonbirlestir, (dialog, which) -> {
                        adetKontrol.outer.adisyon_birlestir();
                    });
                    // Clearing the shared chosen-ticket id means a later single-ticket reply is
                    // not checked against an old choice. The order screen is then opened with
                    // "yeniadisyonmu" set to "evet", the tag list as text and the isCustomer flag.
                    builder.setNeutralButton("New Ticket", (dialog, which) -> {
                        entities.coklu_secimde_secili_ticket_id = "";
                        ((Vibrator) adetKontrol.outer.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
                        Intent intent = new Intent(adetKontrol.outer.getApplicationContext(), order.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("yeniadisyonmu", "evet");
                        bundle.putString("tagarraylist", ticket.tagarraylist.toString());
                        bundle.putString("isCustomer", adetKontrol.outer.isCustomer);
                        intent.putExtras(bundle);
                        adetKontrol.outer.startActivity(intent);
                    });

                    // Cancel goes back to the entities screen.
                    builder.setNegativeButton(adetKontrol.outer.getString(R.string.iptal), (dialog, which) -> {
                        Intent intent = new Intent(adetKontrol.outer, entities.class);
                        adetKontrol.outer.startActivity(intent);
                    });
                    // Content goes into the komutlar LinearLayout of the inflated select_otomasyon
                    // view: one header row and divider, then a row and a divider per ticket.
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.komutlar);
                    View headerDivider = new View(adetKontrol.outer);
                    headerDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
                    headerDivider.setBackgroundColor(Color.parseColor( "#ececec"));
                    LinearLayout headerRow = new LinearLayout(adetKontrol.outer);
                    TextView tableNameText = new TextView(adetKontrol.outer);
                    // The table name and the total split the header width by equal 0.5 weights.
                    tableNameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F));
                    tableNameText.setTextColor(Color.parseColor("#3d3936"));
                    tableNameText.setGravity(Gravity.LEFT);
                    tableNameText.setText("   " + adetKontrol.outer.tableName);
                    tableNameText.setTextSize(17.0F);
                    tableNameText.setTypeface(tableNameText.getTypeface(), Typeface.BOLD);
                    totalText = new TextView(adetKontrol.outer);
                    totalText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F));
                    totalText.setTextColor(Color.parseColor("#3d3936"));
                    totalText.setGravity(Gravity.RIGHT);
                    // Header total is the sum of server totalAmount over listed tickets. A missing
                    // entry makes Double.parseDouble throw.
                    double ticketsTotal = 0.0;
                    int i = ticketIds.length;
                    for (int j = 0; j < i; j++) {
                        String ticket_id = ticketIds[j];
                        if (!ticket_id.isEmpty())
                            ticketsTotal = ticketsTotal + Double.parseDouble(adetKontrol.outer.ticketTotalAmounts.get(ticket_id));
                    }
                    // The pattern prints at least one integer digit and exactly two decimals,
                    // using the default locale's decimal separator. For example, 12.5 + 7.25 shows
                    // as 19.75.
                    totalText.setText(new DecimalFormat("####0.00").format(ticketsTotal) + "      ");
                    totalText.setTextSize(17.0F);
                    totalText.setTypeface(totalText.getTypeface(), Typeface.BOLD);
                    headerRow.setBackgroundColor(Color.parseColor( "#f5f5f5"));
                    headerRow.addView(tableNameText);
                    headerRow.addView(totalText);
                    headerRow.setPadding(5, 15, 5, 15);
                    linearLayout.addView(headerRow);
                    linearLayout.addView(headerDivider);
                    for (String ticketIdValue : ticketIds) {
                        if (!ticketIdValue.isEmpty()) {
                            // Each row has a button with the ticket number, a note text and the
                            // amount, weighted 0.3, 0.2 and 0.3.
                            LinearLayout ticketRow = new LinearLayout(adetKontrol.outer);
                            Button button = new Button(adetKontrol.outer);
                            String amount = adetKontrol.outer.ticketTotalAmounts.get(ticketIdValue);
                            String note = adetKontrol.outer.ticketNotes.get(ticketIdValue);
                            button.setText(adetKontrol.outer.ticketNumbers.get(ticketIdValue));
                            // Ids must be decimal integers. The same text becomes the Integer in
                            // dialogTicketIds and the button and row view ids, and parseInt here
                            // is outside the try above.
                            adetKontrol.outer.dialogTicketIds.add(Integer.valueOf(ticketIdValue));
                            button.setId(Integer.parseInt(ticketIdValue));
                            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3F));
                            button.setBackgroundColor(Color.parseColor( "#f5f5f5"));
                            // The button takes its own taps and toggles the ticket for merging.
                            // Taps elsewhere on the row reach the row's listener and open the
                            // ticket.
                            button.setOnClickListener(new TicketAdetKontrolSelectClick(this, ticketIdValue));
                            TextView noteText = new TextView(adetKontrol.outer);
                            noteText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.2F));
                            noteText.setTextColor(Color.parseColor("#3d3936"));
                            noteText.setGravity(Gravity.CENTER_VERTICAL);

                            TextView amountText = new TextView(adetKontrol.outer);
                            amountText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3F));
                            amountText.setTextColor(Color.parseColor("#3d3936"));
                            amountText.setTextSize(10.0F);
                            amountText.setGravity(Gravity.RIGHT);
                            amountText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

                            // The row amount is the server's totalAmount, formatted like the
                            // header total.
                            double d1 = Double.parseDouble(amount);
                            amountText.setText(new DecimalFormat("####0.00").format(d1) + "   ");
                            noteText.setText(note);
                            noteText.setPadding(5, 0, 0, 5);
                            noteText.setTextSize(10.0F);
                            ticketRow.addView(button);
                            ticketRow.addView(noteText);
                            ticketRow.addView(amountText);
                            // The row id must equal the ticket id, because
                            // TicketAdetKontrolOpenClick turns view.getId() back into
                            // selectedTicketId.
                            ticketRow.setId(Integer.parseInt(ticketIdValue));
                            ticketRow.setOnClickListener(new TicketAdetKontrolOpenClick(this));
                            View rowDivider = new View(adetKontrol.outer);
                            rowDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
                            rowDivider.setBackgroundColor(Color.parseColor(
                                    "#ececec"));
                            linearLayout.addView(ticketRow);
                            linearLayout.addView(rowDivider);
                        }
                    }
                    // Because the dialog is not cancelable, back and outside taps do not close it,
                    // and the return skips the ticket_oper() call below until a row or button is
                    // chosen. TicketOperListener dismisses ticketsDialog after loading with
                    // userCheckFlag "1".
                    builder.setCancelable(false);
                    adetKontrol.outer.ticketsDialog = builder.create();
                    adetKontrol.outer.ticketsDialog.show();
                    return;
                }
            } else {
                // A given initialTicketId is opened directly and the picker is skipped.
                adetKontrol.outer.selectedTicketId = adetKontrol.outer.initialTicketId;
            }
            // This call runs directly, while the fewer-than-two path posts ticket_oper() through
            // runOnUiThread.
            adetKontrol.outer.ticket_oper();
        }
    }
}
