package com.Dravoria.Util;

/**
 * Great-circle distance between two points given in degrees.
 */
public class CalcDistance {

	/**
	 * unit 'K' gives kilometres, 'N' nautical miles, anything else statute miles.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
		double theta = lon1 - lon2;
		double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
		dist = Math.toDegrees(Math.acos(Math.min(1.0, dist)));
		double miles = dist * 60 * 1.1515;
		if (unit == 'K') {
			return miles * 1.609344;
		} else if (unit == 'N') {
			return miles * 0.8684;
		}
		return miles;
	}

	/**
	 * A stored distance as a number of kilometres without its unit: "12.5 km" gives "12.5", "800 m"
	 * gives "0.8".
	 */
	public static String kilometres(String distance) {
		return distance.endsWith(" m") ? String.valueOf(Double.parseDouble(distance.replace(" m", "")) / 1000)
				: distance.replace(" km", "");
	}
}
