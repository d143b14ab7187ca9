package com.Dravoria.mapcheck;

import android.view.View;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.SortArray;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.List;

/**
 * Redraws driver markers on the activity's map and keeps the stored marker rows in step. All of
 * its state lives in fields of MainActivity.
 */
public class UpdateMarker {
	MainActivity mainActivity;

	public UpdateMarker(MainActivity cxt) {
		mainActivity = cxt;
	}

	/**
	 * Takes a '|'-separated list of driver entries with comma-separated fields. Field 1 holds "lat
	 * lng" in parentheses, field 3 an icon path, and fields 7 and 8 identify the marker. Any
	 * exception while parsing stops the update and is only logged; the waiting animation, counter
	 * and dialog are still put away.
	 */
	public void updateMarker(String result) {
		// Only the first stored AppVersion row is read; with none, cars are never drawn.
		List<AppVersion> appVersions = AppVersion.listAll(AppVersion.class);
		AppVersion appVersion = null;
		if (appVersions.size() > 0) {
			appVersion = appVersions.get(0);
		}

		try{
			// A null or empty response goes to the else branch, which clears the map and all
			// stored rows.
			if (result != null && !result.equals("")) {
				
				// split the response into driver entries
				mainActivity.parts = result.split("\\|");
	
				// create 2 dimension array from driver data array
				if (mainActivity.parts != null) {
					// One row per entry, so row i always describes parts[i]; each row is {field 7,
					// "lat lng", field 8}. It is allocated even when cars are hidden.
					mainActivity.StoreMarkerName2 = new String[mainActivity.parts.length][3];
				}
	
				// if driver data is present and cars are to be shown
				if (result.length() > 0 && appVersion != null && appVersion.isShowcars()) {
	
					// if already markers displaying on map
					if (mainActivity.StoreMarkerName != null) {
						// if already markers display on map
						if (mainActivity.StoreMarkerName.length > 0) {
							// for each driver entry
							for (int i = 0; i < mainActivity.parts.length; i++){
								// split driver data with , comma
								mainActivity.parts2 = mainActivity.parts[i].split("\\,");
	
								// extract the coordinates between the parentheses
								mainActivity.parts2[1] = mainActivity.parts2[1].substring(mainActivity.parts2[1].indexOf("(") + 1, mainActivity.parts2[1].indexOf(")"));
	
								// split coordinates at the space
								mainActivity.latlng = mainActivity.parts2[1].split("\\ ");
	
								// compare with each previously stored marker
								for (int j = 0; j < mainActivity.StoreMarkerName.length; j++) {
	
									// check the stored marker matches this entry by fields 7 and 8
									// The entry's fields lead, so a stored row that a failed
									// first update left empty simply does not match.
									if (mainActivity.parts2[7].equals(mainActivity.StoreMarkerName[j][0])
												&& mainActivity.parts2[8]
														.equals(mainActivity.StoreMarkerName[j][2])) {
	
											// check the stored marker has the same latitude and longitude
											if (mainActivity.StoreMarkerName[j][1]
													.equals(mainActivity.latlng[0]
															.toString()
															+ " "
															+ mainActivity.latlng[1]
																	.toString())) {
												// split driver data with , comma	
												mainActivity.parts2 = mainActivity.parts[i].split("\\,");
	
												// extract the coordinates between the parentheses
												mainActivity.parts2[1] = mainActivity.parts2[1].substring(mainActivity.parts2[1].indexOf("(") + 1, mainActivity.parts2[1].indexOf(")"));
	
												// split coordinates at the space
												mainActivity.latlng = mainActivity.parts2[1].split("\\ ");
	
												// icon name from the third path segment, without quotes and extension
												mainActivity.parts3 = mainActivity.parts2[3].split("/");
												// For a field like "'a/b/blue car.png'" the third
												// segment "blue car.png'" becomes "blue car", then
												// "bluecar" below. A path with fewer than three
												// segments throws and ends the whole update.
												mainActivity.parts4 = mainActivity.parts3[2].replace("'", "");
												mainActivity.parts4 = mainActivity.parts4.replace(".png", "");
	
												// remove space from icon name
												String iconName = mainActivity.parts4.replaceAll("\\s","").trim();
	
												// look up the drawable id
												int resourceID = mainActivity.getResources().getIdentifier(iconName, "drawable", "com.Dravoria.ExpressCars");
	
												// Markers are keyed "Marker" + field 7 + field 8; a
												// key with no marker yields null.
												Marker CabsMarker = mainActivity.MapMarkerObj.get("Marker" + mainActivity.parts2[7] + mainActivity.parts2[8]);
	
												// remove old marker from the map and plot new marker to the map on same position
												if (CabsMarker != null) {
													// Reached only when a marker is already stored under
													// the key; with none, the entry is still recorded
													// below but nothing is drawn.
													CabsMarker.remove();
													// The old Marker is taken off the map before the key
													// is reused, so this path never leaves two markers
													// for one key.
													mainActivity.MapMarkerObj.remove("Marker" + mainActivity.parts2[7]+ mainActivity.parts2[8]);
													mainActivity.MapMarkerObj.put("Marker"+ mainActivity.parts2[7]+ mainActivity.parts2[8],
																mainActivity.map.addMarker(new MarkerOptions()
																		.position(new LatLng(
																				Double.parseDouble(mainActivity.latlng[0].toString()),
																				Double.parseDouble(mainActivity.latlng[1].toString())))
																		.icon(BitmapDescriptorFactory.fromResource(resourceID))
																		.snippet(mainActivity.parts2[7]+ "|"+ mainActivity.parts2[8])));
												}

												// store the entry for the next update
												mainActivity.StoreMarkerName2[i][0] = mainActivity.parts2[7];
												// For "(51.5 -0.12)" the row keeps "51.5 -0.12", the
												// same text later compared with equals; the first
												// number is used as latitude.
												mainActivity.StoreMarkerName2[i][1] = mainActivity.latlng[0].toString()+ " "+ mainActivity.latlng[1].toString();
												mainActivity.StoreMarkerName2[i][2] = mainActivity.parts2[8];
											} else {
										// same entry but latitude and longitude differ				
												// split driver data with , comma
												mainActivity.parts2 = mainActivity.parts[i].split("\\,");

												//getting coordinates
												mainActivity.parts2[1] = mainActivity.parts2[1].substring(mainActivity.parts2[1].indexOf("(") + 1,mainActivity.parts2[1].indexOf(")"));
												//split coordinates
												mainActivity.latlng = mainActivity.parts2[1].split("\\ ");

												// split vehicle icons
												mainActivity.parts3 = mainActivity.parts2[3].split("/");
												mainActivity.parts4 = mainActivity.parts3[2].replace("'", "");
												mainActivity.parts4 = mainActivity.parts4.replace(".png", "");

												// remove space from image name
												String iconName = mainActivity.parts4.replaceAll("\\s", "").trim();
												// look up the drawable id
												int resourceID = mainActivity.getResources().getIdentifier(iconName, "drawable","com.Dravoria.ExpressCars");

												// Same handling as the matching-position branch: the
												// marker is redrawn at the new position only if one
												// is already stored.
												Marker CabsMarker = mainActivity.MapMarkerObj.get("Marker" + mainActivity.parts2[7] + mainActivity.parts2[8]);
												if (CabsMarker != null) {
													CabsMarker.remove();
													mainActivity.MapMarkerObj.remove("Marker"+ mainActivity.parts2[7]+ mainActivity.parts2[8]);
													mainActivity.MapMarkerObj.put("Marker"
																+ mainActivity.parts2[7]
																+ mainActivity.parts2[8],
																mainActivity.map.addMarker(new MarkerOptions()
																		.position(new LatLng(
																				Double.parseDouble(mainActivity.latlng[0].toString()),
																				Double.parseDouble(mainActivity.latlng[1].toString())))
																		.icon(BitmapDescriptorFactory.fromResource(resourceID))
																		.snippet(mainActivity.parts2[7]+ "|"
																				+ mainActivity.parts2[8])));
												}
														mainActivity.StoreMarkerName2[i][0] = mainActivity.parts2[7];
														mainActivity.StoreMarkerName2[i][1] = mainActivity.latlng[0]
																.toString()
																+ " "
																+ mainActivity.latlng[1]
																		.toString();
														mainActivity.StoreMarkerName2[i][2] = mainActivity.parts2[8];
													}
											} else {
												// Runs for every stored row that does not match this
												// entry; each run replaces the marker under this
												// key, or adds one if none is stored.
												mainActivity.parts2 = mainActivity.parts[i].split("\\,");
	
												mainActivity.parts2[1] = mainActivity.parts2[1].substring(mainActivity.parts2[1].indexOf("(") + 1,mainActivity.parts2[1].indexOf(")"));
	
												mainActivity.latlng = mainActivity.parts2[1].split("\\ ");
	
												mainActivity.parts3 = mainActivity.parts2[3].split("/");
												mainActivity.parts4 = mainActivity.parts3[2].replace("'", "");
												mainActivity.parts4 = mainActivity.parts4.replace(".png", "");
	
												String iconName = mainActivity.parts4.replaceAll("\\s", "").trim();
												int resourceID = mainActivity.getResources().getIdentifier(iconName, "drawable","com.Dravoria.ExpressCars");
													Marker CabsMarker = mainActivity.MapMarkerObj.get("Marker" + mainActivity.parts2[7] + mainActivity.parts2[8]);
	
													if (CabsMarker != null) {
														CabsMarker.remove();
														mainActivity.MapMarkerObj.remove("Marker"+ mainActivity.parts2[7]+ mainActivity.parts2[8]);
														mainActivity.MapMarkerObj.put("Marker"
																	+ mainActivity.parts2[7]
																	+ mainActivity.parts2[8],
																	mainActivity.map.addMarker(new MarkerOptions()
																			.position(new LatLng(
																					Double.parseDouble(mainActivity.latlng[0].toString()),
																					Double.parseDouble(mainActivity.latlng[1].toString())))
																			.icon(BitmapDescriptorFactory.fromResource(resourceID))
																			.snippet(mainActivity.parts2[7]+ "|"
																					+ mainActivity.parts2[8])));
													} else {
														// With no marker under the key, the entry is drawn
														// for the first time.
														mainActivity.MapMarkerObj.remove("Marker"+ mainActivity.parts2[7]+ mainActivity.parts2[8]);
														mainActivity.MapMarkerObj.put("Marker"
																	+ mainActivity.parts2[7]
																	+ mainActivity.parts2[8],
																	mainActivity.map.addMarker(new MarkerOptions()
																			.position(new LatLng(
																					Double.parseDouble(mainActivity.latlng[0].toString()),
																					Double.parseDouble(mainActivity.latlng[1].toString())))
																			.icon(BitmapDescriptorFactory.fromResource(resourceID))
																			.snippet(mainActivity.parts2[7]+ "|"
																					+ mainActivity.parts2[8])));
													}
	
												mainActivity.StoreMarkerName2[i][0] = mainActivity.parts2[7];
												mainActivity.StoreMarkerName2[i][1] = mainActivity.latlng[0]
														.toString()+ " "+ mainActivity.latlng[1]
																.toString();
												mainActivity.StoreMarkerName2[i][2] = mainActivity.parts2[8];
										}
								}
							}
							// end of for loop
	
							mainActivity.StoreMarkerName3 = new String[mainActivity.StoreMarkerName.length
									+ mainActivity.StoreMarkerName2.length][3];
	
							// Old rows come first, then this pass's rows.
							System.arraycopy(mainActivity.StoreMarkerName, 0,
									mainActivity.StoreMarkerName3, 0,
									mainActivity.StoreMarkerName.length);
							System.arraycopy(mainActivity.StoreMarkerName2, 0,
									mainActivity.StoreMarkerName3,
									mainActivity.StoreMarkerName.length,
									mainActivity.StoreMarkerName2.length);
	
							// Rows that stand in only one of the two lists are the markers that moved or went
							// away.
							mainActivity.StoreMarkerNamefinal = SortArray
									.removeDuplicate(mainActivity.StoreMarkerName3);

							if (mainActivity.StoreMarkerNamefinal != null) {
								for (int oldIndex = 0; oldIndex < mainActivity.StoreMarkerName.length; oldIndex++) {
									for (int finalIndex = 0; finalIndex < mainActivity.StoreMarkerNamefinal.length; finalIndex++) {
										// A previous row that appears with the same fields 7
										// and 8 and position in the de-duplicated array has
										// its marker taken off the map and its key dropped,
										// unless a new row keeps that key: that driver moved and
										// its marker was just redrawn under the key.
										// Rows are compared whole, so a row a failed first update left
										// empty matches without a null pointer.
										if (Arrays.equals(mainActivity.StoreMarkerNamefinal[finalIndex],
												mainActivity.StoreMarkerName[oldIndex])) {

											Marker CabsMarker = mainActivity.MapMarkerObj
													.get("Marker"
															+ mainActivity.StoreMarkerName[oldIndex][0]
															+ mainActivity.StoreMarkerName[oldIndex][2]);
											boolean listed = false;
											for (String[] row : mainActivity.StoreMarkerName2) {
												listed = listed || (row[0].equals(mainActivity.StoreMarkerName[oldIndex][0])
														&& row[2].equals(mainActivity.StoreMarkerName[oldIndex][2]));
											}

											if (CabsMarker != null && !listed) {
												CabsMarker.remove();
												// This calls remove() on the same Marker object as
												// the line above.
												mainActivity.MapMarkerObj
														.get("Marker"
																+ mainActivity.StoreMarkerName[oldIndex][0]
																+ mainActivity.StoreMarkerName[oldIndex][2])
														.remove();
												mainActivity.MapMarkerObj
														.remove("Marker"
																+ mainActivity.StoreMarkerName[oldIndex][0]
																+ mainActivity.StoreMarkerName[oldIndex][2]);

											}
										}

									}
								}
							}

							// This pass's rows become the list compared against on the next call;
							// the array allocated on the following line is replaced at once.
							mainActivity.StoreMarkerName=null;
							mainActivity.StoreMarkerName = new String[mainActivity.parts.length][3];
							mainActivity.StoreMarkerName = mainActivity.StoreMarkerName2;
							mainActivity.StoreMarkerName2 = null;
							mainActivity.StoreMarkerName3 = null;
							mainActivity.StoreMarkerNamefinal = null;
	
						}
						
						
					} else {
						/*
						 * already markers not display on map                     */
						for (int i = 0; i < mainActivity.parts.length; i++) {
							// Allocated once, on the first entry, with one row per entry.
							if(mainActivity.StoreMarkerName==null){
								mainActivity.StoreMarkerName = new String[mainActivity.parts.length][3];	
							}
							// split driver data with , comma
							mainActivity.parts2 = mainActivity.parts[i].split("\\,");

							//getting coordinates
							mainActivity.parts2[1] = mainActivity.parts2[1].substring(mainActivity.parts2[1].indexOf("(") + 1,mainActivity.parts2[1].indexOf(")"));
							//split coordinates
							mainActivity.latlng = mainActivity.parts2[1].split("\\ ");

							// split vehicle icons
							mainActivity.parts3 = mainActivity.parts2[3].split("/");
							mainActivity.parts4 = mainActivity.parts3[2].replace("'", "");
							mainActivity.parts4 = mainActivity.parts4.replace(".png", "");

							// remove space from image name
							String iconName = mainActivity.parts4.replaceAll("\\s", "").trim();
							// look up the drawable id
							int resourceID = mainActivity.getResources().getIdentifier(iconName, "drawable","com.Dravoria.ExpressCars");

							// plot marker on map using latitude and longitude
							mainActivity.MapMarkerObj.put("Marker"
										+ mainActivity.parts2[7]
										+ mainActivity.parts2[8],
										mainActivity.map.addMarker(new MarkerOptions()
												.position(new LatLng(Double.parseDouble(mainActivity.latlng[0].toString()),Double.parseDouble(mainActivity.latlng[1].toString())))
												.icon(BitmapDescriptorFactory.fromResource(resourceID))
												.snippet(mainActivity.parts2[7]+ "|"+ mainActivity.parts2[8])));
							mainActivity.StoreMarkerName[i][0] = mainActivity.parts2[7];
							mainActivity.StoreMarkerName[i][1] = mainActivity.latlng[0].toString()+ " "+ mainActivity.latlng[1].toString();
							mainActivity.StoreMarkerName[i][2] = mainActivity.parts2[8];
						}
						// end of for loop
					}
				}
				// Shown whenever the response is non-empty, even when cars are hidden.
				mainActivity.tv1.setText(R.string.defaultmsg);
			} else {
				mainActivity.tv1.setText("Press menu to book job");
				mainActivity.map.clear();
				mainActivity.StoreMarkerName = null;
				mainActivity.StoreMarkerName = null;
				mainActivity.StoreMarkerName = null;
				mainActivity.StoreMarkerName2 = null;
				mainActivity.StoreMarkerName3 = null;
				mainActivity.StoreMarkerNamefinal = null;
			}

		}catch(Exception e){
			LoggingService.Error("MarkerUpdate :"+e);
		}finally{
			// Runs after either branch, and after an exception above, which the catch only logs.
			if (mainActivity.startAnimation != null)
				mainActivity.startAnimation.stop();
			mainActivity.imgcounter.setVisibility(View.GONE);
			mainActivity.canceldialog();
		}
	}
}
