/*
 * Activity where a user confirms a phone number with a code sent by SMS, backed by the default
 * SharedPreferences and a set of worker classes. On creation it stores itself in GetRegCode's
 * static field, asks the server for the code of the saved phone number and gets the answer back in
 * gettingregcodeComplete. A code typed into the field is sent through UpdateRegCode, and
 * RegcodeProcessComplete either asks again or moves on to Login. The resend button goes through
 * SendRequest and ReSendCode and is answered in SendRequestComplete. All flows share one
 * progressDialog field, which each of them shows and canceldialog dismisses, and each completion
 * callback first calls Stop on a worker class before acting on the result.
 */
package com.Dravoria.mapcheck;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.Dravoria.Beans.LoggedInArray;
import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.Threads.BookingRegCode;
import com.Dravoria.Threads.GetRegCode;
import com.Dravoria.Threads.ReSendCode;
import com.Dravoria.Threads.SendRegcodeClass;
import com.Dravoria.Threads.UpdateRegCode;
import com.Dravoria.Util.LoggingService;
import com.Dravoria.Util.CalcDistance;
import com.Dravoria.Util.ServiceURLS;
import com.Dravoria.com.Dravoria.Abstracted.StripeInteractionActivity;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that checks a user's phone number by code, and also takes the login and booking callbacks
 * inherited from StripeInteractionActivity.
 */
