package com.Dravoria.Beans;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.mapcheck.Screenbookingtwo;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Fills Screenbookingtwo's two cab panels and its preferences from a cab result whose fields are
 * separated by "||", as GetCabsDataBookingone does for Screenbookingone.
 */
public class GetCabsDataBookingtwo {

	Screenbookingtwo screenbookingtwo;

	public GetCabsDataBookingtwo(Screenbookingtwo cxt) {
		screenbookingtwo = cxt;
	}

	/**
	 * cabresult must not be null. Fields: 0 driver name, 1 company, 2 cab type, 3 tier, 4 rating,
	 * 5 seating ID, 6 registration, 7 to 9 the names shown.
	 */
	public void GetCabsData(String cabresult) {
		Screenbookingtwo s = screenbookingtwo;
		if (s.prefs.getString("DitrectBooking", "").equals("Yes")) {
			s.savePreferences("CabResult", "No Detail available");
		}
		if (cabresult.equals("No Detail available")) {
			s.Tappanel1.setVisibility(View.VISIBLE);
			s.Tappanel2.setVisibility(View.GONE);
			s.Tappanel1.findViewById(R.id.defaultmsg).setVisibility(View.GONE);
			TextView american = (TextView) s.Tappanel1.findViewById(R.id.defaultmsg2);
			american.setText(s.getString(R.string.defaultmsg2));
			// Screenbookingtwo hides defaultmsg2 in onCreate, so it is shown here.
			american.setVisibility(View.VISIBLE);
			return;
		}
		s.Tappanel1.setVisibility(View.GONE);
		s.Tappanel2.setVisibility(View.VISIBLE);
		s.cabresultfinal = cabresult;
		try {
			String[] f = cabresult.split(Pattern.quote("||"));
			// Fewer than ten fields, or a registration shorter than three characters, throws into
			// the empty catch and leaves the panel partly filled.
			((TextView) s.Tappanel2.findViewById(R.id.TV_Dname)).setText(f[7]);
			((TextView) s.Tappanel2.findViewById(R.id.TV_Mname)).setText(f[8]);
			((TextView) s.Tappanel2.findViewById(R.id.TV_Coname)).setText(f[9]);
			((TextView) s.Tappanel2.findViewById(R.id.TV_Rname)).setText(f[6].substring(0, 3));
			((TextView) s.Tappanel2.findViewById(R.id.TV_Sname)).setText("(" + f[2] + ")");
			s.savePreferences("DriverName", f[0]);
			s.savePreferences("SeatingID", f[5]);
			s.savePreferences("CompanyName", f[1]);

			// Unlisted types are stored as Saloon and get the Saloon icon.
			String cabType = f[2];
			int icon = R.drawable.passengerbutton14;
			if (cabType.equals("5 Seater") || cabType.equals("6 Seater")) {
				icon = R.drawable.passengerbutton56;
			} else if (cabType.equals("7 Seater") || cabType.equals("8 Seater")) {
				icon = R.drawable.passengerbutton78;
			} else if (!cabType.equals("Saloon") && !cabType.equals("Estate") && !cabType.equals("Hatchback")) {
				cabType = "Saloon";
			}
			s.savePreferences("CabType", cabType);
			((ImageView) s.Tappanel2.findViewById(R.id.pessengercount)).setImageResource(icon);

			// Stars are Bronze 1, Silver 2, Gold 3. Any other tier shows 0 and stores "0.0"
			// instead of field 4.
			int stars = Arrays.asList("Bronze", "Silver", "Gold").indexOf(f[3]) + 1;
			s.savePreferences("Rating", stars > 0 ? f[4] : "0.0");
			((RatingBar) s.Tappanel2.findViewById(R.id.ratingBar)).setRating(stars);
		} catch (Exception ex) {
		}
	}
}
