package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.SendRegcode;

/**
 * Runs one send-reg-code GET for SendRegcode and hands the body to SendRequestComplete. The static
 * thisInstance allows at most one task at a time; a finished run clears it at its end, so that the
 * next Start can begin.
 */
public class SendRegcodeClass extends AsyncTask<Void , String, Void> {
	private String responseString="";
	private String url;
	private SendRegcode sendregcode;
	private static SendRegcodeClass thisInstance = null;
	private SendRegcodeClass(SendRegcode cxt, String Url) {
		sendregcode = cxt;
		url = Url;
	}
	/**
	 * While thisInstance is set, this only logs a warning.
	 */
	public static void Start(SendRegcode cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new SendRegcodeClass(cxt,Url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		    	thisInstance.execute();
		}
		else{
			LoggingService.Warning("SendRegcodeClass Thread already running. Cannot start another instance.");
		}
	}
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("SendRegcodeClass [Stopping]");
			// cancel(true) interrupts the worker thread, and onCancelled then runs instead of
			// onPostExecute.
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}
	@Override
	protected Void doInBackground(Void... uri) {
		responseString = HttpManager.callServiceOrMarker(sendregcode, url, "SendRegcodeClass");
		return null;
	}
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        String result = responseString;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sendregcode);
    	// On an error marker, Start (the URL in getSendRegCodeURLEdit) only logs a warning, as this task still
    	// holds thisInstance: no retry loop while the server is down. The end frees the slot.
    	if(result.equals("IOException")){
			Start(sendregcode,sharedPreferences.getString("getSendRegCodeURLEdit",""));
		}else if(result.equals("Network Error")){
			Toast.makeText(sendregcode,"Network Error", Toast.LENGTH_LONG).show();
			Start(sendregcode,sharedPreferences.getString("getSendRegCodeURLEdit",""));
		}else{
			// The stored URL is blanked before the result is handed on.
			sendregcode.savePreferences("getSendRegCodeURLEdit","");
			sendregcode.SendRequestComplete(result);
		}
        thisInstance = null;
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("SendRegcodeClass [Stopped]");
        thisInstance = null;
    }

}
