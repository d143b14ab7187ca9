package com.Dravoria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

/**
 * What the tests share: a fresh app process, the device's position, the company the app is built
 * for, and waiting for the app's background work against the stub server.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Robolectric keeps the app's classes loaded between tests: clear the static state a new
	 * process starts without (running tasks, singletons) and select company 1. The device has no
	 * geocoder backend (Robolectric's waits 15 s on a name lookup), so Google's service answers.
	 */
	public static void freshProcess() throws Exception {
		company("1");
		ShadowGeocoder.setIsPresent(false);
		mapsAppInstalled();
		List<Path> classFiles;
		try (Stream<Path> files = Files.walk(Paths.get("target/classes/com/Dravoria"))) {
			classFiles = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
		}
		for (Path file : classFiles) {
			String name = Paths.get("target/classes").relativize(file).toString();
			name = name.substring(0, name.length() - 6).replace('/', '.');
			Class<?> type = Class.forName(name, false, TestSupport.class.getClassLoader());
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
					continue;
				}
				String fieldName = field.getName();
				if (fieldName.equals("thisInstance") || fieldName.equals("instance")) {
					field.setAccessible(true);
					field.set(null, null);
				} else if (fieldName.equals("isRunning")) {
					field.setAccessible(true);
					field.set(null, false);
				}
			}
		}
	}

	/** A phone has the Google Maps app: without it MainActivity prompts to install it. */
	public static void mapsAppInstalled() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
	}

	/** The company id the app sends (a JVM setting the app reads on every call). */
	public static void company(String id) {
		System.setProperty("service.companyId", id);
	}

	/** The device's last known GPS fix. */
	public static void deviceAt(double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the main looper until the condition holds, giving background work up to 20 s. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}
}
