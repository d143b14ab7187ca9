package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.CheckloggedInPrefrences;

/**
 * Runs one booking GET for CheckloggedInPrefrences and hands the body to BookingComplete. The static thisInstance
 * allows at most one task at a time; a finished run clears it at its end, so that the next Start
 * can begin.
 */
public class BookingRegCode extends AsyncTask<Void , String, Void> {
	private String responseString="";
	private String url;
	private CheckloggedInPrefrences checkloggedinprefrences;
	private static BookingRegCode thisInstance = null;
	private BookingRegCode(CheckloggedInPrefrences cxt, String Url) {
		checkloggedinprefrences = cxt;
		url = Url;
	}
	/**
	 * While thisInstance is set, this only logs a warning.
	 */
	public static void Start(CheckloggedInPrefrences cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new BookingRegCode(cxt,Url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		    	thisInstance.execute();
		}
		else{
			LoggingService.Warning("BookingRegCode Thread already running. Cannot start another instance.");
		}
	}
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("BookingRegCode [Stopping]");
			// cancel(true) interrupts the worker thread, and onCancelled then runs instead of
			// onPostExecute.
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}
	@Override
	protected Void doInBackground(Void... uri) {
		responseString = HttpManager.callServiceOrMarker(checkloggedinprefrences, url, "BookingRegCode");
		return null;
	}
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        String result = responseString;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(checkloggedinprefrences);
    	// On an error marker, Start (the URL in urlBookingEidt) only logs a warning, as this task still
    	// holds thisInstance: no retry loop while the server is down. The end frees the slot.
    	if(result.equals("IOException")){
			Start(checkloggedinprefrences,sharedPreferences.getString("urlBookingEidt",""));
		}else if(result.equals("Network Error")){
			Toast.makeText(checkloggedinprefrences,"Network Error", Toast.LENGTH_LONG).show();
			Start(checkloggedinprefrences,sharedPreferences.getString("urlBookingEidt",""));
		}else{
			// The stored URL is blanked before the result is handed on.
			checkloggedinprefrences.savePreferences("urlBookingEidt","");
			checkloggedinprefrences.BookingComplete(result);
		}
        thisInstance = null;
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("BookingRegCode [Stopped]");
        thisInstance = null;
    }

}
