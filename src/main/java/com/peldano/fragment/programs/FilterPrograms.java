/*
 * Shows a list of strings in a scroll wheel inside a dialog and, when the user presses OK, sends
 * the chosen string and the filter type back to the target fragment through its onActivityResult
 * with RESULT_OK. The caller must set a target fragment before OK is pressed.
 */
package com.peldano.fragment.programs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.peldano.R;

import java.util.ArrayList;

public class FilterPrograms extends DialogFragment {


    /**
     * Keeps the list and filter type in the arguments bundle, so onCreateView can read them again
     * when the dialog is recreated.
     */
    public static FilterPrograms newInstance(ArrayList<String> programCategories, final int filterType) {
        FilterPrograms programs = new FilterPrograms();
        Bundle args = new Bundle();
        args.putStringArrayList("categories", programCategories);
        args.putInt("filterType", filterType);
        programs.setArguments(args);
        return programs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get current view, inflate layout
        View view = inflater.inflate(R.layout.activity_filter_programs, container, false);
        // Get String categories
        ArrayList categoryList = getArguments().getStringArrayList("categories");
        // Retrieve filterType
        final int localFilterType = getArguments().getInt("filterType");

        // Convert ArrayList to String[]
        final String[] passCategories = (String[]) categoryList.toArray(new String[categoryList.size()]);
        // Number picker
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.filterPicker);

        // Setup number picker
        picker.setWrapSelectorWheel(false);
        picker.setMinValue(0);
        // Picker values are list indexes from 0 to size - 1, so the list needs at least one entry;
        // for three categories the range is 0 to 2.
        picker.setMaxValue(categoryList.size() - 1);
        // Each index shows its string, so the picker value later picks the same entry from
        // passCategories.
        picker.setDisplayedValues(passCategories);

        // Close dialog
        Button cancel = (Button) view.findViewById(R.id.cancelFilter);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissing here sends nothing back, so the target fragment gets no callback on
                // cancel.
                dismiss();
            }
        });

        // Accept and send data
        Button ok = (Button) view.findViewById(R.id.okFilter);
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Send data back to parent element
                Intent i = new Intent()
                        .putExtra("filterType", localFilterType)
                        .putExtra("filterString", passCategories[picker.getValue()]);

                // Calls the target directly with the request code set by the caller; the filter
                // type tells the receiver which filter the string belongs to.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);

                // Dismiss the dialogFragment
                dismiss();
            }
        });

        return view;
    }
}
