/*
 * Geocodes the pickup address for Screenbookingone and then hands over to the dropoff lookup.
 * doInBackground checks connectivity and fetches the URL passed to execute. From the first JSON
 * result it reads the point and the postal code, and writes the street and town into the default
 * SharedPreferences. The outcome reaches onPostExecute as text in responseString. A network error
 * shows a toast and closes the dialog; a failed parse clears the saved pickup; success saves the
 * pickup point and postcode, and both of these last two then start ParseJsonLatlng3 with the
 * dropoff URL. latlng is static, so every instance reads and writes the same value.
 */
package com.Dravoria.Service;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.Screenbookingone;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background Service for getting Pickup Latitude and Longitude in {@link Screenbookingone}
 *
 */
public class ParseJsonLatlng2 extends AsyncTask<String,Void,LatLng>
{
     
	/**
	 * To keep reference to {@link Screenbookingone}
	 */
	private Screenbookingone screenbookingone;
	
	/**
	 * Response from Server
	 */
	public String responseString="";
	
	/**
	 * Latitude value returned by Server
	 */
	public Double lat=null;
	
	/**
	 * Longitude value returned by Server
	 */
	public Double lng=null;

	/**
	 * Latitude-longitude value returned by Server
	 */
	public static LatLng latlng = null;
	
	/**
	 * Stays empty unless a component typed solely postal_code is found; onPostExecute saves it as
	 * pickupPostalCode either way.
	 */
	public String pickupPostCode ="";
      
     
	/**
	 * Public Constructor
     * @param cxt To keep reference to {@link Screenbookingone}
     * 
	 */
	public ParseJsonLatlng2(Screenbookingone cxt)
	{
		 screenbookingone=cxt;
		
	}
      
      @Override
      protected void onPreExecute() 
      {
       
      }
     
      @Override
      protected LatLng doInBackground(String... uri) 
      {
    	   
    	  // Connectivity is checked before any request; with no connection nothing is fetched and
    	  // only the marker string is set.
    	  Boolean isInternetPresent = false;
    	  ConnectionDetector cd = new ConnectionDetector(screenbookingone);	 
    	  isInternetPresent = cd.isConnectingToInternet();
    	  // Fetched here because street and town are written during the background step, not in
    	  // onPostExecute.
    	  final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(screenbookingone);
		  if(!isInternetPresent)
		  {
			responseString = "Network Error";
			LoggingService.Error("ParseJsonLatlng2: Network Error");
		  }
		  else
		  {
			HttpClient httpclient = null;
			try{
				 // uri[0] must be the full request URL; execute needs at least one argument.
				 HttpGet httpGet = new HttpGet(uri[0]);
			        HttpParams httpParameters = new BasicHttpParams();
			        // 10 seconds to connect and 12 seconds between reads, both given in
			        // milliseconds.
			        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			        HttpConnectionParams.setSoTimeout(httpParameters, 12000);
			        httpclient = new DefaultHttpClient(httpParameters);
			        HttpResponse response = httpclient.execute(httpGet);
			        StatusLine statusLine = response.getStatusLine();
			        // On any other status the body is closed and responseString stays "", which
			        // the JSON step below rejects.
			        if(statusLine.getStatusCode() == HttpStatus.SC_OK)
			        {
			            ByteArrayOutputStream out = new ByteArrayOutputStream();
			            response.getEntity().writeTo(out);
			            out.close();
			            responseString = out.toString();
			        } 
			        else
			        {
			      //Closes the connection.
			            response.getEntity().getContent().close();
			        }
			    }
			    catch (ClientProtocolException e)
			    {
			    	responseString = "ClientProtocolException";
			    	LoggingService.Error("ParseJsonLatlng2: ClientProtocolException");
			    	LoggingService.Error("ParseJsonLatlng2: ClientProtocolException: "+e.toString());
			        //TODO Handle problems..
			    } 
			    catch (ConnectTimeoutException e) 
			    {
			    	responseString = "ConnectTimeoutException";
			    	LoggingService.Error("ParseJsonLatlng2: ConnectTimeoutException");
			    	LoggingService.Error("ParseJsonLatlng2: ConnectTimeoutException: "+e.toString());
			    }
			    catch (IOException e)
			    {
			    	// Covers I/O failures other than the two IOException subtypes above, which
			    	// Java requires to be caught before this one.
			    	responseString = "IOException";
			    	LoggingService.Error("ParseJsonLatlng2: IOException");
			    	LoggingService.Error("ParseJsonLatlng2: IOException: "+e.toString());
			        //TODO Handle problems..
			    }
			    finally
			    {
			    	// Runs on every path once the client exists, releasing its connections.
			    	if(httpclient != null)
			    		httpclient.getConnectionManager().shutdown();
			    }
			    try
			    {
			    	// Runs even after a failed request. An error marker or an empty body is not
			    	// valid JSON, so parsing throws and the catch replaces the marker with
			    	// "ParseJson2: Invalid".
			    	JSONObject jsonObject = new JSONObject(responseString);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						JSONObject loc = jsonObject.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
						// Only the first result's components are scanned.
						JSONArray jsonArray = jsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
						for(int i=0;i<jsonArray.length();i++)
						{
							// optString returns the array's JSON text, so only an exact one-entry
							// array matches; a component typed ["locality","political"] matches
							// none of the branches.
							if(jsonArray.getJSONObject(i).optString("types").equals("[\"postal_code\"]"))
							{
								// If several components match, the last one wins.
								pickupPostCode= jsonArray.getJSONObject(i).getString("long_name");
							}else if(jsonArray.getJSONObject(i).optString("types").equals("[\"route\"]"))
								{
								// Street and town are written only when found; otherwise any
								// earlier saved values stay in place.
								editor.putString("PickUpStreet", jsonArray.getJSONObject(i).getString("long_name"));
								}
							else if(jsonArray.getJSONObject(i).optString("types").equals("[\"postal_town\"]"))
							{
							editor.putString("PickUpTown", jsonArray.getJSONObject(i).getString("long_name"));
							}
						}
						// Committed before lat and lng are read, so if lat is missing, street and
						// town are saved yet the parse still fails.
						editor.commit();
						
						   lat = loc.getDouble("lat");
						   lng =  loc.getDouble("lng");
						   latlng = new LatLng(lat, lng);				
			    }
			    catch(JSONException e)
			    {
			    	LoggingService.Error("ParseJsonLatlng2 : invalid");
			    	LoggingService.Error("ParseJsonLatlng2: : invalid "+e.toString());
			    	// A JSON failure yields (0,0) rather than null; the marker keeps onPostExecute from
			    	// saving it as the pickup.
			    	latlng = new LatLng(0, 0);
			    	// This is the exact text onPostExecute checks for.
			    	responseString = "ParseJson2: Invalid";
				}
            }
		// With no connection nothing here changes latlng, so the previous static value, possibly
		// null, is returned; onPostExecute reads responseString first and does not save it.
		return latlng;
      }
   
