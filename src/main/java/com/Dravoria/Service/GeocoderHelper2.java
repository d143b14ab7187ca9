/*
 * Runs one place-name lookup off the main thread for MainActivity. doInBackground tries the
 * platform Geocoder first. When the Geocoder is absent, fails or finds nothing, it falls back to
 * the web service; both paths fill the cityName field. onPostExecute then runs on the main thread,
 * and a null result changes nothing there.
 */
package com.Dravoria.Service;

import android.location.Address;
import android.location.Geocoder;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.MainActivity;
import com.Dravoria.mapcheck.SetMapLocation;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

/**
 * Resolves a place name to "name||lat||lng" in the background. It tries the device Geocoder first,
 * then the Google geocoding web service, hands the result to MainActivity.locatedAddress2 and
 * centres the map there.
 */
public class GeocoderHelper2 extends AsyncTask<String,Void,String>
{
    /**
     * Created once per process and shared by every instance; the class name is passed as its
     * user-agent string.
     */
    private static final AndroidHttpClient ANDROID_HTTP_CLIENT = AndroidHttpClient.newInstance(GeocoderHelper2.class.getName());   
	public String cityName = null;
	private MainActivity mainActivity;
	private boolean running = false;
	
	
	
	public GeocoderHelper2(MainActivity cxt)
	{
		mainActivity=cxt;
	}
	
	@Override
	protected String doInBackground(String... uri)
	{	
		if(Geocoder.isPresent())
		{
			try
			{
				Geocoder geocoder = new Geocoder(mainActivity, Locale.getDefault());
				// Asks for at most one match; an empty list leaves cityName null, so the web
				// lookup runs instead.
				List<Address> addresses = geocoder.getFromLocationName(uri[0],1);
	            if(addresses.size() > 0) 
	            {
	            // Rounds to at most five decimals with a dot separator and drops trailing zeros,
	            // so 51.5073509 becomes "51.50735" and 40.0 becomes "40".
	            DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
				double lat = addresses.get(0).getLatitude();
				double lng = addresses.get(0).getLongitude();
				cityName= uri[0]+"||"+df.format(lat)+"||"+df.format(lng);
	            }
			}
			catch (Exception ignored) 
			{
				LoggingService.Error("Geocoder : "+ ignored);
			}
		}
		return (cityName != null) ? cityName : fetchCityNameUsingGoogleMap(uri[0]);
	}
	
  private String fetchCityNameUsingGoogleMap(String location) 
  {
	  String googleMapUrl = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(location) + "&sensor=false";
	  try 
	  {
		  // Reads only the first result's geometry.location; an empty results array or a failed
		  // request throws, which is logged and makes the method return null.
		  JSONObject loc = new JSONObject(ANDROID_HTTP_CLIENT.execute(new HttpGet(googleMapUrl), new BasicResponseHandler())).
                 getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
		  // Unlike the Geocoder path, the doubles are appended unrounded, so 40.0 stays "40.0".
		  cityName = location +"||"+ loc.getDouble("lat") +"||"+ loc.getDouble("lng");
		  			
	  if(cityName != null)
     {
     	return cityName;  	     	               		      	  
     }
	  } catch (Exception ignored) 
	  {
		  LoggingService.Error("Geocoder : "+ ignored);
	  }
	  return null;
  }

  @Override
  protected void onPostExecute(String cityName) 
  {
  	running = false;
  	if(cityName!=null)
  	{
  		try 
  		{    		
  		Log.i("GeocoderHelper2",cityName);
  		mainActivity.locatedAddress2(cityName);
  		// Runs after locatedAddress2, so the map is set from mainActivity.location as it stands
  		// after that call.
  		new SetMapLocation(mainActivity).SettingMap(mainActivity.location, "", 14);
  		}
  		catch(Exception e)
  		{

  		}
  	} 
      
  }
}
