/*
 * Shows the sign-up form and sends the registration request. When the register button is clicked
 * with username, password and phone filled in, it generates a six-digit code, stores the code,
 * phone and password in the default shared preferences, and builds an encoded request URL that it
 * passes to RegisterCall.Start. RegisterProcess takes the returned string, stops RegisterCall and
 * either shows a failure alert or opens the RegCode screen. The progress dialog opened by the
 * register click is the one canceldialog later dismisses, so that click has to come before any
 * result is handled.
 */
package com.Dravoria.mapcheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.Threads.RegisterCall;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.ServiceURLS;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

/*
 * This Screen will display the Signup screen
 * Also Register the User
 * call the the RegisterCall thread to register user
 * After registration successfully move to the RegCode screen
 */
public class Register extends SherlockFragmentActivity{

		/**
		 * Default shared preferences, read once in onCreate to pre-fill the phone field with the
		 * stored telephone number.
		 */
		SharedPreferences sharedPreferences;		
		private EditText ET_username;
		private EditText ET_Password;
		private EditText ET_Phone;
		private EditText ET_Email;
		AlphaAnimation alphaUp;
		AlphaAnimation alphaDown;
		ProgressDialog progressDialog;	
		ImageButton titlebarbuttonmenu;
		LinearLayout Tappanel1;
		ImageButton btn_editphone;
		/**
		 * Holds this activity so the anonymous listeners, where this means the listener, can pass
		 * it as a Context to dialogs and RegisterCall.
		 */
		private Register _activity;
		private TextView resultTextView;
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Any exception during setup is logged, and the remaining setup is skipped, so
			// listeners after the failing step are never attached.
			try
			{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.register);
			// Keep Screen ON..	
			getWindow().addFlags(
		    		  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    
		    // Keeps the soft keyboard hidden when the screen opens, even though the form is made
		    // of text fields.
		    getWindow()
		    .setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    
			LayoutInflater flater = LayoutInflater.from(this);
			// The action bar's custom view is inflated on its own, so Tappanel1 and the title bar
			// menu button are looked up in vg, not in the content layout.
			ViewGroup vg = (ViewGroup)flater.inflate(R.layout.ab_custom2, null);
			this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,ActionBar.DISPLAY_SHOW_CUSTOM);
	        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	        this.getSupportActionBar().setDisplayShowHomeEnabled(false); 
	        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
	         		  
	        this.getSupportActionBar().setCustomView(vg);
	        
	        Tappanel1=(LinearLayout)vg.findViewById(R.id.Tappanel1);
	        Tappanel1.setVisibility(View.GONE);
	        // Button click Animation Effect
			alphaDown = new AlphaAnimation(1.0f, 0.5f);
			// alphaDown dims a button to half opacity and alphaUp brings it back in 100 ms;
			// fillAfter keeps the end opacity, so a button stays dimmed between press and release.
			// All buttons share these two animations.
			alphaUp = new AlphaAnimation(0.5f, 1.0f);
			alphaDown.setDuration(100);
			alphaUp.setDuration(100);
			alphaDown.setFillAfter (true);
			alphaUp.setFillAfter (true);
			// Set custom grid title bar buttons onClick Event
			titlebarbuttonmenu=(ImageButton)vg.findViewById(R.id.titlebarbuttonmenu);
			_activity = this;
			
			// Set the EditText to its Respective ID
			
			ET_username = (EditText) findViewById(R.id.ET_username);		
			ET_Password = (EditText) findViewById(R.id.ET_Password);
			ET_Phone= (EditText) findViewById(R.id.ET_Phone);
			ET_Email= (EditText) findViewById(R.id.ET_Email);
			btn_editphone=(ImageButton)findViewById(R.id.btn_editphone);
			
			// On every click a new 6 digit registration code is generated
			// and sent along with the registration request.
			
            Random RegCodeRan = new SecureRandom(); 
			
			ImageButton buttonRegister = (ImageButton) findViewById(R.id.buttonregister);			
			
