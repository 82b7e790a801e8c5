/*
 * Checks the feedback form when its submit view is tapped and, if every check passes, sends a JSON
 * request through WebServiceTask, whose reply goes to the screen's responseListener. It reads
 * state left on the shared ServiceFeedback by the other listeners: dateFlag and selectedDate from
 * the date listener, and the per-row ratings indexes from the rating listener. Checks run in a
 * fixed order: vehicle, date and service text first, then, after the JSON is built, user_id, the
 * four rating rows and the network. Each failing check except the user_id one shows a
 * MessageDialog and stops the submit.
 */
package com.service;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackSubmitClickListener implements View.OnClickListener {
    /**
     * Screen whose views, preferences, database helper and flags this listener reads and writes;
     * the listener holds nothing else.
     */
    final ServiceFeedback feedback;

    FeedbackSubmitClickListener(ServiceFeedback serviceFeedback) {
        this.feedback = serviceFeedback;
    }

    /**
     * Hides the soft keyboard for the tapped view's window first, then validates and submits.
     */
    @Override
    public void onClick(View v) {
        ((InputMethodManager) this.feedback.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Stays empty only when the vehicle, date and service checks all pass, and an empty value
        // selects the submit branch below.
        String errorMessage;
        // Spinner position 0 counts as no vehicle chosen. dateFlag is 0 until the date listener
        // accepts a date that is not in the future.
        if (this.feedback.vehicle.getSelectedItemPosition() == 0) {
            errorMessage = this.feedback.getResources().getString(R.string.please_check_select) + " " + this.feedback.getResources().getString(R.string.vehicle);
        } else if (this.feedback.dateFlag == 0) {
            // This message is a fixed literal rather than a string resource.
            errorMessage = " Select Valid Date ";
        } else if (TextUtils.isEmpty(this.feedback.editService.getText().toString().trim())) {
            errorMessage = this.feedback.getResources().getString(R.string.please_check) + " " + this.feedback.getResources().getString(R.string.service_type);
            // Clearing the field drops whitespace-only text, so input of three spaces shows the
            // message and leaves the field empty.
            this.feedback.editService.setText("");
        } else {
            errorMessage = "";
        }

        if (TextUtils.isEmpty(errorMessage)) {
            JSONObject postJsonObj = new JSONObject();
            // Preferences are loaded on each tap, so userId is whatever user_id is stored at that
            // moment, or null when none is.
            this.feedback.preferences = this.feedback.getActivity().getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
            this.feedback.userId = this.feedback.preferences.getString("user_id", null);

            try {
                // The webservice entry names the server action; the other entries are its
                // parameters.
                postJsonObj.put("webservice", DealershipApplication.submitCustomerFeedbackAction);
                postJsonObj.put("dealerId", this.feedback.getResources().getString(R.string.dealer_id));
                postJsonObj.put("userId", this.feedback.userId);
                postJsonObj.put("email", this.feedback.preferences.getString("emailval", ""));
                postJsonObj.put("service", String.valueOf(this.feedback.editService.getText().toString()));
                // selectedDate is the month-day-year text plus the current clock time, built by
                // the date listener without leading zeros.
                postJsonObj.put("date", this.feedback.selectedDate);

                // vehIds is indexed by spinner position, so its entries line up with the
                // spinner items, including the one at position 0.
                this.feedback.vehicleCursor = this.feedback.dbHelper.getVehicleById(this.feedback.database, Integer.parseInt(this.feedback.vehIds[this.feedback.vehicle.getSelectedItemPosition()]));

                // On a fresh cursor moveToNext moves to the first row; if no row matches the id,
                // make, model and year are left out of the request.
                if (this.feedback.vehicleCursor.getCount() > 0 && this.feedback.vehicleCursor.moveToNext()) {
                    postJsonObj.put("make", this.feedback.vehicleCursor.getString(this.feedback.vehicleCursor.getColumnIndex("make")));
                    postJsonObj.put("model", this.feedback.vehicleCursor.getString(this.feedback.vehicleCursor.getColumnIndex("model")));
                    postJsonObj.put("year", this.feedback.vehicleCursor.getString(this.feedback.vehicleCursor.getColumnIndex("year")));
                }

                // ratings holds the chosen 0-4 index per group, which picks a label from
                // ratingLabels. Slot 3 is the checkBox1-5 group, sent as "overall".
                postJsonObj.put("overall", this.feedback.ratingLabels[this.feedback.ratings[3]]);
                postJsonObj.put("quality", this.feedback.ratingLabels[this.feedback.ratings[1]]);
                // The comment text is sent as typed, with no trimming, and may be empty.
                postJsonObj.put("comments", this.feedback.etComment.getText().toString());
                postJsonObj.put("timeline", this.feedback.ratingLabels[this.feedback.ratings[2]]);
                postJsonObj.put("courtesy", this.feedback.ratingLabels[this.feedback.ratings[0]]);
            } catch (JSONException e) {
                // A JSON error is only logged, and the code goes on with whatever entries were put
                // before it.
                e.printStackTrace();
            } catch (Exception e2) {
                // Other failures, such as a vehicle id that Integer.parseInt rejects, are logged
                // the same way and the checks below still run.
                e2.printStackTrace();
            }

            // Without a stored user_id nothing is sent and no message is shown.
            if (this.feedback.preferences.contains("user_id")) {
                // Rating rows are checked by reading their boxes: courtesy first, then quality,
                // then timeline.
                if (!this.feedback.courtesyCheckBox1.isChecked() && !this.feedback.courtesyCheckBox2.isChecked() && !this.feedback.courtesyCheckBox3.isChecked() && !this.feedback.courtesyCheckBox4.isChecked() && !this.feedback.courtesyCheckBox5.isChecked()) {
                    new MessageDialog(this.feedback.getActivity(), this.feedback.getResources().getString(R.string.please_check_select) + " " + this.feedback.getResources().getString(R.string.courtesy_rating));
                } else if (!this.feedback.qualityCheckBox1.isChecked() && !this.feedback.qualityCheckBox2.isChecked() && !this.feedback.qualityCheckBox3.isChecked() && !this.feedback.qualityCheckBox4.isChecked() && !this.feedback.qualityCheckBox5.isChecked()) {
                    new MessageDialog(this.feedback.getActivity(), this.feedback.getResources().getString(R.string.please_check_select) + " " + this.feedback.getResources().getString(R.string.quality_rating));
                } else if (!this.feedback.timelineCheckBox1.isChecked() && !this.feedback.timelineCheckBox2.isChecked() && !this.feedback.timelineCheckBox3.isChecked() && !this.feedback.timelineCheckBox4.isChecked() && !this.feedback.timelineCheckBox5.isChecked()) {
                    new MessageDialog(this.feedback.getActivity(), this.feedback.getResources().getString(R.string.please_check_select) + " " + this.feedback.getResources().getString(R.string.timeline_rating));
                } else if (this.feedback.serviceCheckBox1.isChecked() || this.feedback.serviceCheckBox2.isChecked() || this.feedback.serviceCheckBox3.isChecked() || this.feedback.serviceCheckBox4.isChecked() || this.feedback.serviceCheckBox5.isChecked()) {
                    // Network availability is checked only after every other check has passed,
                    // just before sending.
                    if (DealershipApplication.isNetworkAvailable(this.feedback.getActivity())) {
                    	WebServiceTask task = new WebServiceTask(this.feedback.context, this.feedback.responseListener);
                    	// The request body is the whole JSON object as one string.
                    	task.execute(postJsonObj.toString());
                    } else {
                        new MessageDialog(this.feedback.getActivity(), this.feedback.getResources().getString(R.string.no_internet));
                    }
                } else {
                    new MessageDialog(this.feedback.getActivity(), this.feedback.getResources().getString(R.string.please_check_select) + " " + this.feedback.getResources().getString(R.string.overall_rating));
                }
            }
        } else {
            // Shows the single message chosen by the first failed form check.
            new MessageDialog(this.feedback.getActivity(), errorMessage);
        }
    }
}
