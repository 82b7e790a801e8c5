package com.nornerex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.nornerex.DealerTeamMembers.MemberAdapter;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

class CallClickListener implements View.OnClickListener {
    final MemberAdapter memberAdapter;

    CallClickListener(MemberAdapter memberadapter)
    {
        memberAdapter = memberadapter;
    }

    public void onClick(View view)
    {
        Intent intent;
        // Without the permission, this click never places the call, and
        // the user has to tap again once it is granted.
        if (ContextCompat.checkSelfPermission(memberAdapter.getContext(), "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED)
        {
                        // The permission request goes through the parent activity, which hosts
                        // this list as a tab, or through the list when it runs on its own. Request
                        // code 103 comes back to that activity.
                        android.app.Activity host = memberAdapter.owner.getParent() != null ? memberAdapter.owner.getParent() : memberAdapter.owner;
                        if (DealershipApplication.firstPermissionRequest("android.permission.CALL_PHONE") || ActivityCompat.shouldShowRequestPermissionRationale(host, "android.permission.CALL_PHONE"))
                            ActivityCompat.requestPermissions(host, new String[] {
                                    "android.permission.CALL_PHONE"
                            }, 103);
                        else
                        {
                            memberAdapter.owner.openAppSettings();
                            Toast.makeText(host, "Please enable the Call permission in the App settings page", Toast.LENGTH_LONG).show();
                        }
            return;
        }
            DealershipApplication.trackEvent("Call Made From Team Information", memberAdapter.owner.getResources().getString(R.string.dealer_team_email));
            intent = new Intent("android.intent.action.CALL");
            // The number is the phone string getView stored in the icon's tag. For example,
            // "555-0100" becomes "tel:555-0100".
            intent.setData(Uri.parse("tel:" + view.getTag().toString()));
            // ACTION_CALL dials at once, with no confirmation screen, which is why CALL_PHONE is
            // checked above.
            memberAdapter.owner.startActivity(intent);
    }
}
