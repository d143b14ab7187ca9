/*
 * Applies a cab lookup result to the Screenbookingthree panels. The DitrectBooking check and the
 * sentinel handling match the first booking screen, but here the sentinel branch also makes
 * defaultmsg2 visible. For a real result, Tappanel2 shows only the driver and company fields. Cab
 * type, tier, rating and seating id are stored as preferences, with the icon and stars chosen as
 * on the other screens.
 */
package com.Dravoria.Beans;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.mapcheck.Screenbookingthree;

import java.util.regex.Pattern;

public class GetCabsDataBookingthree {
	
	/**
	 * The screen whose prefs, panels and cabresultfinal this class updates; set by the
	 * constructor.
	 */
	Screenbookingthree screenbookingthree;
	
	public GetCabsDataBookingthree(Screenbookingthree cxt){
		screenbookingthree = cxt;
	}
	
	public void GetCabsData(String cabresult)
	{
		// A missing DitrectBooking key reads as "", so only an explicit "Yes" overwrites the
		// stored CabResult.
		if(screenbookingthree.prefs.getString("DitrectBooking", "").equals("Yes"))//DitrectBooking
		{
		 screenbookingthree.savePreferences("CabResult","No Detail available");
		}
		
		// cabresult must be non-null. This branch saves no preferences and leaves cabresultfinal
		// unchanged.
		if(cabresult.equals("No Detail available"))
		{
			screenbookingthree.Tappanel1.setVisibility(screenbookingthree.Tappanel1.VISIBLE);
			screenbookingthree.Tappanel2.setVisibility(screenbookingthree.Tappanel2.GONE);
			
			TextView nofound = (TextView)screenbookingthree.Tappanel1.findViewById(R.id.defaultmsg);
			nofound.setVisibility(screenbookingthree.Tappanel1.GONE);
			TextView noDetails=(TextView)screenbookingthree.Tappanel1.findViewById(R.id.defaultmsg2);
			noDetails.setText(screenbookingthree.getString(R.string.defaultmsg2));
			noDetails.setVisibility(screenbookingthree.Tappanel1.VISIBLE);

			
		}
		else
		{
			screenbookingthree.Tappanel1.setVisibility(screenbookingthree.Tappanel1.GONE);
			screenbookingthree.Tappanel2.setVisibility(screenbookingthree.Tappanel2.VISIBLE);
				
			screenbookingthree.Tappanel1.setVisibility(screenbookingthree.Tappanel1.GONE);
			screenbookingthree.Tappanel2.setVisibility(screenbookingthree.Tappanel2.VISIBLE);
			
			// Assigned before the split, so it keeps the raw string even if parsing fails.
			screenbookingthree.cabresultfinal=cabresult;
			
			try{
				// The highest index read is 5, so six fields are enough:
				// "A||B||Saloon||Gold||4.5||2" shows "A" and "B", stores CabType "Saloon", Rating
				// "4.5" and SeatingID "2", and shows 3 stars.
				String[] splitresult = cabresult.split(Pattern.quote("||"));
				
				
				TextView Tv_Dname=(TextView)screenbookingthree.Tappanel2.findViewById(R.id.TV_Dname);
		   		Tv_Dname.setText(splitresult[0].toString());
		   		// Each value is saved as soon as it is read, so a later exception leaves the
		   		// earlier saves in place.
		   		screenbookingthree.savePreferences("DriverName",splitresult[0].toString());
		   		
		   		TextView Tv_Cname=(TextView)screenbookingthree.Tappanel2.findViewById(R.id.TV_Cname);
		   		Tv_Cname.setText(splitresult[1].toString());
		   		screenbookingthree.savePreferences("SeatingID",splitresult[5].toString());
		   		screenbookingthree.savePreferences("CompanyName",splitresult[1].toString());
		   		
		   		
				// Types other than the listed ones are stored as "Saloon" and use the 1–4
				// passenger icon.
				if (splitresult[2].equals("Saloon") || splitresult[2].equals("Estate") || splitresult[2].equals("Hatchback"))
				{
					screenbookingthree.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingthree.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton14);
				}
				else if (splitresult[2].equals("5 Seater") || splitresult[2].equals("6 Seater"))
				{
					screenbookingthree.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingthree.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton56);
				}
				else if (splitresult[2].equals("7 Seater") || splitresult[2].equals("8 Seater"))
				{
					screenbookingthree.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)screenbookingthree.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton78);
				}
				else
				{	
					screenbookingthree.savePreferences("CabType","Saloon");
					ImageView imgview=(ImageView)screenbookingthree.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton14);
				}
					
				// The stars come from the tier name in field 3, while the stored Rating is the
				// text of field 4; unknown tiers give 0 stars and "0.0".
				if (splitresult[3].equals("Bronze"))
				{
					screenbookingthree.savePreferences("Rating",splitresult[4].toString());
						RatingBar Rbcabs=(RatingBar)screenbookingthree.Tappanel2.findViewById(R.id.ratingBar);
						Rbcabs.setRating(Float.parseFloat("1.0"));
					}
						else if (splitresult[3].equals("Silver"))
							{
							screenbookingthree.savePreferences("Rating",splitresult[4].toString());
							RatingBar Rbcabs=(RatingBar)screenbookingthree.Tappanel2.findViewById(R.id.ratingBar);
							Rbcabs.setRating(Float.parseFloat("2.0"));
							}
								else if (splitresult[3].equals("Gold"))
									{
									screenbookingthree.savePreferences("Rating",splitresult[4].toString());
							RatingBar Rbcabs=(RatingBar)screenbookingthree.Tappanel2.findViewById(R.id.ratingBar);
							Rbcabs.setRating(Float.parseFloat("3.0"));
									}
					else
							{
					screenbookingthree.savePreferences("Rating",""+"0.0");
					RatingBar Rbcabs=(RatingBar)screenbookingthree.Tappanel2.findViewById(R.id.ratingBar);
					Rbcabs.setRating(Float.parseFloat("0.0"));
							}
				
			
			}catch(Exception ex){}
		}
	}

}
