package com.Dravoria.Threads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.RegCode;

/**
 * Runs one reg-code GET and hands the body to gettingregcodeComplete of the static regcode. The
 * static thisInstance allows at most one task at a time; a finished run clears it at its end, so
 * that the next Start can begin.
 */
public class GetRegCode extends AsyncTask<Void , String, Void> {
	private String responseString="";
	private String url;
	/** The screen that gets the reply; RegCode sets it before Start. */
	public static RegCode regcode;
	private Context context;
	private static GetRegCode thisInstance = null;
	private GetRegCode(Context cxt, String Url) {
		context = cxt;
		url = Url;
	}
	/**
	 * While thisInstance is set, this only logs a warning.
	 */
	public static void Start(Context cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new GetRegCode(cxt,Url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		    	thisInstance.execute();
		}
		else{
			LoggingService.Warning("GetRegCode Thread already running. Cannot start another instance.");
		}
	}
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("GetRegCode [Stopping]");
			// cancel(true) interrupts the worker thread, and onCancelled then runs instead of
			// onPostExecute.
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}
	@Override
	protected Void doInBackground(Void... uri) {
		responseString = HttpManager.callServiceOrMarker(context, url, "GetRegCode");
		return null;
	}
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        String result = responseString;
    	// On an error marker, Start (the same URL) only logs a warning, as this task still
    	// holds thisInstance: no retry loop while the server is down. The end frees the slot.
    	if(result.equals("IOException")){
			Start(context,url);
		}else if(result.equals("Network Error")){
			Toast.makeText(context,"Network Error", Toast.LENGTH_LONG).show();
			Start(context,url);
		}else{
			regcode.gettingregcodeComplete(result);
		}
        thisInstance = null;
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("GetRegCode [Stopped]");
        thisInstance = null;
    }

}
