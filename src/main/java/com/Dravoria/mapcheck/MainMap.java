package com.Dravoria.mapcheck;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.Dravoria.Service.GeocoderHelper2;
import com.Dravoria.Util.LoggingService;

/**
 * Sets up the main map once Play services connect: quits when "Exit" is "Yes", geocodes an address
 * chosen in AddressSearch, restores the point saved before a cancelled search, or else follows the
 * device fix.
 */
public class MainMap {

	public static void UpdateMainMap(MainActivity activity) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			if (prefs.getString("Exit", "").equals("Yes")) {
				activity.savePreferences("Exit", "No");
				AppExit.ExitApp(1, activity);
				return;
			}
			// AddressSearch sends "<text>|addresssearchautocomplete" or "<text>|AddressSearchEdit".
			String text = activity.getIntent().getStringExtra(Intent.EXTRA_TEXT);
			if (text != null && text.endsWith("|addresssearchautocomplete")) {
				// GeocoderHelper2 hands "name||lat||lng" to locatedAddress2 and centres the map.
				new GeocoderHelper2(activity).execute(text.substring(0, text.lastIndexOf("|")));
				return;
			}
			if (text != null && text.endsWith("|AddressSearchEdit")) {
				Location saved = activity.retrievelocationFromPreferences();
				if (saved != null) {
					// "zoomlevel" is saved as a float text such as "14.0".
					String zoom = prefs.getString("zoomlevel", "");
					activity.location = saved;
					new SetMapLocation(activity).SettingMap(saved, "",
							zoom.equals("") ? 14 : (int) Float.parseFloat(zoom));
					return;
				}
			}
			activity.checkloc();
			activity.startPeriodicUpdates();
		} catch (Exception e) {
			LoggingService.Error("MainMap :" + e);
		}
	}
}
