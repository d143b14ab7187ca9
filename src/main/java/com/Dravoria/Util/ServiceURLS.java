/*
 * Each getter concatenates the endpoint with a path and, for most, an open query parameter that
 * the caller completes, such as getLoginURL() plus a phone number. cabsnapperEndPoint is a
 * non-final static read once when the class loads, so assigning it later changes every URL built
 * afterwards, while getCompanyId reads its property on every call. The pref constants are
 * preference keys and values shared by the screens.
 */
package com.Dravoria.Util;

/**
 * Addresses of the company web service and the preference keys the screens share. The service
 * endpoint and the company id are settings: the JVM properties "service.endpoint" and
 * "service.companyId".
 */
public class ServiceURLS {

	public static final String prefTelephoneNumber = "TelephoneNumber";
	public static final String prefPassword = "Password";
	public static final String prefUserId = "UserID";
	public static final String prefUserName = "UserName";
	public static final String prefEmail = "EmailAddress";
	public static final String prefStripeCustomer = "StripeCustomer";
	public static final String prefCreditCardForPayment = "CreditCardForPayment";
	public static final String prefPaymentMode = "PaymentMode";
	public static final String prefPaymentTypeCC = "Credit Card";
	public static final String prefPaymentTypeCash = "Cash";

	/** Base address of the company service, ending in "/live/" or "/stage/". */
	public static String cabsnapperEndPoint = System.getProperty("service.endpoint", "http://localhost/stage/");

	public static String getCompanyId() {
		return System.getProperty("service.companyId", "1");
	}

	public static String getStripePublishableKey() {
		return System.getProperty("stripe.publishableKey", "");
	}

	public static String getLoginURL() {
		return cabsnapperEndPoint + "Login?TelephoneNo=";
	}

	public static String getRegisterURL() {
		// The data parameter is left open for the caller's value.
		return cabsnapperEndPoint + "Register?data=";
	}

	public static String getRegCodeURL() {
		return cabsnapperEndPoint + "RegCode?TelephoneNo=";
	}

	public static String getUpdateRegCodeURL() {
		return cabsnapperEndPoint + "UpdateRegCode?data=";
	}

	public static String getSendRegCodeURL() {
		return cabsnapperEndPoint + "SendRegCode?TelephoneNo=";
	}

	public static String getAppVersionURL() {
		return cabsnapperEndPoint + "AppVersion?CompanyId=" + getCompanyId();
	}

	public static String geMapUpdateNearSeatingURL() {
		// Ends in "latlng=", which the caller completes with its coordinates.
		return cabsnapperEndPoint + "CabsNear?CompanyId=" + getCompanyId() + "&latlng=";
	}

	public static String getallcabsURL() {
		return cabsnapperEndPoint + "AllCabs?CompanyId=" + getCompanyId();
	}

	public static String getCalculateFareURL() {
		return cabsnapperEndPoint + "CalculateFare?data=";
	}

	public static String getBookingURL() {
		return cabsnapperEndPoint + "Booking?data=";
	}

	public static String getcabtrackURL() {
		return cabsnapperEndPoint + "CabTrack?JobNo=";
	}

	/**
	 * This and the getters below return a bare path with no query part.
	 */
	public static String getCustomerCards() {
		return cabsnapperEndPoint + "CustomerCards";
	}

	public static String getAddCustomerCards() {
		return cabsnapperEndPoint + "AddCustomerCard";
	}

	public static String getSaveStripeCustomerToken() {
		return cabsnapperEndPoint + "SaveStripeCustomerToken";
	}

	public static String getCabsCompanyURL() {
		return cabsnapperEndPoint + "CabsCompany";
	}

	public static String getVehicleTypeOfCompanyURL() {
		return cabsnapperEndPoint + "VehicleTypes";
	}

	public static String getRatingOfCompanyURL() {
		return cabsnapperEndPoint + "Ratings";
	}
}
