/*
 * Holds one company record as public String fields, each marked @Expose so Gson includes it when
 * exposure filtering is on. getLat and getLong read latitude and longitude out of the single
 * BaseLatLong field by splitting it on a space.
 */
package com.Dravoria.Beans;

import com.google.gson.annotations.Expose;

public class CompanyInfoPojo {

    @Expose
    public String City;
    @Expose
    public String CreatedBy;
    @Expose
    public String CreatedDate;
    @Expose
    public String Description;
    @Expose
    public String FirstMilePrice;
    @Expose
    public String GraceBreakPeriod;
    @Expose
    public String ID;
    @Expose
    public String IsActive;
    @Expose
    public String IsDeleted;
    @Expose
    public String LockDriverLoginOnDocumentExpire;
    @Expose
    public String ModifiedBy;
    @Expose
    public String ModifiedDate;
    @Expose
    public String Name;
    @Expose
    public String PriceIncrementRation;
    @Expose
    public String PricePerMile;
    @Expose
    public String State;
    @Expose
    public String UserID;
    /**
     * Expected as two values separated by one space; "51.5 -0.12" gives getLat "51.5" and getLong
     * "-0.12".
     */
    @Expose
    public String BaseLatLong;
    @Expose
    public String ContanctPerson;
    @Expose
    public String Email;
    @Expose
    public String HouseNo;
    @Expose
    public String Street;
    @Expose
    public String PostCode;
    @Expose
    public String Country;
    @Expose
    public String Area;
    @Expose
    public String MobileNumber;
    @Expose
    public String PhoneNumber;
    @Expose
    public String WaitingPricePerMinute;
    @Expose
    public String MinPrice;
    @Expose
    public String PolicyPermissions;
    @Expose
    public String ViewOrder;
    @Expose
    public String Milespermin;
    @Expose
    public String WaitingPriceIncrementRation;
    
    public String getLat(){
    	String la=null;
    	
    	// A null BaseLatLong throws here, and the catch prints the trace and returns null.
    	try{ String[] splt=BaseLatLong.split(" ");
    	la=splt[0];
    	}catch(Exception ex){ex.printStackTrace();}
    	
    	return la;
    }

    public String getLong(){
    	String lng=null;
    	
    	try{ String[] splt=BaseLatLong.split(" ");
    	// With no space the split yields one element, so index 1 throws and null is returned; two
    	// spaces in a row give an empty string here instead.
    	lng=splt[1];
    	}catch(Exception ex){ex.printStackTrace();}
    	
    	return lng;
    }
}
