/*
 * Shows one deal's title, description, validity dates and image, and lets the user share it by
 * email. onCreate sets up the header and views, and fills the screen from the intent's extras when
 * a radius extra is present. It sends a deal-details request unless the intent carries radius
 * without geofencing. The JSON reply reaches onResponse and showDealDetails, which overwrite the
 * placeholders. The values gathered on the way (description, validFrom, validTo, imageUrl and the
 * dealer settings) are what onContextItemSelected later joins into the mail body. Back and home
 * end the screen with RESULT_CANCELED or RESULT_OK so the caller can decide whether to close as
 * well.
 */
package com.zenvira;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;

import app.dealer.CrashHandler;
import app.dealer.ImageLoader;
import app.dealer.MessageDialog;
import app.dealer.TextCapitalizer;
import app.dealer.WebServiceTask;

import app.data.DealerDatabaseHelper;

import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initializes a Deal details activity
 */
public class DealInfo extends BaseActivity  implements View.OnClickListener,WebServiceTask.ResponseListener {

	/**
	 * Values shown on screen; description, validFrom, validTo and imageUrl also feed the mail body
	 * built when the mail share item is chosen.
	 */
	private TextView dealTitleView, descriptionView, validFromView, validToView;
	private ImageView imageView;
	private ImageLoader imageLoader;
	private Context context;
	private String dealName, description, validFrom, validTo, imageUrl;
	private String dealId;
	// Activity handler to handle activity.
	private Activity activity;
	private SharedPreferences prefs;
	// Text capitalizer for the deal title
	private TextCapitalizer capitalizer;
	// Exception Handler
	private CrashHandler exceptionHandler;
	private Intent intent;
	String latitudeText,longitudeText;
	double latitude,longitude;
	DecimalFormat latLngFormat;
	DecimalFormat radiusFormat;
	final int imageWidth=187;
	final int imageHeight=403;
	boolean started=false;

	private String userId;

	private int pushNoti;

	private Boolean pushNotiFlag;

	private TextView headerTitle;
	final static List<String> publishPermissions = Arrays.asList("publish_actions");
	private DealershipApplication app;
	private Button homeButton;
	private Button backButton;
	private Button shareButton;
	private RelativeLayout headerLayout;

	/**
	 * Set from the push_home extra; when true the back button is hidden and home opens Main
	 * instead of returning to a caller.
	 */
	private boolean fromPushHome = false;

	private boolean enabled = true;

