/*
 * Runs the main map screen of a cab-booking app: it keeps a Google map centred on the user, shows
 * the pickup address, colours tapped car markers and estimates their arrival time, and starts
 * searches for nearby cabs. onCreate stores the instance in the static _activity field and builds
 * a LocationClient. onStart connects that client and onConnected hands control to
 * MainMap.UpdateMainMap once GPS and a data network are both on. Each onResume checks connectivity
 * again and, when it is present, rebuilds the action bar, map settings and every listener. The
 * location field, the marker fields and string values in the default SharedPreferences are shared
 * between these listeners, the helper threads and other screens.
 */
package com.Dravoria.mapcheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Dravoria.Beans.CompanyInfoPojo;
import com.Dravoria.Beans.GetCabsData;
import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.Service.GeocoderMain;
import com.Dravoria.Threads.GetGPSLoc;
import com.Dravoria.Threads.GetGPSLocNetwork;
import com.Dravoria.Threads.MapUpdate;
import com.Dravoria.Threads.VersionCheck;
import com.Dravoria.Util.AppStore;
import com.Dravoria.Util.CalcDistance;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.Util.WebServiceFactory;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends SherlockFragmentActivity implements
		OnClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener ,com.google.android.gms.location.LocationListener{

	public static final String PREFS_NAME = "LatLongPrefs";
	final int MARKER_UPDATE_INTERVAL = 10000;
	/**
	 * Preference keys for the last saved map centre, written by saveCoordinatesInPreferences and
	 * read back by retrievelocationFromPreferences.
	 */
	private static final String POINT_LATITUDE_KEY = "POINT_LATITUDE_KEY";
	private static final String POINT_LONGITUDE_KEY = "POINT_LONGITUDE_KEY";
	public static LocationManager locationManager;
	public String[] parts;
	public String[] parts2;
	public String[] parts3;
	public String parts4;
	public String cabresultfinal;
	public MainDialogs MD;
	public SharedPreferences sharedPreferences;
	String CompleteaddresEdit;
	String Completeaddrescomplete;
	/**
	 * Current map position used to build MapUpdate request URLs; startPeriodicUpdates fills it
	 * from the last known fix, the info-window adapter overwrites it with a marker's position and
	 * locatedAddress2 replaces it, so it can be null until one of these has run.
	 */
	public Location location, prevloc;
	public CameraPosition cameraPosition;
	public AnimationDrawable startAnimation;
	public CameraUpdate center, zoom;
	public HashMap<String, Marker> MapMarkerObj = new HashMap<String, Marker>();
	/**
	 * Marker name tables that are set back to null each time the map is cleared before a new
	 * MapUpdate search.
	 */
	public String StoreMarkerName[][] = null;
	public String StoreMarkerName2[][] = null;
	public String StoreMarkerName3[][] = null;
	public String StoreMarkerNamefinal[][] = null;
	/**
	 * Set back to true on each onResume that finds GPS and a data network on, before the map is
	 * configured again.
	 */
	public static boolean FirstCamerachange = true;
	/**
	 * markermain is the pickup marker that taps are compared against to tell it apart from car
	 * markers; selectedMarker is the car currently drawn green.
	 */
	public Marker markermain, selectedMarker, previousMarker;
	public LatLng llmain;
	public double MarkerClickLat;
	public double MarkerClickLng;
	public String[] latlng;
	/**
	 * gpsAlertVisible is true while the GPS dialog is open so a later onResume does not stack a
	 * second one; fakeClick is cleared once startPeriodicUpdates has centred the map.
	 */
	public static boolean gpsAlertVisible = false,
			cabSelectDialogueVisible = false,
			fakeClick = false;
	public LinearLayout Tappanel1;
	public LinearLayout Tappanel2;
	URL url = null;
	public TextView tv1;
	public TextView tvLat;
	/**
	 * Set to true by every tap on empty map area.
	 */
	boolean checkclick = false;
	/**
	 * True while the lock button has disabled all map gestures; it also picks the lock or unlock
	 * icon.
	 */
	boolean checklock = false;
	public ImageView imgcounter;
	ImageView imglock; /* Lock Button */
	Intent intent;
	ImageButton titlebarbuttonmenu;
	ViewGroup vg;
	Dialog waitdialog;
	public LocationRequest mLocationRequest;
	public LocationClient mLocationClient;
	/**
	 * True while selectedMarker is drawn green, so the next car tap or map tap first turns it back
	 * to blue.
	 */
	boolean previousMarkerflag = false;
	/**
	 * Ten slots of rejected driver IDs filled in order by getRejectedDrivers; a null slot is free.
	 */
	public Integer[] rejectedDrivers=new Integer[10];
	
	AlphaAnimation alphaDown, alphaUp;
	ProgressDialog progressDialog;
	/**
	 * Static reference set in onCreate and onResume and handed to helper classes and dialogs that
	 * need the activity.
	 */
	public static MainActivity _activity;
	public GoogleMap map;
	TextView TextAddtress;
	/**
	 * When true, a map tap turns selectedMarker back to blue just as previousMarkerflag does; this
	 * class only ever clears it.
	 */
	boolean mapUpdatedflag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Any exception during setup is logged and the rest of the setup steps are skipped.
		try {
			_activity = this;
			MD = new MainDialogs(_activity);
			/* Creating Log File */
			LoggingService.CreateLogDir();

			AppVersion appVersion = new AppVersion();
			// Saves a version record when none matches the current version; on an empty result
			// get(0) throws IndexOutOfBoundsException, which lands in the catch and saves it
			// there.
			try {
				List<AppVersion> appVersions = AppVersion.find(
						AppVersion.class, "app_Version = ?", appVersion
								.getAppVersion().toString());

				if (appVersions.get(0) == null) {
					appVersion.save();
				}
			} catch (Exception e) {
				appVersion.save();
			}
			VersionCheck.Start(this);

			// Resetting this flag to "no" lets StartBookingScreen show its dialog one more time.
			MainActivity.this.savePreferences("BookingIfNoCab","no");
			LoggingService.Error("----------APP STARTED----------");
			// keep the screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			String lang = getResources().getConfiguration().locale
					.getLanguage();
			Changelang cl = new Changelang();
			cl.langchange(lang, getBaseContext());
			// The activity acts as both the connection and failure callback; the client is
			// connected in onStart and reports back through onConnected.
			mLocationClient = new LocationClient(this, this, this);
		} catch (Exception ex) {
			LoggingService.Error("MainActivity" + ex);
		}
	}

	/**
	 * Needs mLocationRequest from checkloc and a connected client. When a last known fix exists it
	 * starts GetGPSLoc and centres the map at zoom 14 through SetMapLocation; otherwise it falls
	 * back to GetGPSLocNetwork.
	 */
	public void startPeriodicUpdates() {
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
		location = mLocationClient.getLastLocation();
		
		if (location != null) {
			GetGPSLoc.getInstance(_activity);
			
			SetMapLocation SML = new SetMapLocation(_activity);
			SML.SettingMap(location, "", 14);
			fakeClick = false;
		} else {
			GetGPSLocNetwork.getInstance(_activity);
		}
	}

	/**
	 * True only when Play services reports SUCCESS; checkloc uses this to choose between a fused
	 * location request and the network helper.
	 */
	public boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(_activity);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Runs on every return to the screen, so views and listeners are rebuilt each time. The two
	 * alerts are independent, but the full map setup needs GPS plus Wi-Fi or mobile data: with
	 * Wi-Fi on, mobile data off and GPS off, only the GPS alert appears and the map is left
	 * unconfigured.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Company info is requested before the connectivity checks, so the request is
			// attempted even when the screen then shows only alerts.
			getCompanyInfo();

			AppVersion appVersion = new AppVersion();
			try {
				List<AppVersion> appVersions = AppVersion.find(AppVersion.class,
						"app_Version = ?", appVersion.getAppVersion().toString());

				if (appVersions.get(0) == null) {
					appVersion.save();
				}
			} catch (Exception e) {
				appVersion.save();
			}
			VersionCheck.Start(this);
			_activity = this;
			MainActivity.this.savePreferences("BookingIfNoCab","no");
			boolean checkwifi = IsWIFIEnabled(_activity);
			boolean checkgprs = IsGPRSEnabled(_activity);
			boolean checkgps = IsGPSEnabled(_activity);
			if (checkgps == false && gpsAlertVisible == false) {
				showGPSDisabledAlert();
			}
			if ((checkwifi == false) && (checkgprs == false)) {
				showGPRSDisabledAlert();
			}
			if ((checkwifi == true || checkgprs == true) && checkgps == true) {
				FirstCamerachange = true;
				vg = (ViewGroup) LayoutInflater.from(this).inflate(
						R.layout.ab_custom, null);
				getSupportActionBar()
						.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
								ActionBar.DISPLAY_SHOW_CUSTOM);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setCustomView(vg);
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				// Screens 400 pixels wide or less shrink the header image to 220 pixels.
				if (width <= 400) {
					ImageView imageView = (ImageView) findViewById(R.id.imageView1);
					imageView.getLayoutParams().width = 220;

				}

				Tappanel1 = (LinearLayout) vg.findViewById(R.id.Tappanel1);
				Tappanel1.setVisibility(View.VISIBLE);
				Tappanel2 = (LinearLayout) vg.findViewById(R.id.Tappanel2);
				Tappanel2.setVisibility(View.GONE);

				 imglock = (ImageView) findViewById(R.id.imglock);
			
				// The icon follows the lock state kept from earlier in this activity's life.
				if (checklock==false) {
					imglock.setImageResource(R.drawable.unlock);
				}else{
					imglock.setImageResource(R.drawable.lock);
				}
				
				imgcounter = (ImageView) Tappanel1.findViewById(R.id.imgcounter);

				imgcounter.setVisibility(View.GONE);
				tv1 = (TextView) Tappanel1.findViewById(R.id.defaultmsg);
				tv1.setVisibility(View.VISIBLE);
				tv1.setText(R.string.defaultmsg);

				TextView tv2 = (TextView) Tappanel1
						.findViewById(R.id.defaultmsg2);
				tv2.setVisibility(View.GONE);

				
				titlebarbuttonmenu=(ImageButton) vg.findViewById(R.id.titlebarbuttonmenu);
				
				intent = getIntent();
				// Touched controls fade to half opacity on press and back on release; setFillAfter
				// keeps the final alpha after each 100 ms animation.
				alphaDown = new AlphaAnimation(1, 0.5f);
				alphaUp = new AlphaAnimation(0.5f, 1);

				alphaDown.setDuration(100);
				alphaUp.setDuration(100);

				alphaDown.setFillAfter(true);
				alphaUp.setFillAfter(true);
				int status = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getApplicationContext());
				// The map and its listeners are configured only when Play services is available;
				// otherwise a plain alert is shown.
				if (status == ConnectionResult.SUCCESS) {
				
					map = ((SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map)).getMap();
				// The missing Maps app alert is informational only and setup carries on.
				if(!isGoogleMapsInstalled()){
	                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setMessage("Install Google Maps")
					           .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { }
					           });
					builder.show();
				}
					 map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					
					map.setMyLocationEnabled(true);
				
					// to enable scroll and gestures
					map.getUiSettings().setScrollGesturesEnabled(true);
					map.getUiSettings().setZoomGesturesEnabled(true);
					map.getUiSettings().setRotateGesturesEnabled(true);
					map.getUiSettings().setTiltGesturesEnabled(true);

					progressDialog = new ProgressDialog(_activity);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("Loading...please wait");
					progressDialog.setCancelable(true);

					tvLat = (TextView) findViewById(R.id.Textlocation);
					tvLat.setText(getString(R.string.Textlocation));

					// Address from Home Screen search button
					CompleteaddresEdit = intent
							.getStringExtra(Intent.EXTRA_TEXT);
					Completeaddrescomplete = intent
							.getStringExtra(Intent.EXTRA_TEXT);

					sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(_activity);

					// Info Window Click Action
					map.setInfoWindowAdapter(new InfoWindowAdapter() {

						@Override
						public View getInfoWindow(Marker arg0) {
							return null;
						}

						@Override
						public View getInfoContents(Marker marker) {

							LatLng latLng = marker.getPosition();
							location.setLatitude(latLng.latitude);
							location.setLongitude(latLng.longitude);

							if (marker.equals(markermain)) {
								GeocoderMain.Start(_activity, location);
							}
							return null;
						}
					});

					// Unlocks all gestures and stops both GPS helpers; returning false leaves the
					// map's default behaviour of moving the camera to the user's position in
					// place.
					map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

						@Override
						public boolean onMyLocationButtonClick() {
							
							checklock= false;
							 imglock = (ImageView) findViewById(R.id.imglock);
							 imglock.setImageResource(R.drawable.unlock);
							 map.getUiSettings().setScrollGesturesEnabled(true);
							 map.getUiSettings().setZoomGesturesEnabled(true); 
							 map.getUiSettings().setRotateGesturesEnabled(true);
							 map.getUiSettings().setTiltGesturesEnabled(true);
							
							if ((GetGPSLocNetwork.isRunning == true))
								GetGPSLocNetwork.getInstance(_activity)
										.Stop();
							if ((GetGPSLoc.isRunning == true))
								GetGPSLoc.getInstance(_activity).Stop();

							return false;
						}
					});
					
					map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

						public void onInfoWindowClick(Marker marker) {

							if (!marker.equals(markermain)) {
								Toast.makeText(getBaseContext(),
										"Next Booking Screen", Toast.LENGTH_LONG)
										.show();

							}

						}

					});

					// Each camera move cancels any geocoding and marker update started for the
					// previous position before CameraChange decides what to do for the new one.
					map.setOnCameraChangeListener(new OnCameraChangeListener() {

						@Override
						public void onCameraChange(CameraPosition position) {

							GeocoderMain.Stop();
							MapUpdate.Stop();
							CameraChange CC = new CameraChange(_activity);
							CC.CameraChangeCheck(position);

						}
					});

					// Returning true stops the map's default marker handling, so the camera does
					// not jump and no info window opens by itself. A tap on the pickup marker only
					// hides its window; a tap on a car shows a spinner, turns the previous car
					// blue and marks this one green.
					map.setOnMarkerClickListener(new OnMarkerClickListener() {

						// Marker when tapped
						@Override
						public boolean onMarkerClick(final Marker marker) {
							
							marker.setIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.greencar));

							// The pickup marker's position is the origin for the arrival estimate
							// below.
							llmain = markermain.getPosition();
							MarkerClickLat = marker.getPosition().latitude;
							MarkerClickLng = marker.getPosition().longitude;

							if (marker.equals(markermain)) {
								marker.hideInfoWindow();
							} else {
								progressDialog = new ProgressDialog(_activity);
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog
										.setMessage("Loading...please wait");
								progressDialog.setCancelable(true);
								progressDialog.show();
								
							if(previousMarkerflag){
								 selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluecar));
								 previousMarkerflag=false;
							}
								
								marker.hideInfoWindow();
								marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.greencar));
								selectedMarker=marker;
								previousMarkerflag=true;
								try {

									// A car marker's snippet holds "|" separated fields: [0]
									// driver ID and [1] company ID are saved to preferences, and
									// [2] to [11] are rejoined with "||" for GetCabsData. A
									// snippet with fewer than twelve fields throws inside the
									// inner try and is logged.
									if (marker.getSnippet() != null) {

										// Calling Cabs data from web server				
										String[] ccid = marker.getSnippet()
												.split("\\|");

										try {

											if (ccid.length > 0) {

												MainActivity.this
														.savePreferences(
																"DriverID",
																ccid[0]);
												MainActivity.this
														.savePreferences(
																"CompanyID",
																ccid[1]);
												GetCabsData GCD = new GetCabsData(
														_activity);
												
												GCD.GetCabsDataDetail(ccid[2]
														+ "||"
														+ ccid[3]
														+ "||"
														+ ccid[4]
														+ "||"
														+ ccid[5]
														+ "||"
														+ ccid[6]
														+ "||"
														+ ccid[7]
														+ "||"
														+ ccid[8]
														+ "||"
														+ ccid[9]
														+ "||"
														+ ccid[10]
														+ "||"
														+ ccid[11]);
												// The distance is in kilometres ('K') and the
												// estimate assumes 20 km/h: 1.5 km gives ceil(4.5) =
												// 5 mins. Any result of 3 or less is shown as "4
												// mins", so 1.0 km (3 minutes) and 0.5 km (2
												// minutes) both read "4 mins".
												double calculatedDistancefinal = CalcDistance
														.distance(
																llmain.latitude,
																llmain.longitude,
																MarkerClickLat,
																MarkerClickLng,
																'K');
												double CalculatedTimefinal = (int) Math
														.ceil((calculatedDistancefinal / 20) * 60);

												if (CalculatedTimefinal > 3) {
													MD.callalertDialogueCustom(String
															.valueOf((int) (CalculatedTimefinal))
															+ " mins");
												} else {
													MD.callalertDialogueCustom("4 mins");
												}
												// The spinner shown for this tap is dismissed once
												// the arrival dialog is up.
												_activity.canceldialog();

											}
										} catch (Exception e) {
											LoggingService.Error(e.toString());
										}

									}else {
											
											 map.clear();
											 
											 StoreMarkerName=null;
											 StoreMarkerName=null;
											 StoreMarkerName=null;
											 StoreMarkerName2=null;
											 StoreMarkerName3=null;
											 StoreMarkerNamefinal=null;
											 
											 if(sharedPreferences.getString("ShowCabSeating", "").equals("")){
												 MapUpdate.Start(_activity,ServiceURLS.geMapUpdateNearSeatingURL()+location.getLatitude()+","+location.getLongitude()+"&Seating=Any");
												 								 	         
										        }
											 else{
												 String seating=sharedPreferences.getString("ShowCabSeating", "");
												 MapUpdate.Start(_activity,ServiceURLS.geMapUpdateNearSeatingURL()+location.getLatitude()+","+location.getLongitude()+"&Seating="+URLEncoder.encode(seating, "UTF-8"));
											 }
									}													
								} catch (Exception e) {
									LoggingService.Error(e.toString());
									_activity.canceldialog();
								}
							}
							return true;

						}
					});


					// Before AddressSearch opens with the shown address, this saves the current
					// centre to five decimals and the zoom, stops marker updates and resets the
					// Rejected and DitrectBooking flags to "No".
					final ImageButton ib = (ImageButton) findViewById(R.id.btniconsearch);
					ib.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(location!=null)
										saveCoordinatesInPreferences(location.getLatitude(),location.getLongitude());
									savePreferences("zoomlevel",String.valueOf(map.getCameraPosition().zoom));
									
									 final String Completeaddress=TextAddtress.getText().toString();
						
									  MapUpdate.Stop();
									  MainActivity.this.savePreferences("Rejected", "No");
									  MainActivity.this.savePreferences("DitrectBooking", "No");
									Intent intent =new Intent(getApplicationContext(),AddressSearch.class);
									intent.putExtra(Intent.EXTRA_TEXT, Completeaddress);
									startActivity(intent);
								}
							});
					// Returning false lets the click listener still receive the tap after the fade
					// animation starts.
					ib.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v,
								MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								ib
										.startAnimation(alphaDown);
							}
							if (event.getAction() == MotionEvent.ACTION_UP) {
								ib
										.startAnimation(alphaUp);
							}
							return false;
						}
					});

					TextAddtress = (TextView) findViewById(R.id.Textlocation);
					// Does the same as the search icon except that the Rejected and DitrectBooking
					// flags are left untouched.
					TextAddtress.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String Completeaddres=TextAddtress.getText().toString(); 
								  if(location!=null)
										saveCoordinatesInPreferences(location.getLatitude(),location.getLongitude());
							          savePreferences("zoomlevel",String.valueOf(map.getCameraPosition().zoom));
						
									  MapUpdate.Stop();
									Intent intent =new Intent(getApplicationContext(),AddressSearch.class);
									intent.putExtra(Intent.EXTRA_TEXT, Completeaddres);
									startActivity(intent);
						}
					});
					

					TextAddtress.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v,
								MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								TextAddtress
										.startAnimation(alphaDown);
							}
							if (event.getAction() == MotionEvent.ACTION_UP) {
								TextAddtress
										.startAnimation(alphaUp);
							}
							return false;
						}
					});
					final ImageButton btnsearchcab =(ImageButton)findViewById(R.id.btnsearchcab);
					// Starts a looping counter animation of ten 100 ms frames (one second per
					// cycle), clears the map and marker tables, and restarts MapUpdate near the
					// current location. The request is sent only when GPS and a data network are
					// on and a location exists.
					btnsearchcab.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(MD.dialog.isShowing()){
								MD.dialog.dismiss();
							}
							imgcounter.setVisibility(View.VISIBLE);
							startAnimation = new AnimationDrawable();
							Resources res = getResources();
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_0), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_1), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_2), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_3), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_4), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_5), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_6), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_7), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_8), 100);
							startAnimation.addFrame(
									res.getDrawable(R.drawable.counter_9), 100);
							startAnimation.setOneShot(false);

							imgcounter = (ImageView) findViewById(R.id.imgcounter);
							imgcounter.setBackgroundDrawable(startAnimation);

							tv1.setText("Searching Cab .....");
							startAnimation.start();

							 map.clear();
							 
							 StoreMarkerName=null;
							 StoreMarkerName=null;
							 StoreMarkerName=null;
							 StoreMarkerName2=null;
							 StoreMarkerName3=null;
							 StoreMarkerNamefinal=null;
							  
							MapUpdate.Stop();
							
							boolean checkwifi = IsWIFIEnabled(_activity);
							boolean checkgprs = IsGPRSEnabled(_activity);
							boolean checkgps = IsGPSEnabled(_activity);
							if ((checkwifi == true || checkgprs == true)
									&& checkgps == true) { 
								if(location!=null){
									
								// An empty ShowCabSeating preference means no seating filter, sent
								// as Seating=Any.
								if(sharedPreferences.getString("ShowCabSeating", "").equals("")){
									 MapUpdate.Start(_activity,ServiceURLS.geMapUpdateNearSeatingURL()+location.getLatitude()+","+location.getLongitude()+"&Seating=Any");
									 									          
							        }
								 else{
									 try {
										MapUpdate.Start(_activity,ServiceURLS.geMapUpdateNearSeatingURL()+location.getLatitude()+","+location.getLongitude()+"&Seating="+URLEncoder.encode(sharedPreferences.getString("ShowCabSeating", ""), "UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								 }
								}
						}
					}
					});

					btnsearchcab.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v,
								MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								btnsearchcab.startAnimation(alphaDown);
							}
							if (event.getAction() == MotionEvent.ACTION_UP) {
								btnsearchcab.startAnimation(alphaUp);
							}
							return false;
						}
					});
					map.setOnMapLongClickListener(new OnMapLongClickListener() {

						@Override
						public void onMapLongClick(LatLng arg0) {
						}
					});
					// Closes any MainDialogs dialog and, once none is showing, turns the
					// highlighted car back to blue and keeps it as previousMarker; the tap panel
					// is then reset to its default message.
					map.setOnMapClickListener(new OnMapClickListener() {

						@Override
						public void onMapClick(LatLng punto) {
							checkclick = true;
							MD.cancelDialog();
							
							if(!(MD.dialog.isShowing())){
								if(previousMarkerflag || mapUpdatedflag){
									selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bluecar));
									previousMarker=selectedMarker;
									selectedMarker=null;
									previousMarkerflag=false;
									mapUpdatedflag=false;
								}
							
							}
							Tappanel1 = (LinearLayout) vg
									.findViewById(R.id.Tappanel1);
							Tappanel1.setVisibility(View.VISIBLE);
							Tappanel2 = (LinearLayout) vg
									.findViewById(R.id.Tappanel2);
							Tappanel2.setVisibility(View.GONE);

							TextView tv1 = (TextView) Tappanel1
									.findViewById(R.id.defaultmsg);
							tv1.setVisibility(View.VISIBLE);
							tv1.setText(R.string.defaultmsg);

							TextView tv2 = (TextView) Tappanel1
									.findViewById(R.id.defaultmsg2);
							tv2.setVisibility(View.GONE);
						}
					});

					
					titlebarbuttonmenu.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v,
								MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								titlebarbuttonmenu
										.startAnimation(alphaDown);
							}
							if (event.getAction() == MotionEvent.ACTION_UP) {
								titlebarbuttonmenu
										.startAnimation(alphaUp);
							}
							return false;
						}
					});
					// Opens the settings dialog with false, whereas StartBookingScreen opens it
					// with true.
					titlebarbuttonmenu.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							MainDialogs dialogs = new MainDialogs(_activity);					
							dialogs.callalertDialogueSetting(false);
						}
							
					});



					imglock.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v,
								MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								imglock.startAnimation(alphaDown);
							}
							if (event.getAction() == MotionEvent.ACTION_UP) {
								imglock.startAnimation(alphaUp);
							}
							return false;
						}
					});

					

					 // Toggles checklock and switches scroll, zoom, rotate and tilt gestures
					 // together, so all four always match the icon.
					 imglock.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// If already locked then unlock, otherwise lock the map gestures
								if(checklock==true){
									
									checklock=false;
									
									 imglock.setImageResource(R.drawable.unlock);
									 
									 map.getUiSettings().setScrollGesturesEnabled(true);
										// to enable scroll and gestures
										 map.getUiSettings().setZoomGesturesEnabled(true); 
										 map.getUiSettings().setRotateGesturesEnabled(true);
										 map.getUiSettings().setTiltGesturesEnabled(true);
								}else{
									 checklock=true;
									  imglock.setImageResource(R.drawable.lock);
									  map.getUiSettings().setScrollGesturesEnabled(false);
										// to disable scroll and gestures
										 map.getUiSettings().setZoomGesturesEnabled(false); 
										 map.getUiSettings().setRotateGesturesEnabled(false);
										 map.getUiSettings().setTiltGesturesEnabled(false);
								}
							}
						});
				} else {
					// Shown when Play services is unavailable; OK only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							_activity);
					builder.setMessage("Google Play Service not installed")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					builder.create().show();
				}
			}
		} catch (Exception ex) {
			LoggingService.Error("MainActivity" + ex);
		}
	}
	
	/**
	 * Connecting here pairs with the disconnect in onStop; the result arrives in onConnected or
	 * onConnectionFailed. The analytics session starts here with location reporting turned off.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Connect the client.
		mLocationClient.connect();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setReportLocation(false);
		
	}
	
	/**
	 * Updates are removed only while the client is connected; both GPS helpers are stopped, then
	 * the client is disconnected and is reconnected by the next onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// If the client is connected
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}
		if (GetGPSLoc.isRunning) {
			GetGPSLoc.getInstance(_activity).Stop();
		}
		if (GetGPSLocNetwork.isRunning == true) {
			GetGPSLocNetwork.getInstance(_activity).Stop();
		}

		/*
		 * After disconnect() is called, the client is considered "dead".
		 */
		mLocationClient.disconnect();

		FlurryAgent.onEndSession(this);
		
		
	}
	
	/**
	 * Stops whichever GPS helper is running so no location work continues while the screen is in
	 * the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		LoggingService.Error("onPause");
		if (GetGPSLoc.isRunning) {
			GetGPSLoc.getInstance(_activity).Stop();
		}
		if (GetGPSLocNetwork.isRunning == true) {
			GetGPSLocNetwork.getInstance(_activity).Stop();
		}

	}
	
	protected Context getContext() {
		return null;
	}

	/**
	 * Builds a Directions API JSON URL; origin (12.9, 77.6) and destination (13.0, 77.7) give
	 * ".../directions/json?origin=12.9,77.6&destination=13.0,77.7&sensor=false". Doubles are
	 * joined with Double.toString, so the decimal separator is always a dot whatever the device
	 * locale.
	 */
	public String getDirectionsUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + origin.latitude + ","
				+ origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + ","
				+ dest.longitude;

		// Sensor enabled
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * The one-argument URLEncoder.encode uses the platform default charset and turns spaces into
	 * "+", so "Main St" becomes address=Main+St.
	 */
	public String getlatLngUrl(String Address) {

		// Building the geocoding url for the address
		String url = "http://maps.googleapis.com/maps/api/geocode/json?address="+URLEncoder.encode(Address)+"&sensor=false";

		return url;
	}


	/**
	 * Does nothing when no spinner exists or it is already hidden.
	 */
	public void canceldialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


	/**
	 * With Play services it builds a high-accuracy request every 2 s, never faster than 1 s, for
	 * startPeriodicUpdates to register; without it the network helper is started. It returns the
	 * location field as it stands, which may still be null.
	 */
	public Location checkloc() {
		try {
			if (servicesConnected()) {

				mLocationRequest = LocationRequest.create();
				mLocationRequest.setInterval(2000); // 2 sec
				mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				mLocationRequest.setFastestInterval(1000); // 1 sec
				
				// If the device does not have Google Play service
			} else {
				GetGPSLocNetwork.getInstance(_activity);
			}

		} catch (Exception ex) {
			LoggingService.Error("MainActivity" + ex);
		}
		return location;
	}

	/**
	 * The "Locating ......." placeholder puts back the default label; a real address is shown and
	 * saved as the autopickup preference. Geocoding is stopped in both cases.
	 */
	public void locatedAddress(String FullAddress) {

		if (FullAddress.equals("Locating .......")) {
			LoggingService.Error("locatedAddress :" + FullAddress);
			tvLat = (TextView) findViewById(R.id.Textlocation);
			tvLat.setText(getString(R.string.Textlocation));
		} else {
			LoggingService.Error("locatedAddress :" + FullAddress);
			tvLat = (TextView) findViewById(R.id.Textlocation);
			tvLat.setText(FullAddress);
			savePreferences("autopickup", FullAddress);
		}

		GeocoderMain.Stop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Expects "address||lat||lng": "Park Road||12.97||77.59" shows "Park Road" and replaces
	 * location with a new gps Location at those coordinates. Any other part count shows the
	 * default label, and a coordinate that fails to parse is ignored, leaving the label unchanged.
	 */
	public void locatedAddress2(String FullAddressLocation) {

		if (FullAddressLocation.equals("Locating .......")) {
			LoggingService.Error("locatedAddress2 :" + FullAddressLocation);
			tvLat = (TextView) findViewById(R.id.Textlocation);
			tvLat.setText(getString(R.string.Textlocation));
		} else {
			LoggingService.Error("locatedAddress2 :" + FullAddressLocation);
			// Pattern.quote is needed because "|" is a regex operator; unquoted, "||" would match
			// the empty string and split between every character.
			String[] splitFullAddressLocation = FullAddressLocation
					.split(Pattern.quote("||"));
			try {
				if (splitFullAddressLocation.length == 3) {
					double lat = Double.parseDouble(splitFullAddressLocation[1]);
					double lng = Double.parseDouble(splitFullAddressLocation[2]);
					location = new Location("gps");
					location.setLatitude(lat);
					location.setLongitude(lng);
					tvLat = (TextView) findViewById(R.id.Textlocation);
					tvLat.setText(splitFullAddressLocation[0]);
				} else {
					tvLat = (TextView) findViewById(R.id.Textlocation);
					tvLat.setText(getString(R.string.Textlocation));
				}
			} catch (Exception e) {
			}
		}
		
	}

	/**
	 * Checks only the GPS provider; network-based location being on does not count.
	 */
	public static boolean IsGPSEnabled(Context c) {

		LocationManager service = (LocationManager) c
				.getSystemService(Context.LOCATION_SERVICE);

		boolean enabled = service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		return enabled;

	}

	/**
	 * The dialog cannot be cancelled, so only Yes or No clears gpsAlertVisible; Yes opens the
	 * location settings screen.
	 */
	private void showGPSDisabledAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage("GPS is disabled. Do you want to enable it?");

		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						gpsAlertVisible = false;
						Intent in = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(in);
					}
				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						gpsAlertVisible = false;
					}
				});

		// gpsAlertVisible is set before the dialog is shown so that a later onResume cannot open a
		// second GPS alert.
		alertDialogBuilder.setCancelable(false);

		gpsAlertVisible = true;

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Mobile data counts only when connected; devices without a mobile radio return null and are
	 * treated as off.
	 */
	public static boolean IsGPRSEnabled(Context c) {

		final ConnectivityManager conMgr = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo network = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// devices without a mobile radio have no mobile network info
		if (network == null || !(network.isConnected())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Wi-Fi counts only when a Wi-Fi network is actually connected, not merely switched on.
	 */
	public static boolean IsWIFIEnabled(Context c) {

		final ConnectivityManager conMgr = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo network = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (network == null || !(network.isConnected())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Yes opens the wireless settings. Exit resets the booking flags, stops both GPS helpers, logs
	 * the close and ends the process with System.exit(0), skipping the usual lifecycle callbacks.
	 */
	private void showGPRSDisabledAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage(
						"Mobile Network (GPRS) or WIFI is disabled in your device. Do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent in = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(in);
							}
						})
				.setNegativeButton("Exit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainActivity.this.savePreferences("Rejected", "No");
								MainActivity.this.savePreferences("DitrectBooking", "No");
								MainActivity.this.savePreferences("Exit", "No");
								if (GetGPSLoc.isRunning == true)
									GetGPSLoc.getInstance(_activity).Stop();

								if (GetGPSLocNetwork.isRunning == true)
									GetGPSLocNetwork.getInstance(_activity)
											.Stop();
								LoggingService
										.Error("----------APP CLOSED----------");
								System.exit(0);
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Every value is stored as a string in the default preferences; commit writes synchronously
	 * before returning.
	 */
	public void savePreferences(String key, String value) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(key, value);

		editor.commit();

	}
	/**
	 * Asks the PackageManager for the Maps app; a NameNotFoundException means it is not installed.
	 */
	public boolean isGoogleMapsInstalled()
	{
	    try
	    {
	        getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
	        return true;
	    } 
	    catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}
	/**
	 * "#.#####" keeps at most five decimals and drops trailing zeros, so 12.9716049 is stored as
	 * "12.9716". US symbols force a dot separator, which keeps Double.parseDouble in
	 * retrievelocationFromPreferences working on devices whose locale uses a decimal comma.
	 */
	public void saveCoordinatesInPreferences(double latitude, double longitude) {
		 DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
		String lat = df.format(latitude);
		String lng = df.format(longitude);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString(POINT_LATITUDE_KEY, lat);
		prefsEditor.putString(POINT_LONGITUDE_KEY, lng);

		prefsEditor.commit();
	}
	/**
	 * Same formatting as saveCoordinatesInPreferences, but writes the separate search-address
	 * keys.
	 */
	public void saveCoordinatesInPreferencesforsearch(double latitude, double longitude) {
		 DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
		String lat = df.format(latitude);
		String lng = df.format(longitude);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString("LatsearchAddress", lat);
		prefsEditor.putString("lngsearchAddress", lng);

		prefsEditor.commit();
	}
	/**
	 * Returns null unless both coordinate keys hold non-empty strings; otherwise it builds a gps
	 * Location from the stored values.
	 */
	public Location retrievelocationFromPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
		double lati;
		double lngi;
		Location locationFromPreferences=new Location("gps");
		
		if(!prefs.getString(POINT_LATITUDE_KEY, "").equals("") && !prefs.getString(POINT_LONGITUDE_KEY, "").equals("")){ 
		
		 lati = Double.parseDouble(prefs.getString(POINT_LATITUDE_KEY, ""));
		 lngi = Double.parseDouble(prefs.getString(POINT_LONGITUDE_KEY, ""));
		
		locationFromPreferences.setLatitude(lati);
		locationFromPreferences.setLongitude(lngi);
		}else{
			locationFromPreferences = null;
		}
		return locationFromPreferences;
		}
	/**
	 * Back opens an exit confirmation, and returning true consumes the key so the activity is not
	 * finished by default; Yes calls AppExit.ExitApp. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder exitbuilder = new AlertDialog.Builder(_activity);
			exitbuilder.setTitle("Alert");
			exitbuilder
					.setMessage("Are you sure you want to exit Cab Snapper?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									AppExit.ExitApp(1, _activity);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

			exitbuilder.setCancelable(false);

			AlertDialog alertDialog = exitbuilder.create();

			alertDialog.show();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Uses the same GPS plus Wi-Fi or mobile data rule as onResume before handing over to
	 * MainMap.UpdateMainMap; otherwise it does nothing, since onResume has already raised the
	 * alerts.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		
		boolean checkwifi = IsWIFIEnabled(_activity);
		boolean checkgprs = IsGPRSEnabled(_activity);
		boolean checkgps = IsGPSEnabled(_activity);
		// Checking Network and GPS
		if ((checkwifi == true || checkgprs == true) && checkgps == true) {
			

			MainMap.UpdateMainMap(_activity);
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	
	/**
	 * Repeats the my-location button's unlock and helper-stopping steps without moving the camera.
	 */
	public void myLocationFakeClick() {
		checklock = false;
		imglock = (ImageView) findViewById(R.id.imglock);
		imglock.setImageResource(R.drawable.unlock);
		map.getUiSettings().setScrollGesturesEnabled(true);
		map.getUiSettings().setZoomGesturesEnabled(true);
		map.getUiSettings().setRotateGesturesEnabled(true);
		map.getUiSettings().setTiltGesturesEnabled(true);

		if ((GetGPSLocNetwork.isRunning == true))
			GetGPSLocNetwork.getInstance(_activity).Stop();
		if ((GetGPSLoc.isRunning == true))
			GetGPSLoc.getInstance(_activity).Stop();
	}

	/**
	 * Acts only when the Rejected preference is "Yes" and records the rejectedDriver preference as
	 * an int. An empty or non-numeric value throws NumberFormatException to the caller.
	 */
	public void getRejectedDrivers() {

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);
		boolean duplicate = false;

		if (sharedPreferences.getString("Rejected", "").equals("Yes")) {

			for (int i = 0; i < rejectedDrivers.length; i++) {
				// With slot 0 empty, the first pass stores the ID there, provided DriverID is set,
				// and stops. Otherwise each later slot i first checks slots 0 to i-1 for the same
				// ID.
				if ((rejectedDrivers[0] != null)) {
					for (int k = 0; k < i; k++) {
						if (rejectedDrivers[k] != null) {

							// Integer == int unboxes, so values are compared. With [5, null, ...],
							// ID 7 passes k=0 and lands in slot 1; ID 5 matches at k=0 and sets
							// duplicate, which is never reset, so nothing is stored. With all ten
							// slots full, nothing is stored.
							if (rejectedDrivers[k] == Integer.parseInt(sharedPreferences
									.getString("rejectedDriver", ""))) {
								duplicate = true;
								break;
							}

						}
					}

					if (!duplicate) {
						if (rejectedDrivers[i] == null) {
							rejectedDrivers[i] = Integer.parseInt(sharedPreferences
									.getString("rejectedDriver", ""));
							break;
						}
					}
				} else {
					if (!sharedPreferences.getString("DriverID", "").equals("")) {
						rejectedDrivers[i] = Integer.parseInt(sharedPreferences
								.getString("rejectedDriver", ""));

						break;
					}
				}

			}

		}
	
		
	}


	/**
	 * After one second on a Handler bound to the calling thread's looper, it opens the settings
	 * dialog with true. This happens once per "no" value of BookingIfNoCab, and only after the
	 * address label has left its placeholder text.
	 */
	public void StartBookingScreen() {
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(_activity);

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (sharedPreferences.getString("BookingIfNoCab", "")
						.equalsIgnoreCase("no")
						&& !TextAddtress.getText().toString()
								.equalsIgnoreCase("Locating .......")) {
					MainActivity.this.savePreferences("BookingIfNoCab", "yes");
					MainDialogs md = new MainDialogs(_activity);
					md.callalertDialogueSetting(true);
				}
			}
		}, 1000);
	}

	/**
	 * Customize Dialog to show user when new Version is available
	 * @param message
     */
	public void showNewVersionDialog(String message){
		// The message is shown as given and OK only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {dialog.dismiss(); }
		});
		Log.e("NewVersion", "New Version Found");
		builder.show();
	}
	/**
	 * Fetches the company info from the web service if it is not stored yet.
	 */
	private void getCompanyInfo(){
		// Requests the data only while AppStore holds none, so a failed request is simply retried
		// on the next onResume. The Retrofit callback keeps the first element of a non-empty list
		// and ignores an empty or null one.
		try {
			if(AppStore.getInstance().getCompanyInfoPojo()==null) {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						WebServiceFactory.getInstance().getCompanyInfo(ServiceURLS.getCompanyId(), new Callback<ArrayList<CompanyInfoPojo>>() {
							@Override
							public void success(ArrayList<CompanyInfoPojo> companyInfoPojos, Response response) {
								if (companyInfoPojos != null && !companyInfoPojos.isEmpty()) {
									CompanyInfoPojo info = companyInfoPojos.get(0);
									AppStore.getInstance().setCompanyInfoPojo(info);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								Log.e("companyInfo", "" + error.getMessage());
							}
						});
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
