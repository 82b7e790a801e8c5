/*
 * Screen for the witness and notes part of a collision report. It fills five text fields from the
 * stored collision record, saves them back to the local database and posts them to a web service.
 * When the server answers with a zero result code, it builds a plain-text email holding the whole
 * report and its image attachments. Both buttons lead through onClick to saveAndValidate, which
 * writes the row, checks the two phone lengths and calls submitToServer. The WebServiceTask reply
 * comes back through onResponse to handleSubmitResponse, which clears the other screens' change
 * flags, runs the save callback and then sendEmail. Most state (views, preferences, database,
 * cursor, ids) sits in static fields shared by every instance, so onCreateView must run before
 * clearForm or any save path.
 */
package com.zalvorio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import app.BaseFragment;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;
import app.dealer.WebServiceTask.ResponseListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that a WebServiceTask reply returns here, and OnClickListener for
 * the two report buttons.
 */
@SuppressLint("InlinedApi")
public class AdditionalInfo extends BaseFragment implements ResponseListener,View.OnClickListener{
	/**
	 * Static and package-visible, so these point at the views of whichever instance ran
	 * onCreateView last.
	 */
	static EditText witness1Phone;
	static EditText witness2Phone;
	static EditText notesField;
	private static EditText witness1Name;
	private static EditText witness2Name;
	private View rootView;
	private Button saveAndEmailButton, sendReportButton;
	static Context context;
	/**
	 * Both flags are reset to true each time the view is created.
	 */
	public static boolean screenActive=true;
	public static boolean dataLoaded = true;
	/**
	 * Values handed to the database helper when the collision row is inserted or updated.
	 */
	private static Bundle formBundle;
	/**
	 * Request body for the web service; saveAndValidate replaces it with a new object before each
	 * submit.
	 */
	private static JSONObject requestJson;
	private static JSONObject responseJson;
	private Intent emailIntent;
	private static String userId;
	private static String collisionAddress;

	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;
	/**
	 * One watcher instance, attached to all five fields in onResume.
	 */
	public TextWatcher fieldWatcher = new CollisionTextWatcher(this);
	public static boolean saveNeeded;
	/**
	 * Cleared by clearForm, by the save-and-email button and after a successful save.
	 */
	public static boolean hasChanges;
	private CrashHandler crashHandler;
	private static SQLiteDatabase database;
	private static DealerDatabaseHelper collisionDao;
	private static Cursor cursor;
	/**
	 * Id of the collision being edited, copied from the collision_id preference (default 0) before
	 * most database reads and writes.
	 */
	private static int collisionId;
	private String emailBody;
	/**
	 * Set in onClick: from the emailval preference for the save-and-email button, or from the
	 * collision_email dealer setting for the report button; sendEmail sends to it.
	 */
	public static String recipientEmail;
	private WebServiceTask.ResponseListener responseListener;
	private StringBuilder additionalInfoText = new StringBuilder();
	private String screenEvent;
	/**
	 * Attachment paths that contain this word, in any case, are added twice in sendEmail: once
	 * parsed as they stand and once as a file URI.
	 */
	private String collisionKeyword = "Collision";
	private String otherDriverText;
	private String policeText;
	private String witnessText;
	private String accidentText;
	/**
	 * Static, so the callback stored by the most recent two-argument construction is the one that
	 * handleSubmitResponse calls.
	 */
	private static AdditionalInfoCallback saveCallback;

	/**
	 * Leaves saveCallback as it was, because the field is static.
	 */
	public AdditionalInfo() {
	}

	/**
	 * The activity argument is not kept; only the callback is stored.
	 */
	public AdditionalInfo(Activity activity, AdditionalInfoCallback callback) {
		saveCallback = callback;
	}

