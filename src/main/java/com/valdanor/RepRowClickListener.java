/*
 * Handles a tap anywhere on a staff row. It does exactly what the radio button listener does: it
 * saves the working position and returns the row's name through the adapter.
 */
package com.valdanor;

import android.view.View;

import com.dorrarel.DealershipApplication;

class RepRowClickListener implements View.OnClickListener {
    final SalesRepAdapter adapter;
    final int position;
    final ReferralCode row;

    RepRowClickListener(SalesRepAdapter adapter, int position, ReferralCode row) {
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
