package com.Dravoria.Threads;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.Dravoria.Util.HttpManager;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.mapcheck.Login;

/**
 * Runs one login GET for Login and hands the body to LoginProcessComplete. The static thisInstance
 * allows at most one task at a time; a finished run clears it at its end, so that the next Start
 * can begin.
 */
public class LoginCall extends AsyncTask<Void , String, Void> {
	private String responseString="";
	private String url;
	private Login login;
	private static LoginCall thisInstance = null;
	private LoginCall(Login cxt, String Url) {
		login = cxt;
		url = Url;
	}
	/**
	 * While thisInstance is set, this only logs a warning.
	 */
	public static void Start(Login cxt, String Url) {
		if (thisInstance == null) {
			thisInstance = new LoginCall(cxt,Url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thisInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    else
		    	thisInstance.execute();
		}
		else{
			LoggingService.Warning("LoginCall Thread already running. Cannot start another instance.");
		}
	}
	public static void Stop() {
		if (thisInstance != null) {
			LoggingService.Information("LoginCall [Stopping]");
			// cancel(true) interrupts the worker thread, and onCancelled then runs instead of
			// onPostExecute.
			thisInstance.cancel(true);
			thisInstance = null;
		}
	}
	@Override
	protected Void doInBackground(Void... uri) {
		responseString = HttpManager.callServiceOrMarker(login, url, "LoginCall");
		return null;
	}
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        String result = responseString;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(login);
    	// On an error marker, Start (the URL in getLoginURLEdit) only logs a warning, as this task still
    	// holds thisInstance: no retry loop while the server is down. The end frees the slot.
    	if(result.equals("IOException")){
			Start(login,sharedPreferences.getString("getLoginURLEdit",""));
		}else if(result.equals("Network Error")){
			Toast.makeText(login,"Network Error", Toast.LENGTH_LONG).show();
			Start(login,sharedPreferences.getString("getLoginURLEdit",""));
		}else{
			// The stored URL is blanked before the result is handed on.
			login.savePreferences("getLoginURLEdit","");
			login.LoginProcessComplete(result);
		}
        thisInstance = null;
    }

    @Override
    protected void onCancelled() {
        LoggingService.Information("LoginCall [Stopped]");
        thisInstance = null;
    }

}
