/*
 * Builds the basic settings screen. It inflates a layout and fills six single-choice spinners and
 * two multi-select spinners from option arrays held in static fields of configtypetwo. It then
 * preselects each one from a saved setting string on the same class. Those static fields are
 * shared state, so they must be filled before the view is created. The fragment only reads them,
 * except that it clears the automation setting in one case. Single-choice spinners match the saved
 * text ignoring case through getIndex, while multi-select ones split a ", "-joined string and
 * match each part exactly.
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

public class temel_ayarlar_fragment_class extends Fragment{

    /**
     * Fragments need a public no-argument constructor, because the framework can recreate them
     * through it after a configuration change or a process restart.
     */
    public temel_ayarlar_fragment_class(){}

    /**
     * Walks the spinner's items in order and returns the first position whose text equals myStr
     * ignoring case. With no match the result stays 0, so the first item gets selected. For items
     * ["Masa", "Paket"], "paket" gives 1 and "Yok" gives 0.
     */
    private int getIndex(Spinner spinner, String myStr){
        int index = 0;
        for (int i=0; i<spinner.getCount(); i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myStr)){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // attachToRoot is false because the framework adds the returned view to container itself.
        // container also supplies the adapters' context, so it must not be null here.
        View rootView = inflater.inflate(R.layout.config_main_setting_fragment, container, false);

        // Each single-choice spinner follows one pattern: an adapter over a configtypetwo option
        // array, single-choice dropdown rows, then a preselection from the saved setting.
        Spinner tickettype = (Spinner) rootView.findViewById(R.id.adisyon_tipleri);
        ArrayAdapter adapter_for_tickettype;
        adapter_for_tickettype = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.tickettype_spinner);
        adapter_for_tickettype.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        tickettype.setAdapter(adapter_for_tickettype);
        // Preselection runs only for a non-empty setting, so an empty one leaves position 0
        // showing. The setting must be non-null, since isEmpty is called on it.
        if(!configtypetwo.adisyon_tip_ayar.isEmpty())
            tickettype.setSelection(getIndex(tickettype, configtypetwo.adisyon_tip_ayar));

        Spinner terminaller = (Spinner) rootView.findViewById(R.id.terminaller);
        ArrayAdapter adapter_for_terminal;
        adapter_for_terminal = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.terminal_spinner);
        adapter_for_terminal.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        terminaller.setAdapter(adapter_for_terminal);
        if(!configtypetwo.terminal_ayar.isEmpty())
            terminaller.setSelection(getIndex(terminaller, configtypetwo.terminal_ayar));

        Spinner departmentler = (Spinner) rootView.findViewById(R.id.departmanlar);
        ArrayAdapter adapter_for_departmentler;
        adapter_for_departmentler = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.department_spinner);
        adapter_for_departmentler.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        departmentler.setAdapter(adapter_for_departmentler);
        if(!configtypetwo.departman_ayar.isEmpty())
            departmentler.setSelection(getIndex(departmentler, configtypetwo.departman_ayar));

        Spinner varliktipleri = (Spinner) rootView.findViewById(R.id.musterivarliktipleri);
        ArrayAdapter adapter_for_varlik;
        adapter_for_varlik = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.entitytype_spinner);
        adapter_for_varlik.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        varliktipleri.setAdapter(adapter_for_varlik);

        if(!configtypetwo.musteri_varlik_tip_ayar.isEmpty())
            varliktipleri.setSelection(getIndex(varliktipleri, configtypetwo.musteri_varlik_tip_ayar));

        Spinner menuler = (Spinner) rootView.findViewById(R.id.menuler);
        ArrayAdapter adapter_for_menuler;
        adapter_for_menuler = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.menu_spinner);
        adapter_for_menuler.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        menuler.setAdapter(adapter_for_menuler);
        if(!configtypetwo.menu_ayar.isEmpty())
            menuler.setSelection(getIndex(menuler, configtypetwo.menu_ayar));

        MultiSelectSpinner otomasyon = ( MultiSelectSpinner ) rootView.findViewById(R.id.otomasyonkomutlari);
        ArrayAdapter adapter_for_otomasyon;
        adapter_for_otomasyon = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_list_item_multiple_choice, configtypetwo.automation_spinner);
        // Joins every option with ", " to form the text shown when all items are checked, keeping
        // a trailing separator: options ["A", "B"] give "A, B, ".
        String result_otomasyon="";
        for (String arg : configtypetwo.automation_spinner) {
            result_otomasyon+=arg+", ";
        }
        // Starts with nothing checked and requires at least one automation command to stay
        // selected.
        otomasyon.setListAdapter(adapter_for_otomasyon)
                .setSelectAll(false)
                .setAllCheckedText(result_otomasyon)
                .setMinSelectedItems(1);

        if(!configtypetwo.otomasyon_ayar.isEmpty()) {
            // Each ", "-separated part of the saved setting is looked up exactly, letter case
            // included, among the options and checked if found. Unknown parts are skipped. With
            // options [A, B, C], "A, C" checks positions 0 and 2.
            String[] mAutomation_preferences = configtypetwo.otomasyon_ayar.split(", ");
            for (String str: mAutomation_preferences) {
                int idx = Arrays.asList(configtypetwo.automation_spinner).indexOf(str);
                if(idx>-1)
                    otomasyon.selectItem(idx, true);
            }

            // After the boxes are restored, a saved setting that contains any of these words in
            // any letter case is cleared to "" in the shared static field. Boxes already checked
            // on this view stay checked.
            if(configtypetwo.otomasyon_ayar.toLowerCase().contains("iade") ||
                    configtypetwo.otomasyon_ayar.toLowerCase().contains("ikram") ||
                    configtypetwo.otomasyon_ayar.toLowerCase().contains("gift") ||
                    configtypetwo.otomasyon_ayar.toLowerCase().contains("void") ||
                    configtypetwo.otomasyon_ayar.toLowerCase().contains("ödeme") ||
                    configtypetwo.otomasyon_ayar.toLowerCase().contains("settle"))
                configtypetwo.otomasyon_ayar = "";
        }

        MultiSelectSpinner varliktipleri_multi = (MultiSelectSpinner)rootView.findViewById(R.id.varliktipleri);
        ArrayAdapter adapter_for_multi_varlik;
        adapter_for_multi_varlik = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_list_item_multiple_choice, configtypetwo.entitytype_multiselect_spinner);
        String result_varlik="";
        for (String arg : configtypetwo.entitytype_multiselect_spinner) {
            result_varlik+=arg+", ";
        }
        // Same join as for automation, but no minimum selection is set, so every entity type may
        // be left unchecked.
        varliktipleri_multi.setListAdapter(adapter_for_multi_varlik)
                .setSelectAll(false)
                .setAllCheckedText(result_varlik);

        if(!configtypetwo.varlik_tip_ayar.isEmpty()) {
            String[] config_varlik = configtypetwo.varlik_tip_ayar.split(", ");
            for (String str: config_varlik) {
                // Empty and single-space parts are skipped before the lookup.
                if(!str.equals(" ") && !str.equals("")) {
                    int idx = Arrays.asList(configtypetwo.entitytype_multiselect_spinner).indexOf(str);
                    if (idx > -1)
                        varliktipleri_multi.selectItem(idx, true);
                }
            }

        }
        // With no saved entity types and at least one option, a default is checked: the only
        // option when there is just one, otherwise the second one (index 1). Three options, for
        // example, check index 1.
        if(configtypetwo.varlik_tip_ayar.equals("") && configtypetwo.entitytype_multiselect_spinner.length!=0) {
            if(configtypetwo.entitytype_multiselect_spinner.length==1)
                varliktipleri_multi.selectItem(0, true);
            else
                varliktipleri_multi.selectItem(1, true);
        }

        // The language spinner follows the same pattern as the other single-choice spinners.
        Spinner dil = (Spinner) rootView.findViewById(R.id.dil);
        ArrayAdapter adapter_for_dil;
        adapter_for_dil = new ArrayAdapter<>(container.getContext(), android.R.layout.simple_spinner_item, configtypetwo.dil_spinner);
        adapter_for_dil.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        dil.setAdapter(adapter_for_dil);
        if(!configtypetwo.dil_ayar.isEmpty())
            dil.setSelection(getIndex(dil, configtypetwo.dil_ayar));

        return rootView;
    }
}
