/*
 * Applies a cab lookup result to MainActivity's two panels and its stored preferences. The exact
 * string "No Detail available" shows Tappanel1 with a default message and stores default cab
 * values. Any other string is stored whole, then split on "||". Its fields fill the Tappanel2
 * views and pick the passenger icon and star rating, and some of them are saved through
 * savePreferences.
 */
package com.Dravoria.Beans;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.mapcheck.MainActivity;

import java.util.regex.Pattern;

public class GetCabsData {
	
	/**
	 * The activity whose panels, strings and preferences this class updates; set once by the
	 * constructor.
	 */
	MainActivity mainactivity;
	
	public GetCabsData(MainActivity cxt){
	mainactivity = cxt;
	}
	
	public void GetCabsDataDetail(String cabresult)
	{
		// cabresult must be non-null, since equals is called on it directly.
		if(cabresult.equals("No Detail available"))
		{
			// Defaults are stored so later reads find CabType "Saloon" and Rating "1" even when no
			// cab was found.
			mainactivity.savePreferences("CabResult","No Detail available");
			mainactivity.savePreferences("CabType","Saloon");
			mainactivity.savePreferences("Rating", "1");
			mainactivity.cabresultfinal=cabresult;
			mainactivity.Tappanel1.setVisibility(mainactivity.Tappanel1.VISIBLE);
			mainactivity.Tappanel2.setVisibility(mainactivity.Tappanel2.GONE);
			
			TextView tv1=(TextView)mainactivity.Tappanel1.findViewById(R.id.defaultmsg);
			tv1.setVisibility(mainactivity.Tappanel1.GONE);
			TextView tv2=(TextView)mainactivity.Tappanel1.findViewById(R.id.defaultmsg2);
			tv2.setText(mainactivity.getString(R.string.defaultmsg2));
			
			tv2.setVisibility(mainactivity.Tappanel1.VISIBLE);
		}
		else
		{    
		
			
			// The raw string is stored, and panel 2 is shown, before parsing, so they stay in
			// place even if parsing fails below.
			mainactivity.savePreferences("CabResult",cabresult);
			
			mainactivity.Tappanel1.setVisibility(mainactivity.Tappanel1.GONE);
			mainactivity.Tappanel2.setVisibility(mainactivity.Tappanel2.VISIBLE);
				
			mainactivity.cabresultfinal=cabresult;
			try{
				// Pattern.quote is needed because "|" is regex alternation. The code reads indexes
				// 0 to 9, so a result with fewer than ten fields throws and the empty catch stops
				// the remaining updates.
				String[] splitresult = cabresult.split(Pattern.quote("||"));
				
				
				TextView Tv_Dname=(TextView)mainactivity.Tappanel2.findViewById(R.id.TV_Dname);
		   		Tv_Dname.setText(splitresult[7].toString());
		   		
		   		TextView Tv_Mname=(TextView)mainactivity.Tappanel2.findViewById(R.id.TV_Mname);
		   		Tv_Mname.setText(splitresult[8].toString());
		   		
		   		TextView Tv_Coname=(TextView)mainactivity.Tappanel2.findViewById(R.id.TV_Coname);
		   		Tv_Coname.setText(splitresult[9].toString());
		   		
		   		TextView Tv_Rname=(TextView)mainactivity.Tappanel2.findViewById(R.id.TV_Rname);
		   		// Shows only the first three characters of field 6 after "reg ", so "AB12CDE"
		   		// shows "reg AB1"; a shorter field throws.
		   		Tv_Rname.setText("reg " + splitresult[6].toString().substring(0, 3));
		   		
		   		TextView TV_Sname=(TextView)mainactivity.Tappanel2.findViewById(R.id.TV_Sname);
		   		TV_Sname.setText("(" + splitresult[2].toString() + ")");//Seater
		   	
		   		// Field 0 is saved as DriverName while field 7 is what TV_Dname shows.
		   		mainactivity.savePreferences("DriverName",splitresult[0].toString());
				mainactivity.savePreferences("SeatingID",splitresult[5].toString());
				mainactivity.savePreferences("CompanyName",splitresult[1].toString());
				
				// The cab type picks the icon: 1–4, 5–6 or 7–8 passengers. Any other type stores
				// CabType "Saloon" and uses the 1–4 icon.
				if (splitresult[2].equals("Saloon") || splitresult[2].equals("Estate") || splitresult[2].equals("Hatchback"))
				{
					mainactivity.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)mainactivity.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton14);
				}
				else if (splitresult[2].equals("5 Seater") || splitresult[2].equals("6 Seater"))
				{
					mainactivity.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)mainactivity.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton56);
				}
				else if (splitresult[2].equals("7 Seater") || splitresult[2].equals("8 Seater"))
				{
					mainactivity.savePreferences("CabType",splitresult[2].toString());
					ImageView imgview=(ImageView)mainactivity.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton78);
				}
				else
				{	
					mainactivity.savePreferences("CabType","Saloon");
					ImageView imgview=(ImageView)mainactivity.Tappanel2.findViewById(R.id.pessengercount);
					imgview.setImageResource(R.drawable.passengerbutton14);
				}
					
					
				// The tier in field 3 sets the stars, with Bronze 1, Silver 2 and Gold 3. The
				// stored Rating is field 4, not the star count, and any other tier stores "0.0".
				if (splitresult[3].equals("Bronze"))
				{
					mainactivity.savePreferences("Rating",splitresult[4].toString());
						RatingBar Rbcabs=(RatingBar)mainactivity.Tappanel2.findViewById(R.id.ratingBar);
						Rbcabs.setRating(Float.parseFloat("1.0"));
					}
						else if (splitresult[3].equals("Silver"))
							{
							mainactivity.savePreferences("Rating",splitresult[4].toString());
							RatingBar Rbcabs=(RatingBar)mainactivity.Tappanel2.findViewById(R.id.ratingBar);
							Rbcabs.setRating(Float.parseFloat("2.0"));
							}
								else if (splitresult[3].equals("Gold"))
									{
									mainactivity.savePreferences("Rating",splitresult[4].toString());
							RatingBar Rbcabs=(RatingBar)mainactivity.Tappanel2.findViewById(R.id.ratingBar);
							Rbcabs.setRating(Float.parseFloat("3.0"));
									}
					else
							{
					mainactivity.savePreferences("Rating",""+"0.0");
					RatingBar Rbcabs=(RatingBar)mainactivity.Tappanel2.findViewById(R.id.ratingBar);
					Rbcabs.setRating(Float.parseFloat("0.0"));
							}
				
			
			}catch(Exception ex){}
			
		}
		
	}
	
}