	/**
	 * Start empty and are replaced at the end of onCreate; each is used in the mail body only when
	 * it is non-null, non-empty and not the literal text null.
	 */
	private String dealerAddress = "",dealerWebsite="",dealerPhone="";
	/**
	 * Initializes the activity
	 * @param savedInstanceState Bundle instance 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_info);
		getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.central_bg));
		app = (DealershipApplication) getApplicationContext();
		capitalizer = new TextCapitalizer();
		imageLoader = new ImageLoader(getApplicationContext());	    
		activity = this;
		exceptionHandler = new CrashHandler(this);
		// The default uncaught exception handler is process-wide, so this CrashHandler replaces
		// whatever handler was set before for every thread.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		try {
			// Up to GINGERBREAD the policy is built by name through reflection: builder, then
			// detectAll, then penaltyLog, then build, and the result is passed to setThreadPolicy.
			// Later versions use the API directly with permitAll, which lets this thread do any
			// operation.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
				Class<?> strictMode = Class.forName( "android.os.StrictMode",true, Thread.currentThread().getContextClassLoader());
				Class<?> threadPolicy = Class.forName( "android.os.StrictMode$ThreadPolicy",true, Thread.currentThread().getContextClassLoader());
				Method nThreadPolicy = strictMode.getMethod("setThreadPolicy",new Class[] { threadPolicy });
				Class<?> builder = Class.forName("android.os.StrictMode$ThreadPolicy$Builder", true,Thread.currentThread().getContextClassLoader());
				Object oBuilder = builder.getConstructor().newInstance();
				oBuilder = builder.getMethod("detectAll").invoke(oBuilder);
				oBuilder = builder.getMethod("penaltyLog").invoke(oBuilder);
				Method build = builder.getMethod("build");
				Object policy = build.invoke(oBuilder);
				nThreadPolicy.invoke(strictMode, new Object[] { policy });
			}else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
		}catch (Exception e) {
			// Any failure while building the policy, such as a class not found by name, is only
			// logged and the screen still loads.
			Log.w("Deal Information::", e);
		}	


		prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		// Null when no user id is stored; org.json's put with a null value removes the key, so the
		// request then carries no userId field.
		userId = prefs.getString("user_id", null);
		pushNoti=prefs.getInt("push_noti", 0);
		// A stored value of 0 gives false and any other value gives true; the flag is sent as
		// pushNotifFlag in each deal-details request.
		if(pushNoti==0)
		{
			pushNotiFlag=false;
		}
		else
		{
			pushNotiFlag=true;
		}        

		headerLayout = (RelativeLayout)findViewById(R.id.mainheader);
		headerTitle = (TextView) findViewById(R.id.title);
		homeButton =(Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		backButton =(Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		app.applyFontToButtons(new Button[]{backButton});
		headerLayout.setBackgroundResource(R.drawable.top_bg_deal);
		app.applyFontToTextViews(headerTitle,backButton );

		context = this;



		dealTitleView = (TextView) findViewById(R.id.dealTitle);
		descriptionView = (TextView) findViewById(R.id.dealDes);
		validFromView = (TextView) findViewById(R.id.dealFrom);
		validToView = (TextView) findViewById(R.id.dealTo);

		imageView = (ImageView) findViewById(R.id.dealImage);
		shareButton = (Button) findViewById(R.id.share);
		// Registering the share button lets the share click open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(shareButton);
		final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
		final String twitter_secret_key= "YOUR_TWITTER_CONSUMER_SECRET";
		DealershipApplication.twitterHelper = new com.twitter.android.TwitterHelper(this,twitter_consumer_key, twitter_secret_key);
		String latLngPattern = getString( R.string.lat_lng_pattern );
		latLngFormat = new DecimalFormat( latLngPattern );
		latLngFormat.applyLocalizedPattern( latLngFormat.toLocalizedPattern() );
		String radiusPattern = getString( R.string.radius_pattern );
		radiusFormat = new DecimalFormat( radiusPattern );
		radiusFormat.applyLocalizedPattern( radiusFormat.toLocalizedPattern() );
		intent = getIntent();
		// DealList passes its category name followed by the deals string here; without a name
		// extra the header shows the specials string.
		if(intent.hasExtra("name"))
		{
			headerTitle.setText(intent.getStringExtra("name"));

		}
		else
		{
			headerTitle.setText(getResources().getString(R.string.specials));

		}
		if(intent.hasExtra("push_home"))
		{

			fromPushHome = intent.getBooleanExtra("push_home", false);

		}
		if(fromPushHome)
		{
			backButton.setVisibility(View.INVISIBLE);
		}

		// Placeholder image stays until showDealDetails loads a deal image.
		imageView.setImageResource(R.drawable.inventory_detail);
		// The latits and longits extras must both be present and numeric whenever radius is
		// present, since they are parsed straight to doubles.
		if(intent.hasExtra("radius"))
		{

			latitudeText=intent.getStringExtra("latits").trim();
			latitude=Double.parseDouble(latitudeText) ;
			longitudeText=intent.getStringExtra("longits").trim();
			longitude=Double.parseDouble(longitudeText) ;
			imageView.setImageResource(R.drawable.inventory_detail);

		}



		prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		intent = getIntent();
		try {
			if(intent.hasExtra("radius"))
			{

				latitudeText=intent.getStringExtra("latits");
				latitude=Double.parseDouble(latitudeText) ;
				validTo=intent.getStringExtra("validTo");
				longitudeText=intent.getStringExtra("longits");
				longitude=Double.parseDouble(longitudeText) ;
				imageView.setImageResource(R.drawable.inventory_detail);
				// Today's date as day-month-year; Calendar.MONTH is zero-based, hence +1.
				int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
				int year = Calendar.getInstance().get(Calendar.YEAR);
				String dateformat = day+"-"+month+"-"+year;
				// Kept for the mail share, as a fetched deal keeps its own.
				validFrom = dateformat;

				validFromView.setText("Valid from : "+dateformat);
				validToView.setText("  Valid To   : "+validTo);
				dealTitleView.setText(getResources().getString(R.string.specials));
				// The description comes from the message extra, so this path has text to show and
				// share even without a server reply.
				description = intent.getStringExtra("message");
				descriptionView.setText(description);
				JSONObject json = new JSONObject();
				json.put("webservice", DealershipApplication.getDealDetailsAction);
				json.put("dealerId", getResources().getString(R.string.dealer_id));
				json.put("userId", userId);
				json.put("dealId", intent.getStringExtra("dealId"));
				json.put("pushNotifFlag", pushNotiFlag);

			}

			// A request is sent when neither radius nor geofencing is present, or when geofencing
			// is; radius alone leaves the screen with the intent's values only.
			if(!intent.hasExtra("radius")&&!intent.hasExtra("geofencing"))
			{
				JSONObject json = new JSONObject();
				dealId = intent.getStringExtra("dealId");

				userId = prefs.getString("user_id", null);	
				try {
					json.put("webservice", DealershipApplication.getDealDetailsAction);
					json.put("dealerId", getResources().getString(R.string.dealer_id));
					json.put("userId", userId);
					json.put("dealId", dealId);
					json.put("pushNotifFlag", pushNotiFlag);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// This activity is passed as the listener, so the reply comes back through
				// onResponse into showDealDetails.
				new WebServiceTask(this, this).execute( json.toString());
			}
			else if(intent.hasExtra("geofencing"))
			{
				JSONObject json = new JSONObject();

				userId = prefs.getString("user_id", null);	
				try {
					dealId = intent.getStringExtra("dealId");
					json.put("webservice", DealershipApplication.getDealDetailsAction);
					json.put("dealerId", getResources().getString(R.string.dealer_id));
					json.put("userId", userId);
					json.put("dealId", dealId);
					json.put("pushNotifFlag", pushNotiFlag);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new WebServiceTask(this, this).execute( json.toString());

			}
			shareButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Dealer settings are read only for the mail share and do not change what the screen
		// shows.
		dealerAddress = DealerDatabaseHelper.getDealerSetting("dealer_address");
		dealerPhone = DealerDatabaseHelper.getDealerSetting("dealer_contact_no");
		dealerWebsite = DealerDatabaseHelper.getDealerSetting("dealer_website");
	}

	/**
	 * Retrieve the Response
	 */
	@Override
	public void onResponse(String result) {
		// A null result is ignored, leaving the placeholders or intent values on screen.
		if(result!=null)showDealDetails(result);
	}
	

	

