package com.Dravoria.OrmModel;

import com.orm.SugarRecord;

/**
 * Version of DB/AppVersion for Client Version Check
 * 
 */
public class AppVersion extends SugarRecord<AppVersion> 
{

	/**
	 * Version of DB which is released.
	 */
	Double dbVersion = 4.0;

	/**
	 * Version of the app which is released.
	 */
	Double appVersion = 3.3;
	
	/**
	 * Whether payments are enabled.
	 */
	boolean isPayments = false;
	
	/**
	 * Whether cars are shown.
	 */
	boolean isShowcars = false;
	
	/**
	 * Display Newer Version message
	 */
	String message;

	/**
	 * The defaults of 4.0 and 3.3 apply until a setter or a loaded record replaces them.
	 */
	public Double getDbVersion() 
	{
		return dbVersion;
	}

	/**
	 * The field is a boxed Double, so null is accepted and getDbVersion then returns null.
	 */
	public void setDbVersion(Double dbVersion)
	{
		this.dbVersion = dbVersion;
	}

	public Double getAppVersion() 
	{
		return appVersion;
	}

	public void setAppVersion(Double appVersion) 
	{
		this.appVersion = appVersion;
	}

	public boolean isPayments() 
	{
		return isPayments;
	}

	public void setIsPayments(boolean isPayments) 
	{
		this.isPayments = isPayments;
	}

	public boolean isShowcars() 
	{
		return isShowcars;
	}

	public void setIsShowcars(boolean isShowcars) 
	{
		this.isShowcars = isShowcars;
	}

	/**
	 * message has no default, so this returns null until it is set.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
