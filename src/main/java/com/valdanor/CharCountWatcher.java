/*
 * Keeps the comments field's characters-left label current: after each edit it subtracts the text
 * length from ReferralActivity.maxLength and writes the number, with a singular or plural suffix,
 * into the activity's charCountView.
 */
package com.valdanor;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrarel.R;

class CharCountWatcher implements TextWatcher {
    final ReferralActivity activity;

    CharCountWatcher(ReferralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With maxLength 250, 249 typed characters give 1 and take the singular string; every
        // other count, including 0, takes the plural string.
        int count = ReferralActivity.maxLength - s.length();
        if (count == 1) {
            activity.charCountView.setText(Integer.toString(count) + " " + activity.getString(R.string.text_character_left));
        } else {
            activity.charCountView.setText(Integer.toString(count) + " " + activity.getString(R.string.text_characters_left));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
