package com.service;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stores the picked date for submission. dateFlag becomes 1 for a date equal to or before the
 * stored day/month/year, and 0 for a later date.
 */
class FeedbackDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ServiceFeedback feedback;

    FeedbackDateSetListener(ServiceFeedback serviceFeedback) {
        this.feedback = serviceFeedback;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // DatePicker months are 0-based. pickedMonth is the picked month and storedMonth the stored
        // month, both as 1-12.
        int pickedMonth = month + 1;
        int storedMonth = this.feedback.month + 1;
        // The time sent is the current clock time, not a picked time.
        String minutes = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
        String seconds = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
        String hours = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // Parsing accepts unpadded parts, so "5-3-2024" matches dd-MM-yyyy.
            Date storedDate = sdf.parse(this.feedback.day + "-" + storedMonth + "-" + this.feedback.year);
            Date pickedDate = sdf.parse(day + "-" + pickedMonth + "-" + year);
            // today or a past date is valid, a future date is not
            if ((this.feedback.day + "-" + storedMonth + "-" + this.feedback.year).equals(day + "-" + pickedMonth + "-" + year)) {
                this.feedback.dateFlag = 1;
                this.feedback.dateValueView.setText(pickedMonth + "-" + day + "-" + year + " ");
                // Result example: "3-5-2024 14:7:9", month first with no zero padding.
                this.feedback.selectedDate = pickedMonth + "-" + day + "-" + year + " " + hours + ":" + minutes + ":" + seconds;
            } else if (pickedDate.after(storedDate)) {
                this.feedback.dateFlag = 0;
                this.feedback.dateValueView.setText(pickedMonth + "-" + day + "-" + year + " ");
                this.feedback.selectedDate = pickedMonth + "-" + day + "-" + year + " " + hours + ":" + minutes + ":" + seconds;
            } else {
                this.feedback.dateFlag = 1;
                this.feedback.dateValueView.setText(pickedMonth + "-" + day + "-" + year + " ");
                this.feedback.selectedDate = pickedMonth + "-" + day + "-" + year + " " + hours + ":" + minutes + ":" + seconds;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
