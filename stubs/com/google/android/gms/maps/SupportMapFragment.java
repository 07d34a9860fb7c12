// Stand-in for the Google Maps library's SupportMapFragment, written for this project: a plain
// light-coloured view marking where the map would be, and its one GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xffe3eed8);
        map.attachView(view);
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
