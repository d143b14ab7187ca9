/*
 * Third booking step: fills the screen from the cab result saved in preferences and lets the user
 * write notes before confirming. On Confirm, the notes are written to preferences, then the stored
 * DitrectBooking flag picks the next screen: CabsCompare when it is "Yes", the login-preferences
 * check otherwise. The action bar shows Tappanel2 with a title bar button that opens the same exit
 * dialog as the other screens, and a language dialog method is also provided. An analytics session
 * runs from onStart to onStop.
 */
package com.Dravoria.mapcheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Dravoria.Beans.GetCabsDataBookingthree;
import com.Dravoria.ExpressCars.R;
import com.Dravoria.Util.LoggingService;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

/*
 * Third booking screen: loads the cab data and lets the user
 * enter notes before confirming the booking
 */
public class Screenbookingthree extends SherlockFragmentActivity{
	/**
	 * Tappanel1 is hidden and Tappanel2 shown in the custom action bar on this screen.
	 */
	public LinearLayout Tappanel1;
	public LinearLayout Tappanel2;
    Screenbookingthree _activity;
    public SharedPreferences prefs;
    ImageButton titlebarbuttonmenu;
    public String cabresultfinal;
    EditText ET_Notes;
    AlphaAnimation alphaUp;
    AlphaAnimation alphaDown;
    ImageButton btn_editphone;
    private SeekBar SB_Passenger = null;
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookingscreenthree);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen width in pixels, used only to decide whether the action bar image must shrink.
		int width = metrics.widthPixels;
		// Keep Screen ON
		getWindow().addFlags(
	    		  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    getWindow()
	    .setSoftInputMode(
	      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
		LayoutInflater flater = LayoutInflater.from(this);
		ViewGroup vg = (ViewGroup)flater.inflate(R.layout.ab_custom, null);
		this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setDisplayShowHomeEnabled(false); 
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
         		  
        this.getSupportActionBar().setCustomView(vg);
        
        Tappanel1=(LinearLayout)vg.findViewById(R.id.Tappanel1);
        Tappanel1.setVisibility(View.GONE);
        Tappanel2=(LinearLayout)vg.findViewById(R.id.Tappanel2);
        Tappanel2.setVisibility(View.VISIBLE);
        // On displays 400 px wide or less, imageView1 is set to 220 px; a 320 px screen gets 220,
        // while a 480 px screen keeps the layout's width.
        if(width<=400)
        {
        	
        	ImageView image=(ImageView)vg.findViewById(R.id.imageView1);
        
        	image.getLayoutParams().width=220;
   
        }
        // Both message views live inside Tappanel1: defaultmsg gets the default message text and
        // defaultmsg2 is hidden.
        TextView defaultmsg=(TextView)Tappanel1.findViewById(R.id.defaultmsg);
        defaultmsg.setVisibility(View.VISIBLE);
        defaultmsg.setText(R.string.defaultmsg);
        TextView defaultmsg2=(TextView)Tappanel1.findViewById(R.id.defaultmsg2);
        defaultmsg2.setVisibility(View.GONE);
        
        _activity = this;
      	// Get Shared Preferences
 		prefs = PreferenceManager.getDefaultSharedPreferences(this);
 		// Button click Animation Effect
		alphaDown = new AlphaAnimation(1.0f, 0.5f);
		alphaUp = new AlphaAnimation(0.5f, 1.0f);
		alphaDown.setDuration(100);
		alphaUp.setDuration(100);
		alphaDown.setFillAfter (true);
		alphaUp.setFillAfter (true);
		// Set custom grid title bar buttons onClick Event
		titlebarbuttonmenu=(ImageButton)vg.findViewById(R.id.titlebarbuttonmenu);
		btn_editphone=(ImageButton)findViewById(R.id.btn_editphone);
		// Load the cab result saved in the preferences
	    GetCabsDataBookingthree GCDB = new GetCabsDataBookingthree(_activity); 
	    // The saved cab result is passed as a string, "" when the key is missing, and the helper
	    // is given this activity to fill in.
	    GCDB.GetCabsData(prefs.getString("CabResult", "")); 
	    
 			// A second handle on the same default preferences as prefs, captured by the Confirm
 			// listener.
 			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			
			ET_Notes= (EditText) findViewById(R.id.ET_Notes);
			

						
			// Notes from an earlier visit are restored only when non-empty.
			String NotesVal = sharedPreferences.getString("Notes", "");			
			if(!NotesVal.equals(""))
			{
				ET_Notes.setText(sharedPreferences.getString("Notes", ""));
			}
					
		ImageButton Confirmbooking = (ImageButton) findViewById(R.id.buttonconfirmbooking);
		Confirmbooking.setOnClickListener(new View.OnClickListener() {		
			
			  @Override  
			  public void onClick(View v) 
			  {
				  // Save Notes field text
					savePreferences("Notes",ET_Notes.getText().toString());
					
					// Only the exact value "Yes" leads to the comparison screen; a missing key or
					// any other value goes to the login-preferences check.
					if(sharedPreferences.getString("DitrectBooking", "").equals("Yes"))
					{
			                
		                //Call the cabcompare Screen
						Intent intent = new Intent(Screenbookingthree.this, CabsCompare.class);
						// CLEAR_TOP plus the EXIT extra; this activity doesn't finish itself here.
						intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT", true);
						
						startActivity(intent); 
		              
					}
					else
					{            
						//Check the login preferences
			              Intent intent = new Intent(getApplicationContext(), CheckloggedInPrefrences.class);
			              // Started without flags, so this screen stays beneath it.
			              startActivity(intent);
					}
					

			  }
			  });
		Confirmbooking.setOnTouchListener(new OnTouchListener(){

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Dim on press and restore on release; returning false lets the click listener still
			// run.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				Confirmbooking.startAnimation(alphaDown);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {

				Confirmbooking.startAnimation(alphaUp);
			}
			return false;
		}
		});
		
		titlebarbuttonmenu.setOnTouchListener(new OnTouchListener(){

	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	        	if (event.getAction() == MotionEvent.ACTION_DOWN) 
	  	      {  	
	  	      
	  	    	  titlebarbuttonmenu.startAnimation(alphaDown);
	  	      }
	            if (event.getAction() == MotionEvent.ACTION_UP) 
	            {
	            	titlebarbuttonmenu.startAnimation(alphaUp);
	            }
	            return false;
	        }

	    });
		// Open Setting on grid title bar buttons click
		titlebarbuttonmenu.setOnClickListener(new View.OnClickListener() {			
			
			  @Override  public void onClick(View v) 
			  {
				  // Open Alert Dialogue on click of title bar buttons
					callalertDialogueSetting();
			  }
		});
		btn_editphone.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// The edit button clears the notes field here and focuses it; the cleared text is
				// saved only when Confirm is pressed.
				ET_Notes.setText("");
				ET_Notes.requestFocus();
			}
		});
		

		// on on touch motion event and set the animation on the edit button
		btn_editphone.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btn_editphone.startAnimation(alphaDown);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					btn_editphone.startAnimation(alphaUp);
				}
				return false;
			}
			});
    }
		
		catch(Exception ex)
		{
			// Only the exception's string form is logged; setup after the failing step is skipped.
			LoggingService.Error("ScreenBookingThree"+ ex);
		}
	}
    /**
     * Same exit flow as the sign-up screen: the non-cancellable confirmation writes the Rejected,
     * DitrectBooking and Exit flags before starting MainActivity with CLEAR_TOP and EXIT.
     */
    public void callalertDialogueSetting()
	  {
        final String[] items ={getResources().getString(R.string.exit)};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.set_select))
    	.setItems(items, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialogInterface, int item) {

		    	if (items[item].equals(getResources().getString(R.string.exit)))
		    	{
		    	
			    	AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			        builder.setTitle("Alert");
				  
			          builder.setMessage("Are you sure you want to exit Cab Snapper?")

			          .setPositiveButton("Quit", new DialogInterface.OnClickListener() {

			   public void onClick(DialogInterface dialog, int id) {
				   savePreferences("Rejected","No");
				   savePreferences("DitrectBooking","No");
				   savePreferences("Exit","Yes");
	   				
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					startActivity(intent); 

			   
			   }

			    })

			  .setNegativeButton("Return", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {

			   }

			    });
			  builder.setCancelable(false);    
			    
			  builder.create().show();		
		    }
    	}
		});
    	builder.create().show();
	}
    /**
     * Any choice other than English switches to Korean, then the activity finishes and relaunches
     * from its own intent so the new locale takes effect.
     */
    public void callalertDialogueLanguage()
	{
        final String[] mylanguagelist ={getResources().getString(R.string.ln_eng),getResources().getString(R.string.ln_kor)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.set_select))
     .setItems(mylanguagelist, new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialogInterface, int item) {
    	 if (mylanguagelist[item].equals(getResources().getString(R.string.ln_eng)))
         {
    		Changelang cl=new Changelang();
         	cl.langchange("en", getBaseContext());
         }
         else
         {
        	Changelang cl=new Changelang();
         	cl.langchange("ko", getBaseContext());
         }
     	//restart this activity
    	Intent intent = getIntent();
		finish(); 
		startActivity(intent); 
     }
  });
    builder.create().show();
	}
    /**
     * Writes one string and commits synchronously; the Confirm listener relies on this to store
     * the notes before the next screen starts.
     */
    public void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	 // Every key, Back included, goes to the default handling unchanged.
    	 return super.onKeyDown(keyCode, event);
    }
    @Override
	protected void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop; location reporting is turned off.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");		
		FlurryAgent.setReportLocation(false);
	    
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
