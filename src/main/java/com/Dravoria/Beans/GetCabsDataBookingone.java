/*
 * Applies a cab lookup result to the Screenbookingone panels, following the same field layout as
 * the main screen's handler. When the stored DitrectBooking preference is "Yes", CabResult is
 * first overwritten with "No Detail available", whatever cabresult holds. The sentinel string
 * shows Tappanel1 with the default message text. Any other string shows Tappanel2, is kept in
 * cabresultfinal, and is split on "||" to fill views, pick the icon and stars, and save driver,
 * seating, company, cab type and rating preferences.
 */
package com.Dravoria.Beans;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.mapcheck.Screenbookingone;

import java.util.regex.Pattern;

public class GetCabsDataBookingone {
	
	/**
	 * The screen whose prefs, panels and cabresultfinal this class reads and writes; set by the
	 * constructor.
	 */
	Screenbookingone screenbookingone;
	
	public GetCabsDataBookingone(Screenbookingone cxt){
	screenbookingone = cxt;
	}
	
	public void GetCabsData(String cabresult){
		
		// getString defaults to "", so a missing key counts as not a direct booking. This is the
		// only place this method writes CabResult.
		if(screenbookingone.prefs.getString("DitrectBooking", "").equals("Yes"))//DitrectBooking
		{
		 screenbookingone.savePreferences("CabResult","No Detail available");
		}
		
		// cabresult must be non-null. This branch stores no defaults and leaves cabresultfinal as
		// it was; it sets the defaultmsg2 text but not its visibility.
		if(cabresult.equals("No Detail available"))
		{
		
		
			screenbookingone.Tappanel1.setVisibility(screenbookingone.Tappanel1.VISIBLE);
			screenbookingone.Tappanel2.setVisibility(screenbookingone.Tappanel2.GONE);
			
			TextView nofound = (TextView)screenbookingone.Tappanel1.findViewById(R.id.defaultmsg);
			nofound.setVisibility(screenbookingone.Tappanel1.GONE);
			TextView noDetails=(TextView)screenbookingone.Tappanel1.findViewById(R.id.defaultmsg2);
			noDetails.setText(screenbookingone.getString(R.string.defaultmsg2));

			
		}
		else
		{
			screenbookingone.Tappanel1.setVisibility(screenbookingone.Tappanel1.GONE);
			screenbookingone.Tappanel2.setVisibility(screenbookingone.Tappanel2.VISIBLE);
				
			screenbookingone.Tappanel1.setVisibility(screenbookingone.Tappanel1.GONE);
			screenbookingone.Tappanel2.setVisibility(screenbookingone.Tappanel2.VISIBLE);
			
			// Assigned before parsing, so it holds the raw result even when a field is missing.
			screenbookingone.cabresultfinal=cabresult;
			
			try{
				// The quoted pattern splits on the literal "||". Indexes up to 9 are read, so
				// fewer than ten fields throw and the empty catch ends the updates partway.
				String[] splitresult = cabresult.split(Pattern.quote("||"));
				
				
				TextView Tv_Dname=(TextView)screenbookingone.Tappanel2.findViewById(R.id.TV_Dname);
		   		Tv_Dname.setText(splitresult[7].toString());
		   		
		   		TextView Tv_Mname=(TextView)screenbookingone.Tappanel2.findViewById(R.id.TV_Mname);
		   		Tv_Mname.setText(splitresult[8].toString());
		   		
		   		TextView Tv_Coname=(TextView)screenbookingone.Tappanel2.findViewById(R.id.TV_Coname);
		   		Tv_Coname.setText(splitresult[9].toString());
		   		
		   		TextView Tv_Rname=(TextView)screenbookingone.Tappanel2.findViewById(R.id.TV_Rname);
		   		// Unlike the main screen, no "reg " prefix is added; "AB12CDE" shows "AB1", and a
		   		// field shorter than three characters throws.
		   		Tv_Rname.setText(splitresult[6].toString().substring(0, 3));
		   		
		   		TextView TV_Sname=(TextView)screenbookingone.Tappanel2.findViewById(R.id.TV_Sname);
		   		TV_Sname.setText("(" + splitresult[2].toString() + ")");//Seater
		   	
				// DriverName comes from field 0 even though TV_Dname shows field 7.
				screenbookingone.savePreferences("DriverName",splitresult[0].toString());
				screenbookingone.savePreferences("SeatingID",splitresult[5].toString());
				screenbookingone.savePreferences("CompanyName",splitresult[1].toString());
				
				// Unlisted cab types are stored as "Saloon" and get the 1–4 passenger icon.
				if (splitresult[2].equals("Saloon") || splitresult[2].equals("Estate") || splitresult[2].equals("Hatchback"))
				{
					screenbookingone.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingone.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton14);
				}
				else if (splitresult[2].equals("5 Seater") || splitresult[2].equals("6 Seater"))
				{
					screenbookingone.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingone.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton56);
				}
				else if (splitresult[2].equals("7 Seater") || splitresult[2].equals("8 Seater"))
				{
					screenbookingone.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingone.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton78);
				}
				else
				{	
					screenbookingone.savePreferences("CabType","Saloon");
					ImageView imgview=(ImageView)screenbookingone.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton14);
				}
					
				// Bronze, Silver and Gold give 1, 2 and 3 stars and store field 4 as Rating; any
				// other tier gives 0 stars and stores "0.0".
				if (splitresult[3].equals("Bronze"))
				{
					screenbookingone.savePreferences("Rating",splitresult[4].toString());
						RatingBar Rbcabs=(RatingBar)screenbookingone.Tappanel2.findViewById(R.id.ratingBar);
						Rbcabs.setRating(Float.parseFloat("1.0"));
					}
						else if (splitresult[3].equals("Silver"))
							{
							screenbookingone.savePreferences("Rating",splitresult[4].toString());
							RatingBar Rbcabs=(RatingBar)screenbookingone.Tappanel2.findViewById(R.id.ratingBar);
							Rbcabs.setRating(Float.parseFloat("2.0"));
							}
								else if (splitresult[3].equals("Gold"))
									{
									screenbookingone.savePreferences("Rating",splitresult[4].toString());
							RatingBar Rbcabs=(RatingBar)screenbookingone.Tappanel2.findViewById(R.id.ratingBar);
							Rbcabs.setRating(Float.parseFloat("3.0"));
									}
					else
							{
					screenbookingone.savePreferences("Rating",""+"0.0");
					RatingBar Rbcabs=(RatingBar)screenbookingone.Tappanel2.findViewById(R.id.ratingBar);
					Rbcabs.setRating(Float.parseFloat("0.0"));
							}
				
				
			}catch(Exception ex){}
		}
	}

}
