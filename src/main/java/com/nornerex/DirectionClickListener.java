/*
 * Opens driving directions from the user's current position to the dealer in a Custom Tab when the
 * view is tapped.
 */
package com.nornerex;

import android.net.Uri;
import android.view.View;

import android.support.customtabs.CustomTabsIntent;

import com.google.android.gms.maps.model.LatLng;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

class DirectionClickListener implements View.OnClickListener {
    final DealerLocation location;

    DirectionClickListener(DealerLocation location)
    {
        this.location = location;
    }

    @Override
    public void onClick(View view) {
        DealershipApplication.trackEvent("Direction Clicked", location.getResources().getString(R.string.direction_clicked));
        LatLng userLatLng = location.getUserLatLng();
        // dealerLatLng from the location screen wins when set. A dealer point with either
        // coordinate exactly 0.0 opens nothing.
        LatLng dealerLatLng = location.dealerLatLng != null ? location.dealerLatLng : new LatLng(38.783735, -77.072608);
        // Opens directions only once the user's location is known. Without a dealer_location, the
        // dealer point is fixed in code.
        if (userLatLng != null
                && dealerLatLng.latitude != 0.0d
                && dealerLatLng.longitude != 0.0d) {
            // The Maps URL carries both points as "lat,lng", e.g.
            // saddr=38.9,-77.1&daddr=38.783735,-77.072608&mode=driving.
            String uri = "http://maps.google.com/maps?saddr="
                    + (userLatLng.latitude
                    + ","
                    + userLatLng.longitude
                    + "&daddr="
                    + dealerLatLng.latitude
                    + ","
                    + dealerLatLng.longitude
                    + "&mode=driving");

            CustomTabsIntent intent =new CustomTabsIntent.Builder().build();
            intent.launchUrl(location, Uri.parse(uri));
        }
    }
}
