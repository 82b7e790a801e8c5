package com.zalvorio;

import android.app.DatePickerDialog;
import android.view.View;

// Listener for the date and time field, which is not typed into
class AccidentInfoDateButtonListener implements android.view.View.OnClickListener
{
    final AccidentInfo owner;

    AccidentInfoDateButtonListener(AccidentInfo accident_info) {
        owner = accident_info;
    }

    @Override
    public void onClick(View v) {
        // Must be set before the picker shows, because the date-set listener ignores callbacks
        // while it is false.
        owner.pickingDate = true;

        DatePickerDialog datePickerDialog = owner.createDatePicker(2);
        datePickerDialog.show();
    }
}