public class RegCode extends StripeInteractionActivity {
    /**
     * Holds the "OnlyActivate" preference as read in onCreate.
     */
    String ActivationCheck;
    /**
     * Shared by all three buttons: it fades a button to half opacity on press, and alphaUp brings
     * it back on release.
     */
    AlphaAnimation alphaDown;
    AlphaAnimation alphaUp;
    LinearLayout Tappanel1;
    public GetRegCode GetRegCodeObj;
    private EditText ET_Regcode;
    private String regCode;
    private String phoneNum;
    private String password;
    SharedPreferences sharedPreferences;
    /**
     * Set in onCreate to whatever SendRegcode.getsrcOBJ returns.
     */
    SendRegcode srcActivity;
    /**
     * Lets the anonymous listeners and dialogs reach the activity as a Context without writing
     * RegCode.this.
     */
    private RegCode _activity;
    /**
     * One dialog shared by every flow, so a later flow replaces the instance an earlier flow
     * created.
     */
    ProgressDialog progressDialog;
    ImageButton titlebarbuttonmenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, and the screen stays in whatever state it had
        // reached.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.regcode);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The custom action bar layout is inflated without a parent; its views are looked up
            // from vg and not from the activity layout.
            ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.ab_custom2, null);
            // The mask argument limits the change to the custom-view flag, so other display
            // options are turned off by the calls that follow.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setCustomView(vg);
            Tappanel1 = (LinearLayout) vg.findViewById(R.id.Tappanel1);
            Tappanel1.setVisibility(View.GONE);
            // Each fade lasts 100 ms, and setFillAfter keeps the end alpha on the button after the
            // animation finishes.
            alphaDown = new AlphaAnimation(1.0F, 0.5F);
            alphaUp = new AlphaAnimation(0.5F, 1.0F);
            alphaDown.setDuration(100);
            alphaUp.setDuration(100);
            alphaDown.setFillAfter(true);
            alphaUp.setFillAfter(true);
            titlebarbuttonmenu = (ImageButton) vg.findViewById(R.id.titlebarbuttonmenu);
            _activity = this;
            srcActivity = new SendRegcode();
            srcActivity = srcActivity.getsrcOBJ();
            // Must be set before getRegistrationcode below, because that is how GetRegCode reaches
            // gettingregcodeComplete on this instance.
            GetRegCode.regcode = _activity;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // With no saved number this is the empty string, and the request is still started with
            // it.
            String userNumber = sharedPreferences.getString("TelephoneNumber", "");
            getRegistrationcode(userNumber, this);
            ET_Regcode = (EditText) findViewById(R.id.ET_Regcode);
            titlebarbuttonmenu = (ImageButton) vg.findViewById(R.id.titlebarbuttonmenu);
            String RegcodeCheck = sharedPreferences.getString("RegcodeCheck", "");
            ActivationCheck = sharedPreferences.getString("OnlyActivate", "");
            String AssignedJobNumber = sharedPreferences.getString("JobNumber", "");
            // A stored job number other than the error marker means a booking already exists; the
            // key is cleared first so the redirect does not repeat, and onCreate keeps running
            // after startActivity.
            if(!(AssignedJobNumber.equals("") ) && !(AssignedJobNumber.equals("Error: HandleRequest"))) {
                savePreferences("JobNumber", "");
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                this.startActivity(intent);
            }
            // When "RegcodeCheck" is "Yes", a spinner waits for the SMS for at most 30000 ms (30
            // seconds); the user can also cancel it earlier.
            if (RegcodeCheck.equals("Yes")) {
                progressDialog = new ProgressDialog(_activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("please wait for SMS ......");
                progressDialog.setCancelable(true);
                progressDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                // The dismiss is guarded because the activity may
                                                // already be gone when the 30 seconds run out.
                                                progressDialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                        30000);
            }
            // These values are read once here, so the resend handler keeps using them even if the
            // preferences change later.
            regCode = sharedPreferences.getString("RegCode", "").toString();
            phoneNum = sharedPreferences.getString("TelephoneNumber", "").toString();
            password = sharedPreferences.getString("Password", "").toString();
            // The view with id buttonforgotpassword acts as the resend-code button on this screen.
            final ImageButton buttonSendRegCode = (ImageButton) findViewById(R.id.buttonforgotpassword);
            buttonSendRegCode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no saved phone number the click does nothing and no spinner is shown.
                    if (phoneNum != null) {
                        if (!phoneNum.equals("")) {
                            progressDialog = new ProgressDialog(_activity);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage("Loading...please wait");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            SendRequest(phoneNum, password);
                        }
                    }
                }
            });
            // Each touch listener returns false so the event still reaches the click listener; the
            // fade is only visual.
            buttonSendRegCode.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        buttonSendRegCode.startAnimation(alphaDown);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        buttonSendRegCode.startAnimation(alphaUp);
                    }
                    return false;
                }
            });
            final ImageButton buttonLogin = (ImageButton) findViewById(R.id.buttonLogin);
            buttonLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty field dismisses any running spinner and shows a toast, and nothing
                    // is sent.
                    if (ET_Regcode.getText().toString() == null || ET_Regcode.getText().toString().equals("")) {
                        canceldialog();
                        android.widget.Toast.makeText(getApplicationContext(), "Please Enter Code", android.widget.Toast.LENGTH_SHORT).show();
                    } else {
                        RegcodeProcess(ET_Regcode.getText().toString());
                        // The typed code is also kept under "RegcodeEidt" after the update request
                        // has been started.
                        savePreferences("RegcodeEidt", ET_Regcode.getText().toString());
                    }
                }
            });
            buttonLogin.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) buttonLogin.startAnimation(alphaDown);
                    if (event.getAction() == MotionEvent.ACTION_UP) buttonLogin.startAnimation(alphaUp);
                    return false;
                }
            });
            titlebarbuttonmenu.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        titlebarbuttonmenu.startAnimation(alphaDown);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) titlebarbuttonmenu.startAnimation(alphaUp);
                    return false;
                }
            });
            titlebarbuttonmenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    callalertDialogueSetting();
                }
            });
        } catch (Exception ex) {
            // Failures anywhere in setup end up here as one log line prefixed with "RegCode".
            LoggingService.Error("RegCode" + ex);
        }
    }
    /**
     * Each default equals its own key name, so a value equal to its key means "not saved". When
     * UserID, TelephoneNumber, Password and UserName are all saved, it returns six entries
     * (EmailAddress may still be the literal "EmailAddress"); otherwise it returns four nulls.
     */
    private String[] loadSavedPreferences()
    {
        String[] LoggedinArray = new String[4];
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String UserID = sharedPreferences.getString("UserID", "UserID");
        String TelephoneNumber = sharedPreferences.getString("TelephoneNumber", "TelephoneNumber");
        String Password = sharedPreferences.getString("Password", "Password");
        String UserName = sharedPreferences.getString("UserName", "UserName");
        String EmailAddress = sharedPreferences.getString("EmailAddress", "EmailAddress");
        String stripeCustomer = sharedPreferences.getString(ServiceURLS.prefStripeCustomer, ServiceURLS.prefStripeCustomer);
        if (!(UserID.equals("UserID")) && !(TelephoneNumber.equals("TelephoneNumber")) && !(Password.equals("Password")) && !(UserName.equals("UserName")) && !(EmailAddress.equals("EmailAddress"))) {
            LoggedinArray = new String[]{UserID, TelephoneNumber,
                            Password, UserName, EmailAddress, stripeCustomer};
        } else if (!(UserID.equals("UserID")) && !(TelephoneNumber.equals("TelephoneNumber")) && !(UserName.equals("UserName")) && !(Password.equals("Password"))) {
            LoggedinArray = new String[]{UserID, TelephoneNumber, Password, UserName,
                    EmailAddress, stripeCustomer};
        }
        return LoggedinArray;
    }
    @Override
    public void savePreferences(String key, String value) {
        // commit writes synchronously, so a value saved just before startActivity is already
        // stored when the next screen reads it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Shows a one-item settings list; choosing Exit opens a confirmation before anything changes.
     */
    public void callalertDialogueSetting()
    {
        final String[] stringArray = {getResources().getString(R.string.exit)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.set_select)).setItems(stringArray,new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int item)
            {
                if (stringArray[item].equals(getResources().getString(R.string.exit)))
                {
                    AlertDialog.Builder exitbuilder = new AlertDialog.Builder(_activity);
                    exitbuilder.setTitle("Alert");
                    exitbuilder.setMessage("Are you sure you want to exit Ride Hailer?").setPositiveButton("Quit", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            // Quitting resets the "Rejected" and "DitrectBooking" flags and sets
                            // "Exit" to "Yes", then clears the stack back to MainActivity with the
                            // EXIT extra.
                            savePreferences("Rejected","No");
                            savePreferences("DitrectBooking","No");
                            savePreferences("Exit","Yes");
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);

                        }
                    })
                            .setNegativeButton("Return", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){
                                    return;
                                }
                            });
                    // The confirmation cannot be dismissed by tapping outside it, so the user must
                    // pick Quit or Return; Return only closes it.
                    exitbuilder.setCancelable(false);
                    AlertDialog alert = exitbuilder.create();
                    alert.show();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Any item other than English switches to "ko". The activity then finishes and restarts from
     * its own intent so its layouts load again with the new locale.
     */
    public void callalertDialogueLanguage()
    {
        final String[] stringArray = {getResources().getString(R.string.ln_eng),getResources().getString(R.string.ln_kor)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.set_select)).setItems(stringArray,new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int item)
            {
                if (stringArray[item].equals(getResources().getString(R.string.ln_eng)))
                {
                    Changelang cl = new Changelang();
                    cl.langchange("en", getBaseContext());
                }
                else
                {
                    Changelang cl = new Changelang();
                    cl.langchange("ko", getBaseContext());

                }

                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Fills in defaults before reading: 1 passenger, "No Requirment" notes and "0 km" distance.
     * The reads below come from the same preferences instance and so see those saved defaults.
     */
    public String SetDetails()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String[] LoggedinArrayFinalBooking = LoggedInArray.loadSavedPreferences(_activity);
        String BookingDetails = "";
        String NoofPassangers = sharedPreferences.getString("NoofPassangers", "");
        if(NoofPassangers==null || NoofPassangers.equals(""))
        {
            savePreferences("NoofPassangers", "1");
        }
        if (sharedPreferences.getString("Notes", "")==null || sharedPreferences.getString("Notes", "").equals(""))
        {
            savePreferences("Notes", "No Requirment");
        }
        if (sharedPreferences.getString("Distance", "")==null || sharedPreferences.getString("Distance", "").equals(""))
        {
            savePreferences("Distance", "0 km");
        }
        // Builds 15 caret-separated fields: LoggedInArray elements 0, 3 and 1, then company,
        // driver, pickup, dropoff, passengers, distance through CalcDistance.kilometres, fare,
        // notes, the literal "InsertRec", cab type, rating and seating id. A missing value leaves
        // an empty field between two carets.
        BookingDetails=LoggedinArrayFinalBooking[0].toString()+"^"+LoggedinArrayFinalBooking[3].toString()+"^"+LoggedinArrayFinalBooking[1].toString()+"^"+sharedPreferences.getString("CompanyID", "")+"^"+sharedPreferences.getString("DriverID","")+"^"+sharedPreferences.getString("PickupAddress", "")+"^"+sharedPreferences.getString("DropoffAddress", "")+"^"+sharedPreferences.getString("NoofPassangers","")+"^"+CalcDistance.kilometres(sharedPreferences.getString("Distance", ""))+"^"+sharedPreferences.getString("Fare","")+"^"+sharedPreferences.getString("Notes","")+"^InsertRec^"+ sharedPreferences.getString("CabType","")+"^"+sharedPreferences.getString("Rating","")+"^"+sharedPreferences.getString("SeatingID","");
        return BookingDetails;
    }
    /**
     * The phone number is URL-encoded before it is added to the base address, for example "+44
     * 700" becomes "%2B44+700".
     */
    public void getRegistrationcode(String PhoneNumber, Context cxt)
    {
        String url = ServiceURLS.getRegCodeURL() + URLEncoder.encode(PhoneNumber);
        GetRegCode.Start(cxt, url);
    }
    /**
     * A reply of "0" means the number is not registered: the spinner is dismissed at once and
     * again on OK, which canceldialog allows. Any other reply is stored as "RegCode".
     */
    public  void gettingregcodeComplete(String RegcodeString)
    {
        GetRegCode.Stop();
        if(RegcodeString.equals("0"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setMessage("Number Not Registered")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            canceldialog();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            canceldialog();
        }
        else
        {
            savePreferences("RegCode",RegcodeString);
        }
    }
    /**
     * Shows a spinner, then sends phone, password (the literal "Password" if none is saved), the
     * typed code, "UpdateRec" and the company id as one caret-joined value.
     */
    public void RegcodeProcess( String Regcode)
    {
        progressDialog = new ProgressDialog(_activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...please wait");
        progressDialog.setCancelable(true);
        progressDialog.show();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The whole joined value is encoded together, so the carets travel as %5E, for example
        // "0700^pw^1234^UpdateRec^7" becomes "0700%5Epw%5E1234%5EUpdateRec%5E7".
        String url = ServiceURLS.getUpdateRegCodeURL()
                + URLEncoder.encode(sharedPreferences.getString("TelephoneNumber",
                "") + "^"
                + sharedPreferences.getString("Password", "Password") + "^"
                + Regcode + "^UpdateRec^"
                + ServiceURLS.getCompanyId());
        // The full URL carries the password, so only the base address is logged
        Log.e("RegCodeUrl", ServiceURLS.getUpdateRegCodeURL());
        UpdateRegCode.Start(_activity, url);
    }
    /**
     * A reply of "0" rejects the code and leaves the user on this screen to try again. Any other
     * reply opens Login marked as coming from "regcode" and closes this screen.
     */
    public void RegcodeProcessComplete(String RegcodeProcessString)
    {
        UpdateRegCode.Stop();
        if(RegcodeProcessString.equals("0"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setMessage("Wrong Code Please Re-Enter")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            canceldialog();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            canceldialog();
        }
        else
        {
            progressDialog.show();
            Intent loginIntent = new Intent(this, Login.class);
            progressDialog.setMessage("Login in progress");
            loginIntent.putExtra("comingfrom", "regcode");
            startActivity(loginIntent);
            canceldialog(); // dismissed before finishing, or its window leaks
            finish();
        }
    }
    /**
     * Parses the login reply's "stripeCustomerCardslist" and saves each card that is not yet
     * stored, then opens MainActivity and finishes. A JSON error only prints a stack trace and
     * leaves the user here with the spinner hidden.
     */
    @Override
    public void checkLogin(String LoginString)
    {
        com.Dravoria.Threads.StripeTokenCallService.Stop();
        progressDialog.hide();
        try {
            JSONObject object = new JSONObject(LoginString);
            JSONArray array = object.getJSONArray("stripeCustomerCardslist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject cardObj = array.getJSONObject(i);
                // A card counts as already stored when both its last four digits and its type
                // match, so a second card with the same pair but a different Id is not saved.
                List<Card> cardsAvailable = Card.findWithQuery(Card.class, "Select * From CARD where Card_Last4 = ? and CARD_TYPE = ?", cardObj.getString("CardLast4Digits"), cardObj.getString("CardType"));
                if (cardsAvailable.size() <= 0) {
                    Card card = new Card();
                    card.setCardId(cardObj.getInt("Id"));
                    card.setCardLast4(cardObj.getString("CardLast4Digits"));
                    card.setCardType(cardObj.getString("CardType"));
                    card.setCustomerId(cardObj.getInt("StripeCustomerId"));
                    card.save();
                }
            }
            Intent intent = new Intent(getApplicationContext() , MainActivity.class);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * The job number saved here is the same "JobNumber" key that onCreate checks to leave this
     * screen.
     */
    public void BookingComplete(String BookingString)
    {
        BookingRegCode.Stop();
        savePreferences("JobNumber",BookingString);
        canceldialog();
        Intent intent= new Intent(getApplicationContext(),CabTrackFinal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }
    /**
     * The null and isShowing checks make it safe to call before any dialog exists or more than
     * once, which the "0" branches rely on.
     */
    @Override
    public void canceldialog()
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
    /**
     * Saves the number first so later reads of "TelephoneNumber" see it, and keeps the built URL
     * under "getSendRegCodeURLEdit" before starting ReSendCode.
     */
    public  void SendRequest(String C_TelephoneNumber)
    {
        savePreferences("TelephoneNumber", C_TelephoneNumber);
        String url =  ServiceURLS.getSendRegCodeURL()
                + URLEncoder.encode(C_TelephoneNumber);
        savePreferences("getSendRegCodeURLEdit",url);
        ReSendCode.Start(_activity, url);
    }
    /**
     * Adds Password and companyId as query parameters; only companyId is encoded with an explicit
     * UTF-8 charset.
     */
    public  void SendRequest(String C_TelephoneNumber, String C_Password)
    {
        String url = null;
        try {
            url = ServiceURLS.getSendRegCodeURL() + URLEncoder.encode(C_TelephoneNumber) + "&Password="
                    + URLEncoder.encode(C_Password) + "&companyId=" + URLEncoder.encode(ServiceURLS.getCompanyId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        savePreferences("getSendRegCodeURLEdit",url);
        ReSendCode.Start(_activity, url);
    }
    /**
     * The spinner is dismissed before either answer is shown. "0" offers to open Register; any
     * other value reports "Code Sent", and OK opens a new RegCode screen, which runs onCreate and
     * fetches the code again.
     */
    public void SendRequestComplete(String returnvalue)
    {
        SendRegcodeClass.Stop();
        canceldialog();
        if(returnvalue.equals("0"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setMessage("Number Not Registerd")
                    .setPositiveButton("Sign Up", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(getApplicationContext(), Register.class);
                            startActivity(intent);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            return;
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setMessage("Code Sent")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(getApplicationContext(), RegCode.class);
                            startActivity(intent);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Opens a fresh RegCode screen on top of the current one, so onCreate runs again and fetches
     * the code for the saved number.
     */
    public void registrationDone()
    {
        Intent intent = new Intent(getApplicationContext(), RegCode.class);
        startActivity(intent);
    }
    /**
     * Analytics sessions follow the visible lifecycle: one starts here and ends in onStop, with
     * location reporting turned off.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setReportLocation(false);
    }
    /**
     * Returns this same instance, so callers can keep a reference to the running screen.
     */
    public RegCode getRegCodeobj()
    {
        return this;
    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
