/*
 * Handles a tap on a staff row's radio button: it stores that row's position as the working
 * selection preference, then lets the adapter return the name and close the picker.
 */
package com.valdanor;

import android.view.View;

import com.dorrarel.DealershipApplication;

class RepRadioClickListener implements View.OnClickListener {
    final SalesRepAdapter adapter;
    final int position;
    final ReferralCode row;

    RepRadioClickListener(SalesRepAdapter adapter, int position, ReferralCode row) {
        this.adapter = adapter;
        this.position = position;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        DealershipApplication.putIntPreference("ref_sales_rep_temp_position", position);
        adapter.returnSelection(row.name, position);
    }
}