			// pre-fill the telephone number saved in the preferences
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);
			// A missing key and an empty stored value both read as "", so the field is pre-filled
			// only when a real number was saved.
			if(!sharedPreferences.getString("TelephoneNumber", "").equals(""))
			{			
				ET_Phone.setText(sharedPreferences.getString("TelephoneNumber", "").toString());
			}
			buttonRegister.setOnClickListener(new View.OnClickListener() {			
				
				  // Username, password and phone must be non-empty; email may be empty and is
				  // still sent as an empty segment.
				  @Override  public void onClick(View v) 
				  {
					  //When the user clicks on the Register button, start a progress dailog
					  if( !(ET_username.getText().toString()==null)&&!(ET_username.getText().toString().equals("")) && !(ET_Phone.getText().toString() == null) && !(ET_Password.getText().toString() == null)&&!(ET_Password.getText().toString().equals(""))&&!(ET_Phone.getText().toString().equals("")))
					  {

			              progressDialog = new ProgressDialog(_activity);
			              progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			              progressDialog.setMessage("Loading...please wait");
			              // The spinner can be dismissed with Back, and the request carries on
			              // regardless.
			              progressDialog.setCancelable(true);
			              //Show the popup
			              progressDialog.show();
			              
			              int Low = 100000;
			              int High = 999999;
			              // nextInt(900000) returns 0 to 899999, and adding 100000 shifts that to
			              // 100000 to 999999, so the code always has six digits: 0 becomes 100000
			              // and 899999 becomes 999999. A new code is drawn on every valid click.
			              int Result = RegCodeRan.nextInt(High-Low+1) + Low; // Low to High, both included
			              String Regcode = Integer.toString(Result);
			              // The code, phone and password are written before the request starts, so
			              // they stay in preferences even when registration fails.
			              savePreferences("RegCode",Regcode);
			              savePreferences(ServiceURLS.prefTelephoneNumber,ET_Phone.getText().toString());
			              savePreferences(ServiceURLS.prefPassword,ET_Password.getText().toString());
			              //Build the URL using predefine format
			              String url = ServiceURLS.getRegisterURL()+ URLEncoder.encode(ET_Phone.getText().toString() +"^"+ ET_username.getText().toString() +"^"+  ET_Password.getText().toString() +"^"+ ET_Email.getText().toString() +"^" + Regcode +"^InsertRec^" + ServiceURLS.getCompanyId() +"^^");
			              // The URL joins phone, username, password, email, code, the literal
			              // InsertRec and the company id with ^ separators, ending in two carets.
			              // That whole payload goes through URLEncoder with the platform default
			              // charset and is appended to the register base URL. The finished URL is
			              // also stored under "getRegisterURLEdit".
			              savePreferences("getRegisterURLEdit", url);
			              RegisterCall.Start(_activity, url);
					  }
					  else
					  {
					 
					  
					  	 // Reached when any required field is empty; the OK button only closes the
					  	 // alert and no request is made.
					  	 AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					     builder.setMessage("Please fill all Field")
					     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int id) {
					    
					      
					         }
					    });
					  builder.create().show();
					  }
				  }
				  });
			
			// on on touch motion event and set the animation on the register button
			buttonRegister.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the dim-on-press and restore-on-release animation.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					buttonRegister.startAnimation(alphaDown);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					buttonRegister.startAnimation(alphaUp);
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
		  	      //set animation on title bar button click
		  	    	  titlebarbuttonmenu.startAnimation(alphaDown);
		  	      }
		            if (event.getAction() == MotionEvent.ACTION_UP) 
		            {
		            	//set animation on title bar button click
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
			
			// The button with id buttonforgotpassword opens the SendRegcode screen, and this
			// screen stays on the back stack.
			ImageButton buttonregsend=(ImageButton) findViewById(R.id.buttonforgotpassword);
			buttonregsend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),SendRegcode.class);
					startActivity(intent);
				}
			});
			
			buttonregsend.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						buttonregsend.startAnimation(alphaDown);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {

						buttonregsend.startAnimation(alphaUp);
					}
					return false;
				}
				});
			
			// When the user clicks the edit button this will empty the ET_Phone EditText
			// and give it the focus
			btn_editphone.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					// Clears the phone field, including a pre-filled number, and moves focus to it
					// for typing.
					ET_Phone.setText("");
					ET_Phone.requestFocus();
				}
			});
			

			// on on touch motion event and set the animation on the edit phone button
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
				// Only the exception's string form is logged, under the prefix "Register".
				LoggingService.Error("Register"+ ex);
			}
			
		}
		
		/**
		 * RegisterString must be non-null because equals is called on it. Only the exact string
		 * "0" means failure; any other value, the empty string included, takes the success path.
		 */
		public void RegisterProcess(String RegisterString) 
		{
			//Register process will check if the Registernstring is returned with 0.
			RegisterCall.Stop();
			if((RegisterString.equals("0")))
			{    
				//If 0 is returned, then show the user registration failed.
				//clear the progress dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		        builder.setMessage("Registration Fail")
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
				// On failure the spinner stays behind the alert until OK is tapped, and the user
				// stays on this form to try again.
				canceldialog();
		        }

		    });
		     builder.create().show();
			}
			else
			{
				//if not 0 
				savePreferences(ServiceURLS.prefTelephoneNumber,ET_Phone.getText().toString());
				// Phone and password are saved again from the fields as they read now, which may
				// differ from what was sent if they were edited during the request.
				savePreferences(ServiceURLS.prefPassword,ET_Password.getText().toString());
				// The spinner is dismissed before leaving, because this activity finishes in
				// moveToRegCodeVerification.
				canceldialog();
				//Move to the RegCode Screen
				moveToRegCodeVerification();
				
				
			}
			
		}

		
	    /**
	     * Shows a one-item list holding the exit entry. Choosing it opens a confirmation that
	     * can't be cancelled. Quit writes the Rejected, DitrectBooking and Exit flags and starts
	     * MainActivity with CLEAR_TOP and an EXIT extra. Return only closes the dialog.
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
	    //Call alertDialogueLanguage
		public void callalertDialogueLanguage()
		{
	        // Any choice other than the English entry is treated as Korean. After the locale
	        // change the activity finishes and restarts from its own intent, so the layout reloads
	        // in the new language.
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
	     * Each call opens its own editor and commits one string synchronously, so several calls in
	     * a row are separate writes that each block until stored.
	     */
	    public void savePreferences(String key, String value) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	    
	    public void canceldialog()
	    {
	    	// progressDialog is assigned only by a valid register click, and this dismisses that
	    	// dialog.
	    	progressDialog.dismiss();
	    }
		@Override
		protected void onStart()
		{
			super.onStart();
			// Paired with onEndSession in onStop, so an analytics session covers exactly the time
			// the screen is visible; location reporting is switched off.
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");		
			FlurryAgent.setReportLocation(false);
		    
		}
		@Override
		protected void onStop()
		{
			super.onStop();
			FlurryAgent.onEndSession(this);
		}
		
		//After the string has been registered, this method will be called
		public void moveToRegCodeVerification()
		{
			// Sets "RegcodeCheck" to "Yes" before RegCode opens; finish removes the sign-up form
			// from the back stack.
			savePreferences("RegcodeCheck","Yes");
			Intent intent = new Intent(getApplicationContext(), RegCode.class);
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			finish();
		}
}
