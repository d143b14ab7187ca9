package com.Dravoria.Beans;

/**
 * Google's place details reply, as far as the app reads it.
 */
public class PlacesDetailResponse {
	public String status;
	public Result result;

	public static class Result {
		public Geometry geometry;
	}

	public static class Geometry {
		public Location location;
	}

	public static class Location {
		public double lat;
		public double lng;
	}
}
