// Stand-in for Google Play services' MapFragment (the maps library is not served). Its view is a
// plain, empty View: a tap on it goes to the map's click listener as a position. The map is handed
// to getMapAsync's callback on the main thread, as the real fragment does.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap map;

    private GoogleMap map() {
        if (map == null)
            map = new GoogleMap(getActivity().getApplicationContext());
        return map;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    map().tap(event.getX(), event.getY(), v.getWidth(), v.getHeight());
                return true;
            }
        });
        return view;
    }
}
