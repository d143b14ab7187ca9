/*
 * Turns a place name into coordinates for CabsCompare and then asks for cabs near that point. The
 * background step tries the platform Geocoder, then the web geocoding service, and yields
 * "lat||lng" without a name prefix. On the main thread, onPostExecute splits that string and
 * writes both values into cabscompare.location. It then starts DirectBookingCabService with a URL
 * built from that location and the saved seating choice. A null result starts nothing.
 */
package com.Dravoria.Service;

import android.location.Address;
import android.location.Geocoder;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.Dravoria.Threads.DirectBookingCabService;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.mapcheck.CabsCompare;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

public class GeocoderHelper3 extends AsyncTask<String,Void,String>
{
    /**
     * A separate client from GeocoderHelper2's, but built with the same user-agent string,
     * GeocoderHelper2's class name.
     */
    private static final AndroidHttpClient ANDROID_HTTP_CLIENT = AndroidHttpClient.newInstance(GeocoderHelper2.class.getName());
    String cityName = null;
	private CabsCompare cabscompare;
	private boolean running = false;
	
	
	
	public GeocoderHelper3(CabsCompare cxt)
	{
		cabscompare=cxt;
	}
	
	@Override
	protected String doInBackground(String... uri)
	{
		if(Geocoder.isPresent())
		{
			try
			{
				Geocoder geocoder = new Geocoder(cabscompare, Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocationName(uri[0],1);
	            if(addresses.size() > 0) 
	            {
	            DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
				double lat = addresses.get(0).getLatitude();
				double lng = addresses.get(0).getLongitude();
				// Five decimals at most, dot-separated, so 48.8566140 gives "48.85661".
				cityName= ""+df.format(lat)+"||"+df.format(lng);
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
		  JSONObject loc = new JSONObject(ANDROID_HTTP_CLIENT.execute(new HttpGet(googleMapUrl), new BasicResponseHandler())).
                 getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
		  // Full double text without rounding; an empty results array throws, and the method then
		  // returns null.
		  cityName =  loc.getDouble("lat") +"||"+ loc.getDouble("lng");
		  			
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
  	try 
        {    
            if(cityName!=null)
         	{
            	// split takes a regex in which | means alternation. Unquoted, "||" would match the
            	// empty string and split between every character; quoted, "48.85661||2.35222"
            	// gives two parts.
            	String[] splitFullAddressLocation=cityName.split(Pattern.quote("||")); 
            	// Index 0 is latitude and index 1 longitude, the order both lookups produce.
            	cabscompare.location.setLatitude(Double.parseDouble(splitFullAddressLocation[0]));
            	cabscompare.location.setLongitude(Double.parseDouble(splitFullAddressLocation[1]));
	
        	// A missing or empty ShowCabSeating means Seating=Any; otherwise the value is
        	// URL-encoded as UTF-8, so a space becomes "+".
        	if(cabscompare.sharedPreferences.getString("ShowCabSeating", "").equals(""))
        	{
        		// The coordinates come back out of location as doubles, joined as "lat,lng" before
        		// the seating parameter.
        		DirectBookingCabService.Start(cabscompare,ServiceURLS.geMapUpdateNearSeatingURL()+cabscompare.location.getLatitude()+","+cabscompare.location.getLongitude()+"&Seating=Any");
        	}
        	else
        	{
        		DirectBookingCabService.Start(cabscompare,ServiceURLS.geMapUpdateNearSeatingURL()+cabscompare.location.getLatitude()+","+cabscompare.location.getLongitude()+"&Seating="+URLEncoder.encode(cabscompare.sharedPreferences.getString("ShowCabSeating", ""), "UTF-8"));
        	}
  		LoggingService.Error("GeocoderHelper3: "+cityName);
	
         	}
        }
        catch(Exception e)
        {
        	// A number-parse or encoding failure lands here, so no cab request is started.
        	LoggingService.Error("GeocoderHelper3: "+e);
        }
  }
}
