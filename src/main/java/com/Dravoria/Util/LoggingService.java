/*
 * Each level method writes to logcat under one tag, then append adds a timestamped line to the log
 * file, opening it in append mode for every message. Until CreateLogDir has set logFile, messages
 * reach logcat only.
 */
package com.Dravoria.Util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each message to the Android log and appends it to a log file in the folder that
 * CreateLogDir makes on external storage.
 */
public class LoggingService {
	private static final String TAG = "ExpressCars";
	private static File logFile;

	public static void CreateLogDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "ExpressCarsLog");
		// logFile is set only when the folder already exists or mkdirs creates it; otherwise it
		// stays null.
		if (dir.isDirectory() || dir.mkdirs()) {
			logFile = new File(dir, "log.txt");
		}
	}

	public static void Error(String message) {
		Log.e(TAG, message);
		append("ERROR", message);
	}

	public static void Warning(String message) {
		Log.w(TAG, message);
		append("WARNING", message);
	}

	public static void Information(String message) {
		Log.i(TAG, message);
		append("INFO", message);
	}

	/**
	 * Synchronized so that writes from different threads don't overlap in the file.
	 */
	private static synchronized void append(String level, String message) {
		if (logFile == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			FileWriter writer = new FileWriter(logFile, true);
			writer.write(time + " " + level + " " + message + "\n");
			writer.close();
		} catch (IOException e) {
			// A write failure goes to logcat only, so a logging call never throws.
			Log.e(TAG, "log file: " + e);
		}
	}
}
