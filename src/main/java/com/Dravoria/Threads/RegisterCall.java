package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.Register;

/**
 * Runs one register GET for Register and hands the body to RegisterProcess. The static thisInstance
 * allows at most one task at a time; a finished run clears it at its end, so that the next Start
 * can begin.
 */
public class RegisterCall extends AsyncTask<Void , String, Void> {
	private String responseString="";
	private String url;
	private Register register;
	private static RegisterCall thisInstance = null;
	private RegisterCall(Register cxt, String Url) {
		register = cxt;
		url = Url;
	}
	/**
	 * While thisInstance is set, this only logs a warning.
	 */
	public static void Start(Register cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new RegisterCall(cxt,Url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		    	thisInstance.execute();
		}
		else{
			LoggingService.Warning("RegisterCall Thread already running. Cannot start another instance.");
		}
	}
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("RegisterCall [Stopping]");
			// cancel(true) interrupts the worker thread, and onCancelled then runs instead of
			// onPostExecute.
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}
	@Override
	protected Void doInBackground(Void... uri) {
		responseString = HttpManager.callServiceOrMarker(register, url, "RegisterCall");
		return null;
	}
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        String result = responseString;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(register);
    	// On an error marker, Start (the URL in getRegisterURLEdit) only logs a warning, as this task still
    	// holds thisInstance: no retry loop while the server is down. The end frees the slot.
    	if(result.equals("IOException")){
			Start(register,sharedPreferences.getString("getRegisterURLEdit",""));
		}else if(result.equals("Network Error")){
			Toast.makeText(register,"Network Error", Toast.LENGTH_LONG).show();
			Start(register,sharedPreferences.getString("getRegisterURLEdit",""));
		}else{
			// The stored URL is blanked before the result is handed on.
			register.savePreferences("getRegisterURLEdit","");
			register.RegisterProcess(result);
		}
        thisInstance = null;
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("RegisterCall [Stopped]");
        thisInstance = null;
    }

}
