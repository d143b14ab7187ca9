/*
 * Reads device details from android.os.Build and maps the release string to a code name in
 * AndroidVersion. The four getters return raw Build fields. GetDeviceVersionName takes the release
 * from GetDeviceVersion, keeps at most its first three characters, and parses them as a double. It
 * then picks a constant by range or by exact value, and falls back to Unknown.
 */
package com.Dravoria.Beans;

public class AndroidVersionCheck {
    /**
     * 
     * Android Version(s)
     *
     */
    public enum AndroidVersion 
    {
        /**
         * Unknown is what GetDeviceVersionName returns for any parsed value that no branch covers.
         */
        Unknown,Alpha, Beta, Cupcake, Donut, Eclair, Froyo, Gingerbread, Honeycomb, IceCreamSandwich, JellyBean,KitKat,Lollipop
    }
    public static  String GetDeviceVersion() 
    {
        return  android.os.Build.VERSION.RELEASE;
    }
    public static  String GetDeviceBrand() 
    {
        return  android.os.Build.BRAND;
    }
    public static  String GetDeviceModel() 
    {
        return  android.os.Build.MODEL;
    }
    public static String GetDeviceProduct() 
    {
        return  android.os.Build.PRODUCT;
    }
    public static  AndroidVersion GetDeviceVersionName() 
    {
    	
        String sdkVersion = GetDeviceVersion(); 
        String sdkVersionPrefix;
    	// Keeping three characters turns "4.4.2" into "4.4" and "4.0.3" into "4.0", so the exact
    	// == tests below compare equal double literals; a two-digit release such as "10" stays
    	// whole and parses to 10.0.
    	if(sdkVersion.length()>3)
    	{
    	 sdkVersionPrefix = sdkVersion.substring(0, 3);
    	}  
    	else
    	{
    	 sdkVersionPrefix = sdkVersion;
    	}
        double sdkVersionValue = 0; 
        try
        {
        	// A release that does not parse leaves the value at 0, which falls into the Alpha
        	// branch below.
        	sdkVersionValue = Double.parseDouble(sdkVersionPrefix); 
        }
        catch(Exception e)
        {
        	
        }
        AndroidVersion versionCodeName = null; 
        // The ranges leave gaps: 2.4 to 2.9, 3.3 to 3.9 and anything above 5.0 reach Unknown, and
        // 2.1 counts as Eclair.
        if (sdkVersionValue <= 1.0) 
        { 
            versionCodeName = AndroidVersion.Alpha; 
        } 
        else if (sdkVersionValue >= 1.1 && sdkVersionValue < 1.5) 
        { 
            versionCodeName = AndroidVersion.Beta; 
        }
        else if (sdkVersionValue == 1.5) 
        { 
            versionCodeName = AndroidVersion.Cupcake; 
        }
        else if (sdkVersionValue >= 1.6 && sdkVersionValue < 2.0) 
        { 
            versionCodeName = AndroidVersion.Donut; 
        }
        else if (sdkVersionValue >= 2.0 && sdkVersionValue < 2.2) 
        { 
            versionCodeName = AndroidVersion.Eclair; 
        }
        else if (sdkVersionValue == 2.2) 
        { 
            versionCodeName = AndroidVersion.Froyo; 
        }
        else if (sdkVersionValue == 2.3) 
        { 
            versionCodeName = AndroidVersion.Gingerbread; 
        }
        else if (sdkVersionValue >= 3.0 && sdkVersionValue < 3.3) 
        { 
            versionCodeName = AndroidVersion.Honeycomb; 
        }
        else if (sdkVersionValue == 4.0) 
        { 
            versionCodeName = AndroidVersion.IceCreamSandwich; 
        }
        else if (sdkVersionValue >= 4.1 && sdkVersionValue < 4.4) 
        { 
            versionCodeName = AndroidVersion.JellyBean; 
        }
        else if (sdkVersionValue == 4.4){
        	versionCodeName = AndroidVersion.KitKat; 
        }
        else if (sdkVersionValue == 5.0){
        	versionCodeName = AndroidVersion.Lollipop; 
        }
        else 
        { 
            versionCodeName = AndroidVersion.Unknown; 
        } 
         
        // Never null, since the final else assigns Unknown.
        return versionCodeName; 
    }
}
