/*
 * Stand-in for apptik's MultiSelectSpinner, which no registry serves: a Spinner whose one item
 * is the checked names joined with ", " (or the all-checked text), chosen in a multi-choice list.
 */
package io.apptik.widget.multiselectspinner;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectSpinner extends Spinner {

    private final List<String> items = new ArrayList<>();
    private boolean[] checked = new boolean[0];
    private String allCheckedText = "";
    private int minSelectedItems;

    public MultiSelectSpinner(Context context) {
        super(context, MODE_DIALOG);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public MultiSelectSpinner setListAdapter(ListAdapter adapter) {
        items.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        checked = new boolean[items.size()];
        refresh();
        return this;
    }

    public MultiSelectSpinner setSelectAll(boolean selectAll) {
        java.util.Arrays.fill(checked, selectAll);
        refresh();
        return this;
    }

    public MultiSelectSpinner setAllCheckedText(String text) {
        allCheckedText = text;
        refresh();
        return this;
    }

    public MultiSelectSpinner setMinSelectedItems(int min) {
        minSelectedItems = min;
        return this;
    }

    public MultiSelectSpinner selectItem(int index, boolean select) {
        checked[index] = select;
        refresh();
        return this;
    }

    private int checkedCount() {
        int n = 0;
        for (boolean b : checked) if (b) n++;
        return n;
    }

    private void refresh() {
        String text;
        if (checked.length > 0 && checkedCount() == checked.length) {
            text = allCheckedText;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) sb.append(sb.length() > 0 ? ", " : "").append(items.get(i));
            }
            text = sb.toString();
        }
        super.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }

    @Override
    public boolean performClick() {
        final boolean[] choice = checked.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new String[0]), choice, (dialog, which, isChecked) -> choice[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int n = 0;
                    for (boolean b : choice) if (b) n++;
                    if (n >= minSelectedItems) {
                        checked = choice;
                        refresh();
                    }
                })
                .show();
        return true;
    }
}