	/**
	 * Order matters here: the views, database and helper must be assigned before loadCollisionData
	 * reads the record into the fields. The buttons are wired last.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.additional_info, container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context=getActivity();
		screenEvent = getResources().getString(R.string.additional_screen_clicked);
		DealershipApplication.setCustomDimension(screenEvent);
		responseListener=this;
		screenActive=true;
		dataLoaded=true;
		crashHandler = new CrashHandler(context);
		// Replaces the process-wide default uncaught exception handler each time the view is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		database=DealershipApplication.getDatabase(context);
		collisionDao=DealershipApplication.getDbHelper(context);
		emailIntent=new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);	
		prefs=context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		prefsEditor=prefs.edit();
		userId = prefs.getString("user_id",null);
		collisionAddress = prefs.getString("collision_address", "");
		requestJson=new JSONObject();
		witness1Name=(EditText)rootView.findViewById(R.id.colli_addi_witness1);
		witness1Phone=(EditText)rootView.findViewById(R.id.colli_addi_witness1_phone);
		// Witness 1 phone gets its own touch listener and phone watcher in addition to the shared
		// fieldWatcher added in onResume.
		witness1Phone.setOnTouchListener(new AdditionalInfoTouchFocusListener(this));
		witness1Phone.addTextChangedListener(new WitnessPhoneWatcher(this));
		witness2Name=(EditText)rootView.findViewById(R.id.colli_addi_witness2);
		witness2Phone=(EditText)rootView.findViewById(R.id.colli_addi_witness2_phone);
		// Caps witness 2's phone at 15 characters; the shown code sets no such filter on witness
		// 1's phone.
		InputFilter[] filterArray=new InputFilter[1];
        filterArray[0]=new InputFilter.LengthFilter(15);
        witness2Phone.setFilters(filterArray);
		witness2Phone.setOnTouchListener(new AdditionalInfoTouchFocusSecondListener(this));
		witness2Phone.addTextChangedListener(new Witness2PhoneWatcher(this));
		notesField=(EditText)rootView.findViewById(R.id.colli_addr_notes);
		// Shows a Done key on the notes field; its editor action goes to
		// EditorActionHideKeyboardListener.
		notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		notesField.setOnEditorActionListener(new EditorActionHideKeyboardListener(this));		
		witness1Name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		witness2Name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Writes back the value just read, so after this commit the key exists, holding 0 when it
		// was absent.
		collisionId = prefs.getInt("collision_id", 0);
		prefsEditor.putInt("collision_id", collisionId);
		prefsEditor.commit();
		// Fills the fields from the stored row; when no row exists for collisionId, they keep the
		// layout's initial text.
		loadCollisionData();
		sendReportButton = (Button) rootView.findViewById(R.id.send_collision_report);
		saveAndEmailButton = (Button) rootView.findViewById(R.id.save_and_email);
		saveAndEmailButton.setOnClickListener(this);
		sendReportButton.setOnClickListener(this);
		return rootView;
	}


	/**
	 * Static, so it relies on context, the views and collisionDao left by the last onCreateView.
	 * It blanks the five fields and then refills them from the record, so they only end up empty
	 * when no row exists for the current collision. Each setText also fires any text watchers
	 * attached in onResume.
	 */
	public static void clearForm() {
		hasChanges=false;
		witness1Name.setText("");
		witness1Phone.setText("");
		witness2Name.setText("");
		witness2Phone.setText("");
		notesField.setText("");
		prefs = context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		collisionId = prefs.getInt("collision_id", 0);
		cursor = collisionDao.getCollisionRecord(database, collisionId);
		// On a freshly returned cursor moveToNext lands on the first row; only that row is used.
		if (cursor.moveToNext()) {
			witness1Name.setText(cursor.getString(cursor.getColumnIndex("collision_witness1_name")));
			witness1Phone.setText(cursor.getString(cursor.getColumnIndex("collision_witness1_contact")));						
			witness2Name.setText(cursor.getString(cursor.getColumnIndex("collision_witness2_name")));
			witness2Phone.setText(cursor.getString(cursor.getColumnIndex("collision_witness2_contact")));						
			notesField.setText(cursor.getString(cursor.getColumnIndex("collision_notes")));
		}
	}


