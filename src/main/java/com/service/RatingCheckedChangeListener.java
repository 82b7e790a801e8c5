/*
 * Keeps a single box ticked in each rating row and records its position in the ratings array that
 * ServiceFeedback shares with the submit listener. One instance can serve all twenty boxes,
 * because onCheckedChanged tells them apart by view id in a switch. Each case writes its slot,
 * ticks its own box and unticks the other four. Those setChecked calls fire the listener again,
 * but only for a box whose state changes, and that callback arrives with isChecked false. The
 * submit listener later turns each stored index into a label through ratingLabels.
 */
package com.service;

import android.widget.CompoundButton;

import com.dorrarel.R;

/**
 * Makes each row of five checkboxes act as a single choice. The chosen box's number minus one is
 * stored in ratings. Slot 0 is courtesy, 1 quality, 2 timeline, and 3 the checkBox1-5 group
 * held in the serviceCheckBox fields.
 */
class RatingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Screen that owns the twenty rating checkboxes and the ratings array; the listener keeps no
     * state of its own, so one instance can be shared by every box.
     */
    final ServiceFeedback feedback;

    RatingCheckedChangeListener(ServiceFeedback serviceFeedback) {
        this.feedback = serviceFeedback;
    }

    // Each rating group behaves like a radio group; the chosen index is stored per group.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored, which stops the setChecked(false) calls below from re-entering
        // this method and doing work. If a user unticks the chosen box, ratings keeps its old
        // index. Submission reads the boxes themselves, so it still reports that group as
        // unselected.
        if (isChecked) {
            // The switch needs the id of the box that fired, because the same listener serves all
            // four rows.
            switch (buttonView.getId()) {
                // checkBox1 to checkBox5 fill ratings[3], which the submit listener sends under
                // the key overall, so ticking checkBox1 sends ratingLabels[0].
                case R.id.checkBox1:
                    this.feedback.ratings[3] = 0;
                    // Ticking its own box again does nothing, since setChecked notifies only on a
                    // change. Of the four false calls, only the box ticked before, if any, fires,
                    // and the isChecked guard drops that callback.
                    this.feedback.serviceCheckBox1.setChecked(true);
                    this.feedback.serviceCheckBox2.setChecked(false);
                    this.feedback.serviceCheckBox3.setChecked(false);
                    this.feedback.serviceCheckBox4.setChecked(false);
                    this.feedback.serviceCheckBox5.setChecked(false);
                    // Each case returns at once; nothing follows the switch, so return here works
                    // like break.
                    return;
                case R.id.checkBox2:
                    // Example: with checkBox4 ticked, ticking checkBox2 sets ratings[3] to 1 and
                    // unticks checkBox4, whose own callback stops at the guard.
                    this.feedback.ratings[3] = 1;
                    this.feedback.serviceCheckBox1.setChecked(false);
                    this.feedback.serviceCheckBox2.setChecked(true);
                    this.feedback.serviceCheckBox3.setChecked(false);
                    this.feedback.serviceCheckBox4.setChecked(false);
                    this.feedback.serviceCheckBox5.setChecked(false);
                    return;
                case R.id.checkBox3:
                    // The stored value is the box number minus one in every case, so each slot
                    // stays within 0 to 4 and needs ratingLabels to hold at least five entries.
                    this.feedback.ratings[3] = 2;
                    this.feedback.serviceCheckBox1.setChecked(false);
                    this.feedback.serviceCheckBox2.setChecked(false);
                    this.feedback.serviceCheckBox3.setChecked(true);
                    this.feedback.serviceCheckBox4.setChecked(false);
                    this.feedback.serviceCheckBox5.setChecked(false);
                    return;
                case R.id.checkBox4:
                    this.feedback.ratings[3] = 3;
                    this.feedback.serviceCheckBox1.setChecked(false);
                    this.feedback.serviceCheckBox2.setChecked(false);
                    this.feedback.serviceCheckBox3.setChecked(false);
                    this.feedback.serviceCheckBox4.setChecked(true);
                    this.feedback.serviceCheckBox5.setChecked(false);
                    return;
                case R.id.checkBox5:
                    // checkBox5 gives the highest index, 4, the largest value any slot can take.
                    this.feedback.ratings[3] = 4;
                    this.feedback.serviceCheckBox1.setChecked(false);
                    this.feedback.serviceCheckBox2.setChecked(false);
                    this.feedback.serviceCheckBox3.setChecked(false);
                    this.feedback.serviceCheckBox4.setChecked(false);
                    this.feedback.serviceCheckBox5.setChecked(true);
                    return;
                // The courtesy row writes slot 0, sent as courtesy; its five cases mirror the
                // checkBox1-5 group with their own fields.
                case R.id.courtesyCheckBox1:
                    this.feedback.ratings[0] = 0;
                    // Only courtesy boxes are touched here, so the other three rows keep their
                    // choices.
                    this.feedback.courtesyCheckBox1.setChecked(true);
                    this.feedback.courtesyCheckBox2.setChecked(false);
                    this.feedback.courtesyCheckBox3.setChecked(false);
                    this.feedback.courtesyCheckBox4.setChecked(false);
                    this.feedback.courtesyCheckBox5.setChecked(false);
                    return;
                case R.id.courtesyCheckBox2:
                    // Example: ticking courtesyCheckBox2 stores 1, and the submit step sends
                    // ratingLabels[1] as courtesy.
                    this.feedback.ratings[0] = 1;
                    this.feedback.courtesyCheckBox1.setChecked(false);
                    this.feedback.courtesyCheckBox2.setChecked(true);
                    this.feedback.courtesyCheckBox3.setChecked(false);
                    this.feedback.courtesyCheckBox4.setChecked(false);
                    this.feedback.courtesyCheckBox5.setChecked(false);
                    return;
                case R.id.courtesyCheckBox3:
                    this.feedback.ratings[0] = 2;
                    this.feedback.courtesyCheckBox1.setChecked(false);
                    this.feedback.courtesyCheckBox2.setChecked(false);
                    this.feedback.courtesyCheckBox3.setChecked(true);
                    this.feedback.courtesyCheckBox4.setChecked(false);
                    this.feedback.courtesyCheckBox5.setChecked(false);
                    return;
                case R.id.courtesyCheckBox4:
                    this.feedback.ratings[0] = 3;
                    this.feedback.courtesyCheckBox1.setChecked(false);
                    this.feedback.courtesyCheckBox2.setChecked(false);
                    this.feedback.courtesyCheckBox3.setChecked(false);
                    this.feedback.courtesyCheckBox4.setChecked(true);
                    this.feedback.courtesyCheckBox5.setChecked(false);
                    return;
                case R.id.courtesyCheckBox5:
                    // courtesyCheckBox5 stores 4, the top index for this row.
                    this.feedback.ratings[0] = 4;
                    this.feedback.courtesyCheckBox1.setChecked(false);
                    this.feedback.courtesyCheckBox2.setChecked(false);
                    this.feedback.courtesyCheckBox3.setChecked(false);
                    this.feedback.courtesyCheckBox4.setChecked(false);
                    this.feedback.courtesyCheckBox5.setChecked(true);
                    return;
                // The quality row writes slot 1, sent as quality, and touches only quality boxes.
                case R.id.qualityCheckBox1:
                    this.feedback.ratings[1] = 0;
                    this.feedback.qualityCheckBox1.setChecked(true);
                    this.feedback.qualityCheckBox2.setChecked(false);
                    this.feedback.qualityCheckBox3.setChecked(false);
                    this.feedback.qualityCheckBox4.setChecked(false);
                    this.feedback.qualityCheckBox5.setChecked(false);
                    return;
                case R.id.qualityCheckBox2:
                    this.feedback.ratings[1] = 1;
                    this.feedback.qualityCheckBox1.setChecked(false);
                    this.feedback.qualityCheckBox2.setChecked(true);
                    this.feedback.qualityCheckBox3.setChecked(false);
                    this.feedback.qualityCheckBox4.setChecked(false);
                    this.feedback.qualityCheckBox5.setChecked(false);
                    return;
                case R.id.qualityCheckBox3:
                    this.feedback.ratings[1] = 2;
                    this.feedback.qualityCheckBox1.setChecked(false);
                    this.feedback.qualityCheckBox2.setChecked(false);
                    this.feedback.qualityCheckBox3.setChecked(true);
                    this.feedback.qualityCheckBox4.setChecked(false);
                    this.feedback.qualityCheckBox5.setChecked(false);
                    return;
                case R.id.qualityCheckBox4:
                    // Example: with qualityCheckBox2 ticked, ticking qualityCheckBox4 stores 3 and
                    // unticks qualityCheckBox2, and the submit step then sends ratingLabels[3].
                    this.feedback.ratings[1] = 3;
                    this.feedback.qualityCheckBox1.setChecked(false);
                    this.feedback.qualityCheckBox2.setChecked(false);
                    this.feedback.qualityCheckBox3.setChecked(false);
                    this.feedback.qualityCheckBox4.setChecked(true);
                    this.feedback.qualityCheckBox5.setChecked(false);
                    return;
                case R.id.qualityCheckBox5:
                    this.feedback.ratings[1] = 4;
                    this.feedback.qualityCheckBox1.setChecked(false);
                    this.feedback.qualityCheckBox2.setChecked(false);
                    this.feedback.qualityCheckBox3.setChecked(false);
                    this.feedback.qualityCheckBox4.setChecked(false);
                    this.feedback.qualityCheckBox5.setChecked(true);
                    return;
                // The timeline row writes slot 2, sent as timeline, and touches only timeline
                // boxes.
                case R.id.timelineCheckBox1:
                    this.feedback.ratings[2] = 0;
                    this.feedback.timelineCheckBox1.setChecked(true);
                    this.feedback.timelineCheckBox2.setChecked(false);
                    this.feedback.timelineCheckBox3.setChecked(false);
                    this.feedback.timelineCheckBox4.setChecked(false);
                    this.feedback.timelineCheckBox5.setChecked(false);
                    return;
                case R.id.timelineCheckBox2:
                    // Example: ticking timelineCheckBox2 stores 1, so the request carries
                    // ratingLabels[1] as timeline.
                    this.feedback.ratings[2] = 1;
                    this.feedback.timelineCheckBox1.setChecked(false);
                    this.feedback.timelineCheckBox2.setChecked(true);
                    this.feedback.timelineCheckBox3.setChecked(false);
                    this.feedback.timelineCheckBox4.setChecked(false);
                    this.feedback.timelineCheckBox5.setChecked(false);
                    return;
                case R.id.timelineCheckBox3:
                    this.feedback.ratings[2] = 2;
                    this.feedback.timelineCheckBox1.setChecked(false);
                    this.feedback.timelineCheckBox2.setChecked(false);
                    this.feedback.timelineCheckBox3.setChecked(true);
                    this.feedback.timelineCheckBox4.setChecked(false);
                    this.feedback.timelineCheckBox5.setChecked(false);
                    return;
                case R.id.timelineCheckBox4:
                    this.feedback.ratings[2] = 3;
                    this.feedback.timelineCheckBox1.setChecked(false);
                    this.feedback.timelineCheckBox2.setChecked(false);
                    this.feedback.timelineCheckBox3.setChecked(false);
                    this.feedback.timelineCheckBox4.setChecked(true);
                    this.feedback.timelineCheckBox5.setChecked(false);
                    return;
                case R.id.timelineCheckBox5:
                    // timelineCheckBox5 stores 4 and is the last id this switch handles.
                    this.feedback.ratings[2] = 4;
                    this.feedback.timelineCheckBox1.setChecked(false);
                    this.feedback.timelineCheckBox2.setChecked(false);
                    this.feedback.timelineCheckBox3.setChecked(false);
                    this.feedback.timelineCheckBox4.setChecked(false);
                    this.feedback.timelineCheckBox5.setChecked(true);
                    return;
                // Any other id leaves every group and ratings unchanged.
                default:
                    return;
            }
        }
    }
}
