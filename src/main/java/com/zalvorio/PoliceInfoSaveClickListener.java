/*
 * Handles the police screen's save button. With a network connection it records an analytics event
 * and runs owner.savePoliceInfo, passing the owner's response listener so the reply reaches its
 * onResponse. Without a network it only shows a no-internet message. The local database is not
 * written in that case either, because savePoliceInfo is what performs the local save.
 */
package com.zalvorio;

import android.view.View;

import app.dealer.MessageDialog;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

class PoliceInfoSaveClickListener implements android.view.View.OnClickListener {
                final PoliceInfo owner;

                PoliceInfoSaveClickListener(PoliceInfo police_info) {

                this.owner = police_info;
                }

                @Override
                public void onClick(View v) {

                        if (DealershipApplication.isNetworkAvailable(PoliceInfo.context)) {

                                DealershipApplication.trackEvent(
                                                "Police Information Save Button Clicked",
                                                owner.getResources().getString(R.string.police_screen_btn_clicked));
                                owner.savePoliceInfo(owner.responseListener);
                        } else {
                                new MessageDialog(PoliceInfo.context, owner.getResources().getString(
                                                R.string.no_internet));
                        }

                }
        };
