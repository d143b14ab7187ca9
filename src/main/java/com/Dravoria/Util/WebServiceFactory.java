/*
 * Builds one Retrofit CompanyService on the first getInstance call, rooted at the service
 * endpoint, and getCompanyInfo forwards to its asynchronous GET, whose Callback receives the
 * parsed list.
 */
package com.Dravoria.Util;

import com.Dravoria.Beans.CompanyInfoPojo;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit client of the company web service. Only fields marked @Expose are read from replies.
 */
public class WebServiceFactory {
	private static WebServiceFactory instance;
	private final CompanyService service;

	interface CompanyService {
		@GET("/CompanyInfo")
		void getCompanyInfo(@Query("companyId") String companyId, Callback<ArrayList<CompanyInfoPojo>> callback);
	}

	private WebServiceFactory() {
		String endpoint = ServiceURLS.cabsnapperEndPoint.replaceAll("/+$", "");
		service = new RestAdapter.Builder()
				.setEndpoint(endpoint)
				.setConverter(new GsonConverter(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
				.build().create(CompanyService.class);
	}

	/**
	 * Synchronized so that two threads can't build two adapters.
	 */
	public static synchronized WebServiceFactory getInstance() {
		if (instance == null) {
			instance = new WebServiceFactory();
		}
		return instance;
	}

	public void getCompanyInfo(String companyId, Callback<ArrayList<CompanyInfoPojo>> callback) {
		service.getCompanyInfo(companyId, callback);
	}
}
