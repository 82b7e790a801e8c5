/*
 * Dialog button handler that closes the screen by finishing the activity hosting ServiceFeedback,
 * whichever button was pressed.
 */
package com.service;

import android.content.DialogInterface;

class FeedbackFinishClickListener implements DialogInterface.OnClickListener {
    final ServiceFeedback feedback;

    FeedbackFinishClickListener(ServiceFeedback serviceFeedback) {
        this.feedback = serviceFeedback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.feedback.getActivity().finish();
    }
}
