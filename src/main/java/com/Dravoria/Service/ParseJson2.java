package com.Dravoria.Service;

import android.os.AsyncTask;

import com.Dravoria.Util.ConnectionDetector;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.Screenbookingone;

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
 * Background Service for getting distance between origin and destination in {@link Screenbookingone}
 *
 */
public class ParseJson2 extends AsyncTask<Void, String, Void> 
{
	/**
	 * Instance Variable for this class to avoid Multiple Instances.
	 */
	private static ParseJson2 thisInstance = null;
	
	/**
	 * URI to Http Request
	 */
    private String url;
   
    /**
     * Response from Server
     */
	private String responseString="";
	
	/**
	 * Distance between Origin and Destination, returned value by this service
	 */
	public String distance = null;
	
	/**
	 * To Access {@link Screenbookingone}
	 */
	private Screenbookingone screenbookingone;
      
    /**
     * Constructor
     *
     * @param cxt To keep reference to {@link Screenbookingone}
     * @param Url to get data from Server
     */
    public ParseJson2(Screenbookingone cxt, String Url)
    {
    	screenbookingone=cxt;
    	url = Url;
    }
    
    /**
     * Starts the Service
     *
     * @param cxt To keep reference to {@link Screenbookingone}
     * @param Url to get data from Server
     */
    public static void Start(Screenbookingone cxt, String Url)
    {
    	// Only one task runs at a time. A second Start while one is running is logged and dropped
    	// rather than queued, so its URL is not used.
    	if(thisInstance == null)
		{
    		thisInstance = new ParseJson2(cxt, Url);
			thisInstance.execute();
		}
		else
		{
			LoggingService.Warning("ParseJson2 Thread already running. Cannot start another instance.");
		}
    }
    
    /**
     * Stops the running Service/Thread
     */
    public static void Stop()
    {
    	if(thisInstance != null)
    	{
    		LoggingService.Information("ParseJson2 [Stopping]");
    		// cancel(true) may interrupt the request thread. Clearing the slot at once lets Start
    		// run again before onCancelled arrives.
    		thisInstance.cancel(true);
    		thisInstance = null;
    	}
    }
      
      @Override
      protected void onPreExecute() 
      {
       
      }
     
      @Override
      protected Void doInBackground(Void... uri) 
      {
    	   	  
    	  Boolean isInternetPresent = false;
		  ConnectionDetector cd = new ConnectionDetector(screenbookingone);	 
		  isInternetPresent = cd.isConnectingToInternet();
		  // With no connection, no request is made. The marker text then fails JSON parsing below,
		  // leaving distance null.
		  if(!isInternetPresent)
		  {
			  responseString = "Network Error";
			  LoggingService.Error("ParseJson2: Network Error");
		  }
		  else
		  {
			HttpClient httpclient = null;
			try
			{
				HttpGet httpGet = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();
				// Allows 10 s to connect and 12 s of socket inactivity. A timeout sets one of the
				// marker strings below.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 12000);
				httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse response = httpclient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
		        {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);		            
					out.close();
					responseString = out.toString();
					
				} 
				else
				{
					// On a non-200 status the body is discarded to release the connection, and
					// responseString stays empty.
					response.getEntity().getContent().close();
				}
			}catch (ClientProtocolException e) 
			{
				// ClientProtocolException and ConnectTimeoutException both extend IOException, so
				// these catches must stay ahead of the IOException one.
				responseString="ClientProtocolException";
				LoggingService.Error("ParseJson: ClientProtocolException");
				LoggingService.Error("ParseJson: ClientProtocolException: "+e.toString());
				//TODO Handle problems..
			} catch (ConnectTimeoutException e)
			{
				responseString="ConnectTimeoutException";
				LoggingService.Error("ParseJson: ConnectTimeoutException");
				LoggingService.Error("ParseJson: ConnectTimeoutException: "+e.toString());
			}
			catch (IOException e)
			{
				responseString="IOException";
				LoggingService.Error("ParseJson: IOException");
				LoggingService.Error("ParseJson: IOException: "+e.toString());
				//TODO Handle problems..
			}
			finally
			{
				if(httpclient != null)
					httpclient.getConnectionManager().shutdown();
			}
			// This runs even after a failed request. Non-JSON text, an empty response or an empty
			// routes or legs array throws JSONException and leaves distance null.
			try
			{
				JSONObject jsonObject = new JSONObject(responseString);
		        JSONArray routesArray = jsonObject.getJSONArray("routes");
		        JSONObject route = routesArray.getJSONObject(0);
		        JSONArray legs = route.getJSONArray("legs");
		        JSONObject leg = legs.getJSONObject(0);
		        JSONObject distanceObject = leg.getJSONObject("distance");
		        // Only the first leg of the first route is read, taking the distance text as the
		        // service formats it.
		        distance = distanceObject.getString("text");
		                
			}catch(JSONException e)
			{
				LoggingService.Error("ParseJson2: Invalid");
				LoggingService.Error("ParseJson2: Invalid: "+e.toString());
			}
      }
		return null;
      }
   
      @Override
      protected void onPostExecute(Void v) 
      {
		super.onPostExecute(v);
		// Finished, so a new instance may be started
		thisInstance = null;
		try
        {     
			// distance is null after any failure. Calling equals on it then throws, and the catch
			// below sets an empty distance.
			String result = distance;
        	if(result.equals("ClientProtocolException") || result.equals("ConnectTimeoutException") || result.equals("IOException") || result.equals("ParseJson2: Invalid"))
        	{
        		screenbookingone.setdistance("");
        	}
        	else if(result.equals("Network Error"))
        	{
        		screenbookingone.setdistance("");	
        	}
        	else
        	{	
        		screenbookingone.setdistance(result);
        	}
        }   
        catch(Exception ex)
        {
        	screenbookingone.setdistance("");	
        	LoggingService.Error("ParseJson2 : "+ex);
        }
      }
      
      @Override
      protected void onCancelled()
      {
    	  LoggingService.Information("ParseJson2 [Stopped]");
    	  // The slot is cleared here when cancellation did not come through Stop, and only while it
    	  // still holds this task: after Stop a new task may already hold it.
    	  if(thisInstance == this)
    		  thisInstance = null;
      }
      
}