      @Override
      protected void onPostExecute(LatLng result) 
      {
          // The markers set in doInBackground are read from responseString; only a found point is saved.
          super.onPostExecute(result);
          
          try
          {
        	  final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(screenbookingone);
        	  // Any of the four failure markers sends the flow to the dropoff lookup without a
        	  // pickup point.
        	  if(responseString.equals("ClientProtocolException") || responseString.equals("ConnectTimeoutException") || responseString.equals("IOException") || responseString.equals("ParseJson2: Invalid"))
        	  {
        		  // Built from the saved DropoffAddress, or from "" when none is saved.
        		  String dropofflatlngurl = screenbookingone.getlatLngUrl(sharedPreferences.getString("DropoffAddress", "")); 
        		  // The pickup was not found: its earlier point is dropped and the dropoff lookup
        		  // goes on.
        		  sharedPreferences.edit().remove("pickLatitude").remove("pickLongitude").remove("pickupPostalCode").commit();
        		  ParseJsonLatlng3.Start(screenbookingone,dropofflatlngurl);
        		  
             }
             else if(responseString.equals("Network Error"))
        	  {
            	 // The chain stops here: no dropoff lookup runs and the saved pickup keys are left
            	 // untouched.
            	 Toast.makeText(screenbookingone, "Network Error", Toast.LENGTH_LONG).show();
            	 screenbookingone.canceldialog();
            }
             else
            {
            	 SharedPreferences.Editor editor = sharedPreferences.edit();
            	 // Coordinates are stored as strings through Double.toString, for example
            	 // "51.50735".
            	 editor.putString("pickLatitude", Double.toString(result.latitude));
            	 editor.putString("pickLongitude", Double.toString(result.longitude));
            	 // May be "" when the response had no postal_code component.
            	 editor.putString("pickupPostalCode",pickupPostCode);
            	 editor.commit();

						 String dropofflatlngurl = screenbookingone.getlatLngUrl(sharedPreferences.getString("DropoffAddress", ""));
						 // Starts only after the pickup values are committed, so they are already
						 // saved when the dropoff lookup begins.
						 ParseJsonLatlng3.Start(screenbookingone,dropofflatlngurl);
					}
        }   
        catch(Exception ex)
        {
        	// Any failure in this method ends the chain: it is logged and the dialog is closed
        	// without a dropoff lookup.
        	LoggingService.Error("ParseJsonLatlng2 : "+ex);
        	screenbookingone.canceldialog();
        }
      }
}
