/*
 * Starts an email to a team member through a chooser, using the address from the tapped view's
 * tag. When no network is available, it shows a no-internet dialog instead.
 */
package com.nornerex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dealer.MessageDialog;

import com.nornerex.DealerTeamMembers.MemberAdapter;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

class EmailClickListener implements View.OnClickListener {
    final MemberAdapter memberAdapter;

    EmailClickListener(MemberAdapter memberadapter)
    {
        memberAdapter = memberadapter;
    }

    @Override
    public void onClick(View view) {
        if (DealershipApplication.isNetworkAvailable(memberAdapter.owner)){
                        // The mailto URI carries no address. The recipient goes in EXTRA_EMAIL and
                        // the subject is left empty.
                        Intent emailIntent = new Intent(
                                "android.intent.action.SENDTO",
                                Uri.fromParts("mailto", "", null));

                        // NEW_TASK with MULTIPLE_TASK starts the composer in a task of its own,
                        // even if one already exists.
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        emailIntent.putExtra(
                                "android.intent.extra.EMAIL",
                                new String[] { view.getTag().toString() });
                        emailIntent.putExtra("android.intent.extra.SUBJECT", "");
                        memberAdapter.owner.startActivity(Intent.createChooser(
                                emailIntent, "Send email..."));
        }
        else{
                        // The dialog gets the activity's base context and its no_internet string.
                        new MessageDialog(
                                memberAdapter.owner.getBaseContext(),
                                memberAdapter.owner.getResources().getString(
                                        R.string.no_internet));
        }
    }
}
