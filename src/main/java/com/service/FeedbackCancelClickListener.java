/*
 * Cancels the dialog first, then asks the shared ServiceFeedback to reset its form fields,
 * whichever button was pressed.
 */
package com.service;

import android.content.DialogInterface;

class FeedbackCancelClickListener implements DialogInterface.OnClickListener {
    final ServiceFeedback feedback;

    FeedbackCancelClickListener(ServiceFeedback serviceFeedback) {
        this.feedback = serviceFeedback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.feedback.resetForm();
    }
}