	/**
	 * Displays the Deal Information
	 * @param response Server Response
	 */
	public void showDealDetails(String response){
		try {	
			JSONObject jsonObj = new JSONObject(response);
			// resultCode arrives as a string and is parsed; any value other than 0 returns before
			// a view is touched.
			int resultCode = Integer.parseInt(jsonObj.getString("resultCode"));
			if (resultCode!=0)
				return;
			try {	
				// getString throws JSONException when the key is missing instead of returning
				// null. A missing name therefore skips description, dates and image. A missing
				// date or image key skips only the rest of the inner block.
				if(jsonObj.getString("name") !=null){
					dealName = capitalizer.toTitleCase(jsonObj.getString("name"));
					dealTitleView.setText(dealName);
				}
				if(jsonObj.getString("description") != null){
					description = jsonObj.getString("description");
					descriptionView.setText(description);
				}
				try {
					
					if(jsonObj.getString("validFrom") != null){
						validFrom = jsonObj.getString("validFrom");
						// Keeps only the first 10 characters, so a 19-character
						// yyyy-mm-ddThh:mm:ss value is shown as yyyy-mm-dd.
						if (validFrom.length()>10)
						validFrom = validFrom.substring(0, 10);
						validFromView.setText( getResources().getString(R.string.from)+" "+ validFrom);
					}
					if(jsonObj.getString("validTo") != null){
						validTo = jsonObj.getString("validTo");
						if (validTo.length()>10)
							validTo = validTo.substring(0, 10);
						validToView.setText( getResources().getString(R.string.to)+" "+ validTo);
					}
					boolean isImageExist = false;
					// The image URL ends up null for an unusable file, "" for an empty value, or
					// an encoded URL that is loaded into imageView.
					imageUrl = jsonObj.getString("image");
					if(imageUrl !=null && !TextUtils.isEmpty(imageUrl)){
						// A URL ending in the folder with no file name is treated as no image.
						if(imageUrl.endsWith("DealerImages/")){
							imageUrl = null;
							imageView.setImageResource(R.drawable.inventory_detail);
						}
						// The extension test is case-insensitive, so a.JPG passes while a.gif
						// fails and falls back to the placeholder with imageUrl null.
						isImageExist = imageUrl!=null?((imageUrl.toLowerCase().endsWith(".jpg")||imageUrl.toLowerCase().endsWith(".jpeg")||imageUrl.toLowerCase().endsWith(".png"))):false;
						if(isImageExist){
							// Both plus signs and whitespace become %20, so "a b+c.png" turns into
							// "a%20b%20c.png".
							imageUrl = imageUrl.replace("+", "%20");
							imageUrl = imageUrl.replaceAll("\\s", "%20");
							imageLoader.displayImage(imageUrl, R.drawable.inventory_detail, imageView,200);
						}else{
							imageUrl = null;
							imageView.setImageResource(R.drawable.inventory_detail);
						}
					}else{
						// The mail share skips the image line, as TextUtils.isEmpty is true for
						// both "" and null.
						imageUrl = "";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Handle the Activity Results
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Handles the clicks on the share, back and home buttons
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.share:
			// Sharing needs a network; the click is tracked and the menu opened, otherwise a
			// no-internet dialog is shown.
			if(DealershipApplication.isNetworkAvailable(context)){
				DealershipApplication.trackEvent("Deal Share Button Clicked", getResources().getString(R.string.deal_share_btn_clicked));        							
				openContextMenu(shareButton);
			}else{
				new MessageDialog(getBaseContext(), getResources().getString(R.string.no_internet));
			}
			break;
		case R.id.back:
			// RESULT_CANCELED leaves DealList open, since it only closes itself for RESULT_OK on
			// request 111.
			setResult(RESULT_CANCELED);
			finish();
		break;
		case R.id.home:
			if(fromPushHome)
			{
				// A screen opened from a push has no DealList beneath it, so home starts Main
				// after finishing.
				finish();
				Intent intent = new Intent(this,Main.class);
				startActivity(intent);
			}else{
				// DealList receives RESULT_OK for request 111 and finishes too, so home unwinds
				// both screens.
				setResult(RESULT_OK);
				finish();
			}
			break;
		}

	}
	/**
	 * Handles the click on Context Menu Elements
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Only the mail item is handled here; any other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.mail:
			try{
				String mailBody = "";
				//Share option for email
				mailBody = description+"     <br/><br/>"
						+ ("Valid from : "+validFrom) 
						+"<br/> " 
						+ ("Valid to : "+validTo)+"<br/>" ;
				
				
				if(dealerAddress !=null && !TextUtils.isEmpty(dealerAddress) && !dealerAddress.equalsIgnoreCase("null")){
					mailBody = mailBody +"<br/>"+this.getResources().getString(R.string.address)+":"+dealerAddress;
				}
				if(dealerPhone !=null && !TextUtils.isEmpty(dealerPhone) && !dealerPhone.equalsIgnoreCase("null")){
					mailBody = mailBody +"<br/>"+this.getResources().getString(R.string.colli_phonenumber)+":"+dealerPhone;
				}
				if(dealerWebsite !=null && !TextUtils.isEmpty(dealerWebsite) && !dealerWebsite.equalsIgnoreCase("null")){
					// The website setting is passed through Html.fromHtml first, so any markup in
					// it is reduced to its text before being joined.
					mailBody = mailBody +" <br/>"+Html.fromHtml(dealerWebsite)+"<br/>";
				}

				if(!TextUtils.isEmpty(imageUrl)){
					mailBody = mailBody +(Html.fromHtml(imageUrl))+"  ";
				}
				// A mailto URI with an empty address leaves the recipient to the user, and the
				// chooser lets them pick the mail app.
				Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts(  "mailto","", null));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBody));
				startActivity(Intent.createChooser(intent, "Send email..."));			
			}catch(Exception e){
				e.printStackTrace();
			}
			return true;
		default:                
			return super.onContextItemSelected(item);

		}
	}

	
	/**
	 * Creates the share context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is rebuilt each time it opens, with the share title and the items from
		// R.menu.share, including the mail item handled in onContextItemSelected.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.share));
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share, menu);

	}

	/**
	 * Handles the activity destroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Handles the activity pause
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Handles the activity resumes
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}
}
