// Stand-in for Google Play services' SupportMapFragment used by this app: a support-library Fragment
// showing a plain empty view and holding one in-memory GoogleMap.
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		map.context = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE5E3DF);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
