/*
 * Redraws the nearby-driver markers on the MainActivity map from a '^'-separated response, leaving
 * out drivers whose id appears in the activity's rejectedDrivers array. The method works through
 * MainActivity fields: it writes parts, parts2 and latlng, puts markers into MapMarkerObj and
 * resets previousMarkerflag. getRejectedDrivers is called before rejectedDrivers is read. Each
 * entry is split on "||", its position is taken from field 4, and a marker keyed by fields 0 and 5
 * is added. The waiting animation, counter and dialog are then put away, and any exception is only
 * logged.
 */
package com.Dravoria.mapcheck;

import android.view.View;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.Util.LoggingService;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.regex.Pattern;

public class UpdateMarkerNear {
	MainActivity mainActivity;
	public UpdateMarkerNear(MainActivity cxt) {
		mainActivity = cxt;
	}

	public void updateMarker(String resultNearest) {
		mainActivity.getRejectedDrivers();
		try {
			List<AppVersion> appVersions = AppVersion.listAll(AppVersion.class);
			AppVersion appVersion = null;
			if (appVersions.size() > 0) {
				appVersion = appVersions.get(0);
			}
			// Drivers are drawn only when the response is non-empty and a first AppVersion row
			// exists with its show-cars flag set; otherwise the else branch clears the map.
			if (resultNearest != null && !resultNearest.equals("")&& appVersion != null && appVersion.isShowcars()) {

				// clear the markers currently on the map
				mainActivity.map.clear();

				// Pattern.quote is needed because a bare "^" is a regex anchor and would not split
				// the text.
				mainActivity.parts = resultNearest.split(Pattern.quote("^"));
				
				if(mainActivity.MD.dialog.isShowing()){
					mainActivity.MD.dialog.dismiss();
				}
				
				if(mainActivity.parts.length>0){
					for (int i = 0; i < mainActivity.parts.length; i++) {
						// Unquoted, "||" would be a regex alternation of empty patterns, not the
						// two-character separator.
						mainActivity.parts2 = mainActivity.parts[i].split(Pattern.quote("||"));
						// Field 4 holds "(lat lng)": the text between the parentheses is kept,
						// then split on one space into latitude and longitude.
						mainActivity.parts2[4] = mainActivity.parts2[4]
								.substring(
										mainActivity.parts2[4].indexOf("(") + 1,
										mainActivity.parts2[4].indexOf(")"));
		
						mainActivity.latlng = mainActivity.parts2[4].split("\\ ");
		
						// Every nearby driver gets this same drawable, whatever the entry holds.
						String iconName = "bluecar";
		
						iconName = iconName.replaceAll("\\s", "").trim();
		
						// look up the drawable id
						int resourceID = mainActivity.getResources().getIdentifier(
								iconName.replaceAll("\\s", "").trim(), "drawable","com.Dravoria.ExpressCars");
		
						// counts rejected-driver slots that do not match this driver
						int rejectedCount = 0;
						// loop for rejected drivers
						for (int k = 0; k < mainActivity.rejectedDrivers.length; k++) {
		
							// A null first slot is taken to mean no rejections, so the marker is
							// added once and break ends the scan.
							if (mainActivity.rejectedDrivers[0] == null) {
								mainActivity.MapMarkerObj.put("Marker"
										+ mainActivity.parts2[0]
										+ mainActivity.parts2[5],
										mainActivity.map.addMarker(new MarkerOptions()
												.position(
														new LatLng(Double.parseDouble(mainActivity.latlng[0].toString()),
																Double.parseDouble(mainActivity.latlng[1].toString())))
												.icon(BitmapDescriptorFactory
														.fromResource(resourceID))
												.snippet(
														mainActivity.parts2[0]
																+ "|"
																+ mainActivity.parts2[5]
																+ "|"
																+ mainActivity.parts2[1]
																+ "|"
																+ mainActivity.parts2[6]
																+ "|"
																+ mainActivity.parts2[7]
																+ "|"
																+ mainActivity.parts2[8]
																+ "|"
																+ mainActivity.parts2[10]
																+ "|"
																+ mainActivity.parts2[11]
																+ "|"
																+ mainActivity.parts2[12]
																+ "|"
																+ mainActivity.parts2[13]
																+ "|"
																+ mainActivity.parts2[14]
																+ "|"
																+ mainActivity.parts2[15])));
		
								break;
		
							} else {
								// Null slots and slots holding another id are counted. For
								// rejected [5, null, 9] and driver 7, the count reaches 3 at the
								// last slot and the marker is drawn. For driver 9 it stops at 2,
								// so no marker is drawn. With a zero-length array, no marker is
								// added.
								if (mainActivity.rejectedDrivers[k] == null) {
									rejectedCount++;
		
								} else if (Integer
										.parseInt(mainActivity.parts2[0]) == mainActivity.rejectedDrivers[k]) {
		
		
								} else {
									rejectedCount++;
		
								}
		
								// show the driver only if no rejected entry matches
								if (rejectedCount == mainActivity.rejectedDrivers.length) {
									// The snippet joins fields 0, 5, 1, 6, 7, 8 and 10 to 15 with
									// '|'. An entry with fewer than 16 fields therefore throws,
									// and the catch ends the whole update.
									mainActivity.MapMarkerObj.put("Marker"
											+ mainActivity.parts2[0]
											+ mainActivity.parts2[5],
											mainActivity.map.addMarker(new MarkerOptions()
													.position(
															new LatLng(Double.parseDouble(mainActivity.latlng[0].toString()),
																	Double.parseDouble(mainActivity.latlng[1].toString())))
													.icon(BitmapDescriptorFactory
															.fromResource(resourceID))
													.snippet(
															mainActivity.parts2[0]
																	+ "|"
																	+ mainActivity.parts2[5]
																	+ "|"
																	+ mainActivity.parts2[1]
																	+ "|"
																	+ mainActivity.parts2[6]
																	+ "|"
																	+ mainActivity.parts2[7]
																	+ "|"
																	+ mainActivity.parts2[8]
																	+ "|"
																	+ mainActivity.parts2[10]
																	+ "|"
																	+ mainActivity.parts2[11]
																	+ "|"
																	+ mainActivity.parts2[12]
																	+ "|"
																	+ mainActivity.parts2[13]
																	+ "|"
																	+ mainActivity.parts2[14]
																	+ "|"
																	+ mainActivity.parts2[15])));
								}
		
							}
						}// end for loop
		
					}
					// The flag is reset only when the split produced at least one entry.
					mainActivity.previousMarkerflag=false;
					
				}
				mainActivity.tv1.setText(R.string.defaultmsg);
			} else {
				mainActivity.tv1.setText("Press menu to book job");
				mainActivity.map.clear();
			}

			// These steps sit inside the try, so after an exception the animation, counter and
			// dialog are left as they were.
			if (mainActivity.startAnimation != null)
				mainActivity.startAnimation.stop();
			mainActivity.imgcounter.setVisibility(View.GONE);
			mainActivity.canceldialog();
		} catch (Exception e) {
			LoggingService.Error("UpdateMarkerNear :" + e);
		}
	}
}
