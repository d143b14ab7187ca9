package com.Dravoria.Util;

import com.Dravoria.Beans.PlacesDetailResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class StaticMethods {

	/**
	 * Receives the coordinates of a place chosen from the suggestions.
	 */
	public interface PlaceDetailsCallback {
		void failure(RetrofitError error);

		void placeSelected(PlacesDetailResponse.Location location);
	}

	interface PlacesService {
		@GET("/maps/api/place/details/json")
		void getPlaceDetails(@Query("placeid") String placeId, Callback<PlacesDetailResponse> callback);
	}

	private static PlacesService placesService;

	/**
	 * Looks the place id up with Google's place details service; the reply comes on the main
	 * thread.
	 */
	public static void getPlaceDetails(String placeId, final PlaceDetailsCallback callback) {
		if (placesService == null) {
			placesService = new RestAdapter.Builder().setEndpoint("http://maps.googleapis.com")
					.build().create(PlacesService.class);
		}
		placesService.getPlaceDetails(placeId, new Callback<PlacesDetailResponse>() {
			@Override
			public void success(PlacesDetailResponse details, Response response) {
				// Google answers an unknown place id with a status and no result
				if (details.result == null) {
					failure(RetrofitError.unexpectedError(response.getUrl(), new IllegalStateException(details.status)));
					return;
				}
				callback.placeSelected(details.result.geometry.location);
			}

			@Override
			public void failure(RetrofitError error) {
				LoggingService.Error("Place details: " + error.getMessage());
				callback.failure(error);
			}
		});
	}
}
