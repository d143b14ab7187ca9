/*
 * Takes one cab result whose fields are separated by "||" and shows it on the Screenbookingtwo it
 * was built with. The marker "No Detail available" shows Tappanel1 with its second default
 * message. Any other string shows Tappanel2, filled field by field. Driver name, seating ID,
 * company, cab type and rating are stored through the screen's savePreferences. The screen's
 * prefs, panels and cabresultfinal are shared state, read and written directly.
 */
package com.Dravoria.Beans;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.mapcheck.Screenbookingtwo;

import java.util.regex.Pattern;

/**
 * Fills Screenbookingtwo's two cab panels and its preferences from a cab result whose fields are
 * separated by "||", as GetCabsDataBookingone does for Screenbookingone.
 */
public class GetCabsDataBookingtwo {
	
	/**
	 * Set once by the constructor; every view, preference and field this class touches is reached
	 * through it.
	 */
	Screenbookingtwo screenbookingtwo;
	
	public GetCabsDataBookingtwo(Screenbookingtwo cxt){
	screenbookingtwo = cxt;
	}
	
	/**
	 * cabresult must not be null, because the equals call below sits outside any catch.
	 */
	public void GetCabsData(String cabresult){
		
		// Runs before the branch, whatever cabresult holds; a missing key reads as "" and does not
		// match.
		if(screenbookingtwo.prefs.getString("DitrectBooking", "").equals("Yes"))//DitrectBooking
		{
		 screenbookingtwo.savePreferences("CabResult","No Detail available");
		}
		
		// Exact match only; this is the same marker text that the direct-booking step above stores
		// as CabResult.
		if(cabresult.equals("No Detail available"))
		{
			screenbookingtwo.Tappanel1.setVisibility(screenbookingtwo.Tappanel1.VISIBLE);
			screenbookingtwo.Tappanel2.setVisibility(screenbookingtwo.Tappanel2.GONE);
			
			TextView nofound = (TextView)screenbookingtwo.Tappanel1.findViewById(R.id.defaultmsg);
			nofound.setVisibility(screenbookingtwo.Tappanel1.GONE);
			TextView noDetails=(TextView)screenbookingtwo.Tappanel1.findViewById(R.id.defaultmsg2);
			noDetails.setText(screenbookingtwo.getString(R.string.defaultmsg2));
		}
		else
		{
			screenbookingtwo.Tappanel1.setVisibility(screenbookingtwo.Tappanel1.GONE);
			screenbookingtwo.Tappanel2.setVisibility(screenbookingtwo.Tappanel2.VISIBLE);
			
			// Stored before parsing, so cabresultfinal keeps the raw string even when the fill
			// below stops early.
			screenbookingtwo.cabresultfinal=cabresult;
			
			try{
				// split takes a regular expression, so the bars are quoted. Example:
				// "Ann||Acme||Estate" gives three fields. Trailing empty fields are dropped by
				// split.
				String[] splitresult = cabresult.split(Pattern.quote("||"));
				
				// 0 is the driver name, 1 the company, 2 the type, 3 the tier, 4 the rating, 5 the
				// seating ID and 6 the registration, with 7 to 9 shown in the name views.
				TextView Tv_Dname=(TextView)screenbookingtwo.Tappanel2.findViewById(R.id.TV_Dname);
		   		// At least ten fields are needed. Fewer throw here, and the catch below ends the
		   		// fill, leaving earlier views set and no preference saved.
		   		Tv_Dname.setText(splitresult[7].toString());
		   		
		   		TextView Tv_Mname=(TextView)screenbookingtwo.Tappanel2.findViewById(R.id.TV_Mname);
		   		Tv_Mname.setText(splitresult[8].toString());
		   		
		   		TextView Tv_Coname=(TextView)screenbookingtwo.Tappanel2.findViewById(R.id.TV_Coname);
		   		Tv_Coname.setText(splitresult[9].toString());
		   		
		   		TextView Tv_Rname=(TextView)screenbookingtwo.Tappanel2.findViewById(R.id.TV_Rname);
		   		// Keeps the first three characters, for example "AB12CDE" gives "AB1". A shorter
		   		// registration throws, and the catch ends the fill before any preference is
		   		// stored.
		   		Tv_Rname.setText(splitresult[6].toString().substring(0, 3));
		   		
		   		TextView TV_Sname=(TextView)screenbookingtwo.Tappanel2.findViewById(R.id.TV_Sname);
		   		TV_Sname.setText("(" + splitresult[2].toString() + ")");//Seater
		   	
				screenbookingtwo.savePreferences("DriverName",splitresult[0].toString());
				screenbookingtwo.savePreferences("SeatingID",splitresult[5].toString());
				screenbookingtwo.savePreferences("CompanyName",splitresult[1].toString());
				
				// The type picks the passenger icon. For example, "6 Seater" gives
				// passengerbutton56. An unmatched type is stored as "Saloon" with the 1–4 icon.
				if (splitresult[2].equals("Saloon") || splitresult[2].equals("Estate") || splitresult[2].equals("Hatchback"))
				{
					screenbookingtwo.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingtwo.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton14);
				}
				else if (splitresult[2].equals("5 Seater") || splitresult[2].equals("6 Seater"))
				{
					screenbookingtwo.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingtwo.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton56);
				}
				else if (splitresult[2].equals("7 Seater") || splitresult[2].equals("8 Seater"))
				{
					screenbookingtwo.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingtwo.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton78);
				}
				else
				{	
					screenbookingtwo.savePreferences("CabType","Saloon");
					ImageView imgview=(ImageView)screenbookingtwo.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton14);
				}
				
				// Stars come from the tier, not from field 4: Bronze 1, Silver 2, Gold 3. Field 4
				// is only stored as Rating text. Any other tier stores "0.0" and shows no stars.
				if (splitresult[3].equals("Bronze"))
				{
					screenbookingtwo.savePreferences("Rating",splitresult[4].toString());
					RatingBar Rbcabs=(RatingBar)screenbookingtwo.Tappanel2.findViewById(R.id.ratingBar);
					Rbcabs.setRating(Float.parseFloat("1.0"));
				}
				else if (splitresult[3].equals("Silver"))
				{
					screenbookingtwo.savePreferences("Rating",splitresult[4].toString());
					RatingBar Rbcabs=(RatingBar)screenbookingtwo.Tappanel2.findViewById(R.id.ratingBar);
					Rbcabs.setRating(Float.parseFloat("2.0"));
				}
				else if (splitresult[3].equals("Gold"))
				{
					screenbookingtwo.savePreferences("Rating",splitresult[4].toString());
					RatingBar Rbcabs=(RatingBar)screenbookingtwo.Tappanel2.findViewById(R.id.ratingBar);
					Rbcabs.setRating(Float.parseFloat("3.0"));
				}
				else
				{
					screenbookingtwo.savePreferences("Rating",""+"0.0");
					RatingBar Rbcabs=(RatingBar)screenbookingtwo.Tappanel2.findViewById(R.id.ratingBar);
					Rbcabs.setRating(Float.parseFloat("0.0"));
				}
				
			}catch(Exception ex){}
		}
	}

}
