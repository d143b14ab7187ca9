package com.Dravoria.mapcheck;

import com.Dravoria.Threads.GetGPSLoc;
import com.Dravoria.Threads.GetGPSLocNetwork;
import com.Dravoria.Threads.MapUpdate;
import com.Dravoria.Util.LoggingService;

/**
 * Closes the app from the main screen: resets the booking preferences, stops the location and
 * cab-update tasks and finishes the activity.
 */
public class AppExit {

	public static void ExitApp(int status, MainActivity activity) {
		activity.savePreferences("Rejected", "No");
		activity.savePreferences("DitrectBooking", "No");
		if (GetGPSLoc.isRunning)
			GetGPSLoc.getInstance(activity).Stop();
		if (GetGPSLocNetwork.isRunning)
			GetGPSLocNetwork.getInstance(activity).Stop();
		MapUpdate.Stop();
		LoggingService.Error("----------APP CLOSED----------");
		activity.finish();
	}
}
