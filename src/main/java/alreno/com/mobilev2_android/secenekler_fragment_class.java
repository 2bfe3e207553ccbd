/*
 * Builds a settings screen of drop-down selectors whose choice lists and current values come from
 * static fields of configtypetwo. Most selectors treat the stored value as a position string and
 * parse it with Integer.parseInt. The auto-logout selector matches by text instead, and the
 * payment-type selector allows several choices, restored from a comma-separated string. Three
 * values are first rewritten in place from "Evet" or "Hayır" to "1" or "0", which changes the
 * shared static state seen by any other reader of configtypetwo. The screen only restores
 * selections and registers no listeners to read choices back.
 */
package alreno.com.mobilev2_android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import io.apptik.widget.multiselectspinner.MultiSelectSpinner;

import java.util.Arrays;

public class secenekler_fragment_class extends Fragment {

    /**
     * Searches the spinner's items as text, ignoring case, and returns the first match's position.
     * It returns 0 when nothing matches or the spinner is empty, so an unknown value selects the
     * first item. Example: items {"5", "10"} and "10" give 1.
     */
    private int getIndex(Spinner spinner, String myString){

        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.config_preferences_fragment, container, false);

        Spinner auto_logout = (Spinner) rootView.findViewById(R.id.auto_logout);

        // Every adapter here is built from container.getContext(), which throws if the fragment is
        // created with a null container.
        ArrayAdapter<String> auto_logout_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.auto_logout_spinner);
        auto_logout_adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        auto_logout.setAdapter(auto_logout_adapter);
        // An empty stored value leaves the spinner on its default first item.
        if(!configtypetwo.auto_logout.isEmpty()) {
            auto_logout.setSelection(getIndex(
                    auto_logout, configtypetwo.auto_logout));
        }

        // The rewrite changes the static field itself, so it persists after this screen. A value
        // that is neither word nor a digit string makes parseInt below throw
        // NumberFormatException.
        if(configtypetwo.musteri_sec.equals("Evet"))
        {
            configtypetwo.musteri_sec="1";
        }
        if(configtypetwo.musteri_sec.equals("Hayır"))
        {
            configtypetwo.musteri_sec="0";
        }


        Spinner musteri_sec = (Spinner) rootView.findViewById(R.id.musteri_sec);

        ArrayAdapter<String> musteri_sec_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.musteri_sec_spinner);
        musteri_sec_adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        musteri_sec.setAdapter(musteri_sec_adapter);
        // The stored string is used directly as the list position; for example, "1" selects the
        // second entry of musteri_sec_spinner.
        if(!configtypetwo.musteri_sec.isEmpty()) {
            musteri_sec.setSelection(Integer.parseInt(configtypetwo.musteri_sec));
        }

        if(configtypetwo.siparis_birlestir.equals("Evet"))
        {
            configtypetwo.siparis_birlestir="1";
        }
        if(configtypetwo.siparis_birlestir.equals("Hayır"))
        {
            configtypetwo.siparis_birlestir="0";
        }

        Spinner siparis_birlestir = (Spinner) rootView.findViewById(R.id.siparis_birlestir);

        ArrayAdapter<String> siparis_birlestir_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.siparis_birlestir_spinner);
        siparis_birlestir_adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        siparis_birlestir.setAdapter(siparis_birlestir_adapter);
        if(!configtypetwo.siparis_birlestir.isEmpty()) {
            siparis_birlestir.setSelection(Integer.parseInt(configtypetwo.siparis_birlestir));
        }

        if(configtypetwo.masa_degistir.equals("Evet"))
        {
            configtypetwo.masa_degistir="1";
        }
        if(configtypetwo.masa_degistir.equals("Hayır"))
        {
            configtypetwo.masa_degistir="0";
        }

        Spinner masa_degistir = (Spinner) rootView.findViewById(R.id.masa_degistir);

        ArrayAdapter<String> masa_degistir_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.masa_degistir_spinner);
        masa_degistir_adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        masa_degistir.setAdapter(masa_degistir_adapter);
        if(!configtypetwo.masa_degistir.isEmpty()) {
            masa_degistir.setSelection(Integer.parseInt(configtypetwo.masa_degistir));
        }



        // Unlike the three fields above, diger_personeller and the fields after it get no
        // word-to-digit rewrite, so they must already hold a digit string.
        Spinner diger_personeller = (Spinner) rootView.findViewById(R.id.diger_personeller);

        ArrayAdapter<String> diger_personeller_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.diger_personeller_spinner);
        diger_personeller_adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        diger_personeller.setAdapter(diger_personeller_adapter);
        if(!configtypetwo.diger_personeller.isEmpty()) {
            diger_personeller.setSelection(Integer.parseInt(configtypetwo.diger_personeller));
        }


        Spinner oto_sec = (Spinner) rootView.findViewById(R.id.oto_sec);

        ArrayAdapter<String> oto_sec_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.oto_sec_spinner);
        oto_sec_adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        oto_sec.setAdapter(oto_sec_adapter);
        if(!configtypetwo.oto_sec.isEmpty()) {
            oto_sec.setSelection(Integer.parseInt(configtypetwo.oto_sec));
        }

        Spinner kurum_ici_haberlesme = (Spinner) rootView.findViewById(R.id.kurum_ici_haberlesme);

        ArrayAdapter<String> kurum_ici_haberlesme_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.kurum_ici_haberlesme_spinner);
        kurum_ici_haberlesme_adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        kurum_ici_haberlesme.setAdapter(kurum_ici_haberlesme_adapter);
        if(!configtypetwo.kurum_ici_haberlesme.isEmpty()) {
            kurum_ici_haberlesme.setSelection(Integer.parseInt(configtypetwo.kurum_ici_haberlesme));
        }


        Spinner payment = (Spinner) rootView.findViewById(R.id.payment);

        ArrayAdapter<String> payment_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.payment_spinner);
        payment_adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        payment.setAdapter(payment_adapter);
        if(!configtypetwo.payment.isEmpty()) {
            payment.setSelection(Integer.parseInt(configtypetwo.payment));
        }



        MultiSelectSpinner pay_types = (MultiSelectSpinner) rootView.findViewById(R.id.payTypes);

        // The multiple-choice row layout gives each entry a checkbox in the drop-down.
        ArrayAdapter<String> payTypes_adapter = new ArrayAdapter<String>
                (container.getContext(), android.R.layout.simple_list_item_multiple_choice, configtypetwo.payTypesSpinner);

        String payTypesSpinnerTitle = "";

        // Joins every option, each followed by a separator; for example, {"A", "B"} gives "A, B,
        // ". The result is the text shown when all items are checked.
        for (String value : configtypetwo.payTypesSpinner) {
            payTypesSpinnerTitle += (value + ", ");
        }


        // Starts with nothing selected and requires at least one item to stay selected; the stored
        // choices are applied below.
        pay_types.setListAdapter(payTypes_adapter)
                .setSelectAll(false)
                .setAllCheckedText(payTypesSpinnerTitle)
                .setMinSelectedItems(1);

        if(!configtypetwo.payTypes_ayar.isEmpty())
        {
            String pay_types_array[];
            // The stored string must use exactly ", " between names, and names are matched with
            // case-sensitive equality against the option list.
            pay_types_array=configtypetwo.payTypes_ayar.split(", ");
            for(String value : pay_types_array) {
                int indexofpay_types = Arrays.asList(configtypetwo.payTypesSpinner).indexOf(value);
                // A name that is no longer among the options gives -1 and is skipped without
                // error.
                if(indexofpay_types > -1) pay_types.selectItem(indexofpay_types, true);
            }
        }

        return rootView;
    }
}
