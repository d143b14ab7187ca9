/*
 * Sets the JVM default locale and the context's resource configuration to the given language code,
 * so later resource lookups through that context use it.
 */
package com.Dravoria.mapcheck;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's language, for example "en" or "ko".
 */
public class Changelang {

	public void langchange(String lang, Context context) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