	/**
	 * Asks the window to keep the soft keyboard hidden. Any exception, such as when the fragment
	 * has no activity, is only printed.
	 */
	private void adjustSoftInput(){
		try {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
					SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Reads the row for the current collisionId field value without first clearing the fields,
	 * unlike clearForm.
	 */
	private void loadCollisionData() {
		cursor=collisionDao.getCollisionRecord(database, collisionId);
		if (cursor.moveToNext()) {
			witness1Name.setText(cursor.getString(cursor.getColumnIndex("collision_witness1_name")));
			witness1Phone.setText(cursor.getString(cursor.getColumnIndex("collision_witness1_contact")));						
			witness2Name.setText(cursor.getString(cursor.getColumnIndex("collision_witness2_name")));
			witness2Phone.setText(cursor.getString(cursor.getColumnIndex("collision_witness2_contact")));						
			notesField.setText(cursor.getString(cursor.getColumnIndex("collision_notes")));
		}
	}





	/**
	 * When the flag stored under the additional-info title is set, it is cleared and the form is
	 * reloaded once. The text watchers are attached here rather than in onCreateView, so the
	 * setText calls made while loading in onCreateView do not reach them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(DealershipApplication.getBooleanFlag(getResources().getString(R.string.additional_info_title))){
			DealershipApplication.storeBooleanPreference(getResources().getString(R.string.additional_info_title),false);
			// The reload reads the current collision from preferences first, since another screen
			// may have changed it.
			collisionId=prefs.getInt("collision_id", 0);
			loadCollisionData();
		}
		// Reads collision_id again whether or not the reload ran, so later saves use the latest
		// value.
		prefs=context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		collisionId=prefs.getInt("collision_id", 0);
		witness1Name.addTextChangedListener(fieldWatcher);//in each editText component the fields should be mapped with the text watcher
		witness1Phone.addTextChangedListener(fieldWatcher);
		witness2Name.addTextChangedListener(fieldWatcher);
		witness2Phone.addTextChangedListener(fieldWatcher);
		notesField.addTextChangedListener(fieldWatcher);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the custom dimension set in onCreateView.
		DealershipApplication.clearCustomDimension();
	}


	/**
	 * Reached when the email activity started with request code 111 returns, and for any other
	 * request code too; in each case the keyboard is kept hidden.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		adjustSoftInput();
		
	}

	/**
	 * Fills requestJson with the user, the collision id and the five field values. CollisionNo and
	 * PersonalProfileCollisionNo are fixed strings. If a put throws, the request is still sent
	 * with the keys added so far. The reply reaches the given listener's onResponse.
	 */
	public void submitToServer(ResponseListener responseListener) {
		try {
			requestJson.put("userId", userId);
			collisionId = prefs.getInt("collision_id", 0);
			requestJson.put("webservice", "submitAddnlInfo");
			requestJson.put("CollisionID",collisionId);
			requestJson.put("CollisionNo", "4");
			requestJson.put("PersonalProfileUserId", userId);
			requestJson.put("PersonalProfileCollisionNo", "12312");
			requestJson.put("CollisionWitness1Name", witness1Name.getText().toString());
			requestJson.put("CollisionWitness1Contact", witness1Phone.getText().toString());
			requestJson.put("CollisionWitness2Name", witness2Name.getText().toString());
			requestJson.put("CollisionWitness2Contact", witness2Phone.getText().toString());
			requestJson.put("CollisionNotes", notesField.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new WebServiceTask(context,responseListener).execute(requestJson.toString());
	}

	@Override
	public void onResponse(String result) {
		handleSubmitResponse(result);
	}


	/**
	 * Snapshots the five fields into a new bundle, reloads the preferences and database handles,
	 * and updates or inserts the collision row. Only then does it check the phone lengths, so the
	 * row is saved locally even when the check fails and nothing is sent.
	 */
	public void saveAndValidate(ResponseListener responseListener){
		formBundle=new Bundle();
		// collisionAddress holds whatever was stored last: the collision_address preference read
		// in onCreateView, or the collision_vehicle preference once sendEmail has run.
		formBundle.putString("collision_address",collisionAddress);
		formBundle.putString("userId",userId);
		formBundle.putString("collision_witness1_name", witness1Name.getText().toString());
		formBundle.putString("collision_witness1_contact", witness1Phone.getText().toString());
		formBundle.putString("collision_witness2_name", witness2Name.getText().toString());
		formBundle.putString("collision_witness2_contact", witness2Phone.getText().toString());
		formBundle.putString("collision_notes",notesField.getText().toString());
		requestJson=new JSONObject();
		database=DealershipApplication.getDatabase(context);
		collisionDao=DealershipApplication.getDbHelper(context);
		prefs=context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		userId=prefs.getString("user_id","");
		// Overwrites the userId put above with the freshly read preference, which defaults to an
		// empty string here rather than null.
		formBundle.putString("userId",userId);
		collisionId=prefs.getInt("collision_id",0);
		formBundle.putInt("Id",collisionId);
		cursor=collisionDao.getCollisionRecord(database, collisionId);
           
		// An existing row is marked inserted only if its collision_value column is still null,
		// then updated; a missing row is marked and inserted.
		if(cursor.moveToNext()){
			if(cursor.getString(cursor.getColumnIndex("collision_value"))==null){
				formBundle.putString("collision_value","inserted");

			}
			collisionDao.updateCollisionWitnesses(database, formBundle, false);
		}else{
			formBundle.putString("collision_value","inserted");
			collisionDao.insertCollisionWitnesses(database, formBundle, false);
		}
		String witness1PhoneText=witness1Phone.getText().toString();
		String witness2PhoneText=witness2Phone.getText().toString();

		// A phone number is rejected only when it is non-empty and shorter than 5 characters:
		// "1234" shows min_phone_no1 and nothing is sent, while "" and "12345" pass. Witness 1 is
		// tested first, so at most one dialog shows.
		if(witness1PhoneText.length()<5 && witness1PhoneText.length()!=0){
			//checks whether the phone number length(string length of the phone text)less than 5.if it is then displays the corresponding error message in messageDialog.	
			new MessageDialog(getActivity(), getResources().getString(R.string.min_phone_no1)); 
		}else if(witness2PhoneText.length()<5 && witness2PhoneText.length()!=0){
			//checks whether the phone number length(string length of the phone text)less than 5.if it is then displays the corresponding error message in messageDialog.	
			new MessageDialog(getActivity(), getResources().getString(R.string.min_phone_no2)); 
		}else{
			submitToServer(responseListener);
		}
	}


	/**
	 * A resultCode of 0 means success; any other number leaves the form as it is.
	 */
	public void handleSubmitResponse(String response){
		try {
			responseJson=new JSONObject(response);//takes string format of json object result and converts it to json object format
			int statusCode=Integer.parseInt(responseJson.getString("resultCode"));
			if(statusCode!=0){	
				// The null is only staged in prefsEditor; no commit follows on this branch.
				prefsEditor.putString("user_id", null);

			}else{
				prefs = context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
				collisionId = prefs.getInt("collision_id", 0);
				prefsEditor=prefs.edit();
				userId=prefs.getString("user_id","");
				prefs=context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
				userId=prefs.getString("user_id","");
				// Keeps an already stored user id; otherwise takes userId from the response. For
				// example, stored "" and response "u1" give "u1".
				if(!TextUtils.isEmpty(userId)){
					prefsEditor.putString("user_id",userId);
				}else{
					prefsEditor.putString("user_id",responseJson.getString("userId"));
				}
				new MessageDialog(context,getResources().getString(R.string.saved_success));
				// Commits before sendEmail, which reads collision_id from the same preferences.
				prefsEditor.commit();
				prefsEditor.commit();
				saveCallback.onSaved();
				// Clears the change flags of the other report screens, so the next save-and-email
				// click passes the checks in onClick.
				AccidentInfo.hasChanges = false;OtherDriverFragment.hasChanges = false;
				PoliceInfo.hasChanges = false;
				hasChanges = false;AccidentInfo.saveInProgress = false;
				OtherDriverFragment.savedFlag = false;PoliceInfo.hasPendingChanges = false;
				saveNeeded=false;sendEmail();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}		
	/**
	 * Implemented by the screen hosting this fragment; onSaved runs after a successful server save
	 * and before the email is built.
	 */
	public interface AdditionalInfoCallback{
		public abstract void onSaved();
	}

	/**
	 * Builds four text sections, for accident, other driver, police and this form, from three
	 * database queries plus the current field text. It joins them with newlines, collects image
	 * paths and starts the mail chooser with request code 111. A section whose query returns no
	 * row is left empty.
	 */
	public void sendEmail(){
	
		ArrayList<String> attachmentPaths = new ArrayList<String>();
		
		StringBuilder accidentText = new StringBuilder();
		collisionId = prefs.getInt("collision_id", 0);
		cursor=collisionDao.getCollision(database, collisionId);
		if (cursor.moveToNext()) {
			accidentText.append("Accident Info");
			accidentText.append("\n");
			accidentText.append("--------------------");
			accidentText.append("\n");
			accidentText.append("Collision Date & Time : "+cursor.getString(cursor.getColumnIndex("collision_date_time")));
			accidentText.append("\n");
			accidentText.append("Collision Address  : "+cursor.getString(cursor.getColumnIndex("collision_address")));
			accidentText.append("\n");
			accidentText.append("Collision Description : "+cursor.getString(cursor.getColumnIndex("collision_description")));
			accidentText.append("\n");
			accidentText.append("Collision Weather : "+cursor.getString(cursor.getColumnIndex("collision_weather")));
			accidentText.append("\n");
			accidentText.append("Collision Vehicle : "+cursor.getString(cursor.getColumnIndex("collision_vehicle")));
			accidentText.append("\n");
			// The trimmed copies only decide whether an image is attached; the untrimmed value is
			// what gets added. A path of only spaces is skipped.
			String image1Path= cursor.getString(cursor.getColumnIndex("collision_image1")).trim();
			String image2Path= cursor.getString(cursor.getColumnIndex("collision_image2")).trim();
			String image3Path= cursor.getString(cursor.getColumnIndex("collision_image3")).trim();
			String image4Path= cursor.getString(cursor.getColumnIndex("collision_image4")).trim();
			String image5Path= cursor.getString(cursor.getColumnIndex("collision_image5")).trim();
			if(image1Path.length()>0){
				attachmentPaths.add(cursor.getString(cursor.getColumnIndex("collision_image1")));
			}
			if(image2Path.length()>0){   
				attachmentPaths.add(cursor.getString(cursor.getColumnIndex("collision_image2")));
			} 
			if(image3Path.length()>0){
				attachmentPaths.add(cursor.getString(cursor.getColumnIndex("collision_image3")));
			} 
			if(image4Path.length()>0){
				attachmentPaths.add(cursor.getString(cursor.getColumnIndex("collision_image4")));
			} 
			if(image5Path.length()>0){
				attachmentPaths.add(cursor.getString(cursor.getColumnIndex("collision_image5")));
			}
		}
		
		
		StringBuilder otherDriverText = new StringBuilder();
		// Overwrites collisionAddress with the collision_vehicle preference, which saveAndValidate
		// later puts into its bundle.
		collisionAddress = prefs.getString("collision_vehicle", "");
		cursor = collisionDao.getCollisionDetails(database, collisionId);
		if(cursor.moveToNext()){
				otherDriverText.append("Other Driver's Info");
				otherDriverText.append("\n");
				otherDriverText.append("--------------------");
				otherDriverText.append("\n");
				otherDriverText.append("Collision OtherDrivername : " + cursor.getString(cursor.getColumnIndex("collision_other_drivername")));
				otherDriverText.append("\n");
				otherDriverText.append("Collision OtherDriverphone : " + cursor.getString(cursor.getColumnIndex("collision_other_driverphone")));
				otherDriverText.append("\n");
				otherDriverText.append("Collision OtherDriverlic : " + cursor.getString(cursor.getColumnIndex("collision_other_driverlic")));
				otherDriverText.append("\n");
				otherDriverText.append("Collision OtherDriver Plate_pic : "+ cursor.getString(cursor.getColumnIndex("collision_other_driver_plate_pic")));
				otherDriverText.append("\n");
				otherDriverText.append("Collision OtherDriver InsuranceCo : " + cursor.getString(cursor.getColumnIndex("collision_other_driver_insurance_co")));
				otherDriverText.append("\n");
				otherDriverText.append("Collision OtherDriver InsurancePic :" + cursor.getString(cursor.getColumnIndex("collision_other_driver_insurance_no_pic")));
				otherDriverText.append("\n");
				// Images 6 to 8 are added without checks; null and empty entries are skipped in the
				// loop below.
				attachmentPaths.add(cursor.getString(cursor.getColumnIndex("collision_image6")));
				attachmentPaths.add(cursor.getString(cursor.getColumnIndex("collision_image7")));
				attachmentPaths.add(cursor.getString(cursor.getColumnIndex("collision_image8")));
		}
		
	
		
		collisionAddress = prefs.getString("collision_vehicle", "");
	 	cursor = collisionDao.getCollisionSummary(database, collisionId);
		StringBuilder policeText = new StringBuilder();
		if(cursor.moveToNext()){
			policeText.append("Police Info");
			policeText.append("\n");
			policeText.append("--------------------");
			policeText.append("\n");
			policeText.append("Collision PoliceName  : "+cursor.getString(cursor.getColumnIndex("collision_police_name")));
			policeText.append("\n");
			policeText.append("Collision PolicePhone : "+cursor.getString(cursor.getColumnIndex("collision_police_phone")));
			policeText.append("\n");
			policeText.append("Collision PoliceBatch : "+cursor.getString(cursor.getColumnIndex("collision_police_batch")));
			policeText.append("\n");
			policeText.append("Collision ReportNo : "+cursor.getString(cursor.getColumnIndex("collision_report_no")));
			policeText.append("\n");
		}
		// Witness and notes text comes from the fields on screen, not from the database row saved
		// earlier.
		String witnessName1 = "Collision Witness 1 Name : " + witness1Name.getText().toString();
		String witnessPhone1 = "Collision Witness 1 Contact : " + witness1Phone.getText().toString();
		String witnessName2 = "Collision Witness 2 Name : " + witness2Name.getText().toString();
		String witnessPhone2 = "Collision Witness 2 Contact : " + witness2Phone.getText().toString();
		String notes = "Collision Notes : "+notesField.getText().toString();
		// A new builder each time, so text appended to the old one in onClick is dropped here.
		additionalInfoText = new StringBuilder();
		additionalInfoText.append("Additional Info");
		additionalInfoText.append("\n");
		additionalInfoText.append("--------------------");
		additionalInfoText.append("\n");
		additionalInfoText.append(witnessName1);
		additionalInfoText.append("\n");
		additionalInfoText.append(witnessPhone1);
		additionalInfoText.append("\n");
		additionalInfoText.append(witnessName2);
		additionalInfoText.append("\n");
		additionalInfoText.append(witnessPhone2);
		additionalInfoText.append("\n");
		additionalInfoText.append(notes);
		
		this.accidentText = accidentText.toString();
		this.otherDriverText = otherDriverText.toString();
		this.policeText = policeText.toString();
		this.witnessText = additionalInfoText.toString();
		emailBody = this.accidentText + "\n" + this.otherDriverText + "\n" + this.policeText + "\n" + this.witnessText;
		// Every "null" substring is removed, so "Collision PoliceName  : null" becomes "Collision
		// PoliceName  : ", and a literal "null" typed in the notes vanishes too.
		emailIntent.putExtra(Intent.EXTRA_TEXT,emailBody.toString().replace("null",""));
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipientEmail});
		emailIntent.putExtra(android.content.Intent.EXTRA_BCC, new String[]{""});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Collision Information");// subject header
		// Lets the receiving app read any content URIs among the attachments.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.setType("text/plain");	
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(int i=0;i<attachmentPaths.size();i++){
			if (attachmentPaths.get(i)!=null && attachmentPaths.get(i).length()>0){
				if(attachmentPaths.get(i).toString().startsWith("content")){
					Uri contentUrl=Uri.parse(attachmentPaths.get(i).toString().replace("com.android.gallery3d", "com.google.android.gallery3rd"));
					uris.add(contentUrl);
				}else if(attachmentPaths.get(i).toLowerCase().contains(collisionKeyword.toLowerCase())){
					
					Uri contentUrl=Uri.parse(attachmentPaths.get(i).toString());
					uris.add(contentUrl);
					if(attachmentPaths.get(i).length()>0){
						File file1 = new File(attachmentPaths.get(i).replace("/mnt",""));
						contentUrl = Uri.parse("file://"+file1.getAbsolutePath());
						uris.add(contentUrl);
					}
					
				}else{
					
					if(attachmentPaths.get(i)==null){
					}else{
						String fileurl=attachmentPaths.get(i).toString();
						File file=new File(fileurl);
						Uri contentUrl=Uri.parse("file://"+file.getAbsolutePath());
						uris.add(contentUrl);
					}
				}
			}
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);	
		emailIntent.putExtra("exit_on_sent", true);
		// The result returns to onActivityResult with request code 111.
		startActivityForResult(emailIntent, 111);
	}

	/**
	 * Both buttons require a network connection; otherwise a no_internet dialog shows and nothing
	 * is saved. Save-and-email stops with a dialog when any of the three other screens still has
	 * unsaved changes, tested in the order accident, other driver, police, so only the first one
	 * is reported. The report button skips those checks.
	 */
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.save_and_email:

			if(DealershipApplication.isNetworkAvailable(context)){
				DealershipApplication.trackEvent("Additional Information Email Me Button Clicked",getResources().getString(R.string.additional_screen_btn_one_clicked));
				// Cleared before the checks below, so it stays false even when a check stops the
				// save.
				hasChanges=false;
				recipientEmail = prefs.getString("emailval","");
				formBundle=new Bundle();
				formBundle.putString("collision_address", collisionAddress);
				formBundle.putInt("collision_id", collisionId);
				formBundle.putString("userId",userId);
				formBundle.putString("collision_witness1_name", witness1Name.getText().toString());
				formBundle.putString("collision_witness1_contact", witness1Phone.getText().toString());
				formBundle.putString("collision_witness2_name", witness2Name.getText().toString());
				formBundle.putString("collision_witness2_contact", witness2Phone.getText().toString());
				formBundle.putString("collision_notes",notesField.getText().toString());
				DealershipApplication.selectPosition(4);
				boolean accidentChanged=AccidentInfo.hasChanges;
				boolean otherDriverChanged=OtherDriverFragment.hasChanges;
				boolean policeChanged=PoliceInfo.hasChanges;
				if(accidentChanged){
					new MessageDialog(context," Check Accident Info ");
					// Each break leaves the switch, so saveAndValidate is not reached.
					break;
				}else if(otherDriverChanged){
					new MessageDialog(context," Check OtherDriver Info ");
					break;
				}else if(policeChanged){
					new MessageDialog(context," Check Police Info ");
					break;
				}
			}else{
				new MessageDialog(context, context.getResources().getString(R.string.no_internet));
				break;
			}
			saveAndValidate(responseListener);
			break;
		case R.id.send_collision_report:
			if(DealershipApplication.isNetworkAvailable(context)){
				DealershipApplication.trackEvent("Additional Information Email Center Clicked",getResources().getString(R.string.additional_screen_btn_two_clicked));
				recipientEmail = DealerDatabaseHelper.getDealerSetting("collision_email");
				// A missing or empty dealer setting becomes "", so the email is still built, just
				// with an empty recipient.
				if(recipientEmail == null || TextUtils.isEmpty(recipientEmail))
					recipientEmail = "";
				String witnessName1 = "Collision Witness 1 name : " + witness1Name.getText().toString();
				String witnessPhone1 = "Collision Witness 1 contact : " + witness1Phone.getText().toString();
				String witnessName2 = "Collision Witness 2 name : " + witness2Name.getText().toString();
				String witnessPhone2 = "Collision Witness 2 contact : " + witness2Phone.getText().toString();
				String notes = "Collision Notes : "+notesField.getText().toString();
				
				additionalInfoText.append(witnessName1);
				additionalInfoText.append("\n");
				additionalInfoText.append(witnessPhone1);
				additionalInfoText.append("\n");
				additionalInfoText.append(witnessName2);
				additionalInfoText.append("\n");
				additionalInfoText.append(witnessPhone2);
				additionalInfoText.append("\n");
				additionalInfoText.append(notes);
				
				formBundle=new Bundle();
				formBundle.putString("collision_address", collisionAddress);
				formBundle.putString("userId",userId);
				formBundle.putString("collision_witness1_name", witness1Name.getText().toString());
				formBundle.putString("collision_witness1_contact", witness1Phone.getText().toString());
				formBundle.putString("collision_witness2_name", witness2Name.getText().toString());
				formBundle.putString("collision_witness2_contact", witness2Phone.getText().toString());
				formBundle.putString("collision_notes",notesField.getText().toString());
				DealershipApplication.selectPosition(4);
			}else{
				new MessageDialog(context, context.getResources().getString(R.string.no_internet));
				break;
			}
			
			// Runs only when the network check passed; the else branch breaks out first.
			saveAndValidate(responseListener);
			break;
		default:
			break;
		}
	}
}
