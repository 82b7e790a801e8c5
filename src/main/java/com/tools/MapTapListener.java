/*
 * Map click handler for ParkingMarker. A tap becomes the parking destination and is drawn as a car
 * marker.
 */
package com.tools;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrarel.R;

class MapTapListener implements GoogleMap.OnMapClickListener {
	
	final ParkingMarker marker;
	
	MapTapListener(ParkingMarker parkingMarker) {
		marker = parkingMarker;
	}
	@Override
	public void onMapClick(LatLng point) {
		
		 // A null point is ignored, so the previous destination and marker stay as they were.
		 if(point!=null)
		 {

			 marker.destination=point;
			 Log.d("userTappedLocation", point.latitude+""+point.longitude);
			 // clear() removes every marker and shape from the map, so the car icon added next is
			 // the only marker left.
			 marker.googleMap.clear();
			 MarkerOptions markerOption = new MarkerOptions();
			 markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.car));
			 markerOption.position(new LatLng(marker.destination.latitude, marker.destination.longitude));
			 marker.googleMap.addMarker(markerOption);
		 }
		 
	}	

}
