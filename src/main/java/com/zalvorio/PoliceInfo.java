/*
 * A fragment for the police details of the current collision: officer name, phone, batch and
 * report number. The collision id comes from the "collision_id" shared preference, and the fields
 * are filled from the local row that dbHelper.getCollisionSummary returns. Saving writes that row
 * by insert or update. When the phone has at least 5 characters, the same data is then sent as
 * JSON through WebServiceTask, and the reply reaches handleSubmitResponse via onResponse. Most
 * state is static and shared with the listener classes, so onCreateView must run before
 * loadPoliceFields or any listener that reads context or the fields.
 */
package com.zalvorio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.BaseFragment;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;
import app.dealer.WebServiceTask.ResponseListener;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PoliceInfo extends BaseFragment implements ResponseListener{

	/**
	 * Set to this fragment in onCreateView; the save button passes it on so that web service
	 * replies come back to onResponse.
	 */
	ResponseListener responseListener;
	/**
	 * The view fields are static so that listener classes and loadPoliceFields can reach them
	 * without an instance; each new view replaces them.
	 */
	private static EditText nameField;
	static EditText phoneField;
	private static EditText batchField;
	static EditText reportField;

	private static JSONObject requestJson;
	private static JSONObject responseJson;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;

	private Button saveButton;
	private static SQLiteDatabase database;
	private static DealerDatabaseHelper dbHelper;
	private static Bundle values;
	private static String userId;
	private static int collisionId;
	private static Cursor cursor;
	private View rootView;
	static Context context;
	private CrashHandler exceptionHandler;
	/**
	 * Static, and set only by the two-argument constructor. handleSubmitResponse calls it on every
	 * successful reply, so a fragment made with the no-argument constructor relies on an earlier
	 * instance having set it.
	 */
	private static SaveCallback saveCallback;

	private String clickedLabel;
	public static boolean viewActive = true;

	/**
	 * Set by textWatcher; handleSubmitResponse clears both flags after a successful save.
	 */
	public static boolean hasPendingChanges = false;
	public static boolean hasChanges = false;

	public PoliceInfo() {

	}

	public PoliceInfo(Activity activity, SaveCallback callback) {
		saveCallback = callback;
	}

	public interface SaveCallback {
		public void onSaved();
	}

	/**
	 * Static reload that can be called without an instance. It clears hasChanges, rereads the
	 * collision id, and fills the four fields from the first summary row, or blanks them when
	 * there is no row.
	 */
	public static void loadPoliceFields() {
		hasChanges = false;
		prefs = context.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);
		collisionId = prefs.getInt("collision_id", 0);
		cursor = dbHelper.getCollisionSummary(database, collisionId);

		if (cursor.moveToNext()) {
			nameField.setText(cursor.getString(cursor
					.getColumnIndex("collision_police_name")));
			phoneField.setText(cursor
					.getString(cursor
							.getColumnIndex("collision_police_phone")));
			batchField.setText(cursor
					.getString(cursor
							.getColumnIndex("collision_police_batch")));
			reportField.setText(cursor
					.getString(cursor
							.getColumnIndex("collision_report_no")));

		} else {
			nameField.setText("");
			phoneField.setText("");
			batchField.setText("");
			reportField.setText("");
		}

	}

	/**
	 * Unlike loadPoliceFields, an empty result leaves the fields' current text and hasChanges as
	 * they are.
	 */
	private void reloadPoliceFields() {
		cursor = dbHelper.getCollisionSummary(database, collisionId);

		if (cursor.moveToNext()) {
			nameField.setText(cursor.getString(cursor
					.getColumnIndex("collision_police_name")));
			phoneField.setText(cursor
					.getString(cursor
							.getColumnIndex("collision_police_phone")));
			batchField.setText(cursor
					.getString(cursor
							.getColumnIndex("collision_police_batch")));
			reportField.setText(cursor
					.getString(cursor
							.getColumnIndex("collision_report_no")));

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is reset before reloading, so each time it is set the fields reload only once,
		// from the collision now current in preferences.
		if (DealershipApplication.getBooleanFlag(getResources().getString(
				R.string.police_info_title))) {
			DealershipApplication.storeBooleanPreference(
					getResources().getString(R.string.police_info_title), false);
			// prefs here is the instance set in onCreateView, which runs before onResume.
			collisionId = prefs.getInt("collision_id", 0);
			reloadPoliceFields();
		}
		prefs = context.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);
		collisionId = prefs.getInt("collision_id", 0);

		// The watcher is attached here, after onCreateView has filled the fields, so that initial
		// load does not set hasChanges.
		nameField.addTextChangedListener(textWatcher);
		phoneField.addTextChangedListener(textWatcher);
		batchField.addTextChangedListener(textWatcher);
		reportField.addTextChangedListener(textWatcher);

	}

	@Override
	public void onPause() {
		super.onPause();

		DealershipApplication.trackScreenView();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.police_info, container,
				false);

		// Locks the host activity to portrait while this view is in use.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = getActivity();

		clickedLabel = getResources().getString(R.string.police_screen_clicked);
		DealershipApplication.setCustomDimension(clickedLabel);

		responseListener = this;
		viewActive = true;

		exceptionHandler = new CrashHandler(context);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// just for this fragment.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

		nameField = (EditText) rootView
				.findViewById(R.id.colli_police_offname);

		phoneField = (EditText) rootView.findViewById(R.id.colli_police_phno);
		phoneField.setOnTouchListener(new PoliceInfoPhoneTouchListener(this));

		phoneField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		batchField = (EditText) rootView
				.findViewById(R.id.colli_police_batch);

		reportField = (EditText) rootView
				.findViewById(R.id.colli_police_report);

		saveButton = (Button) rootView
				.findViewById(R.id.colli_police_saveContinue);

		// Batch and report numbers are typed in capitals; the name field capitalizes each word.
		batchField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		reportField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		nameField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		reportField
				.setOnEditorActionListener(new PoliceInfoEditorActionListener(this));

		database = DealershipApplication.getDatabase(context);
		dbHelper = DealershipApplication.getDbHelper(context);
		

		prefs = context.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		userId = prefs.getString("user_id", null);
		
		collisionId = prefs.getInt("collision_id", 0);
		// Writes the value just read back, so a missing key ends up stored as 0.
		prefsEditor.putInt("collision_id", collisionId);
		prefsEditor.commit();
		

		// Fills the fields before onResume attaches the change watcher.
		reloadPoliceFields();

		saveButton.setOnClickListener(new PoliceInfoSaveClickListener(this));

		return rootView;
	}

	/*
	 * SUBMIT POLICE INFO VIA WEB SERVICE. Sends Police info json Object to a
	 * web service. Service will respond with a json Object containing status
	 * info.
	 */
	public void submitPoliceInfo(WebServiceTask.ResponseListener responseListener) {
		
		// BUILD REQUEST JSON OBJECT
		try {

			// requestJson is static and rebuilt on each call.
			requestJson = new JSONObject();
			String user_id = prefs.getString("user_id", null);
			
			requestJson.put("userId", user_id);
			// The second "userId" put replaces the first, so the request carries the static userId
			// that savePoliceInfo read.
			requestJson.put("userId", userId);
			requestJson.put("CollisionID", collisionId);
			requestJson.put("webservice", "submitPoliceInfo");
			requestJson.put("CollisionPoliceName", nameField.getText()
					.toString());
			requestJson.put("CollisionPolicePhone", phoneField.getText()
					.toString());
			requestJson.put("CollisionPoliceBatch", batchField.getText()
					.toString());
			requestJson.put("PersonalProfileCollisionNo", "1");
			requestJson.put("CollisionNo", "3");
			requestJson.put("CollisionPoliceReportNumber", reportField.getText().toString());

		} catch (JSONException e) {
			// On a JSONException, the object built so far is still sent.
			e.printStackTrace();
		}

		// SEND REQUEST AND ACT ON RESPONSE
		WebServiceTask wst = new WebServiceTask(context, responseListener);
		// The reply goes to the listener passed in, which is not necessarily this fragment.
		wst.execute(requestJson.toString());
	}

	@Override
	public void onResponse(String response) {
		handleSubmitResponse(response);
	}

	/*
	 * SAVE POLICE INFO LOCALLY. Saves police info if not previously saved.
	 * Updates existing data if it has previously been saved.
	 */
	public void savePoliceInfo(WebServiceTask.ResponseListener responseListener) {

		database = DealershipApplication.getDatabase(context);
		dbHelper = DealershipApplication.getDbHelper(context);
		prefs = context.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);

		// hasChanges is cleared before the submission's outcome is known, so a skipped or failed
		// submission still leaves it false.
		hasChanges = false;
		DealershipApplication.selectPosition(3);
		values = new Bundle();
		collisionId = prefs.getInt("collision_id", 0);

		// Bundle keys match the local column names; "Id" carries the collision id as a string.
		values.putString("Id", collisionId + "");

		values.putString("userId", userId);

		values.putString("collision_police_name", nameField
				.getText().toString());

		values.putString("collision_police_phone", phoneField
				.getText().toString());

		values.putString("collision_police_batch", batchField
				.getText().toString());

		values.putString("collision_report_no", reportField
				.getText().toString());

		requestJson = new JSONObject();

		database = DealershipApplication.getDatabase(context);
		dbHelper = DealershipApplication.getDbHelper(context);
		prefs = context.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);
		// Defaults to "" rather than null; handleSubmitResponse takes the response's userId while
		// this one is empty.
		userId = prefs.getString("user_id", "");

		prefs = context.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);
		userId = prefs.getString("user_id", "");
		
		values.putString("userId",userId);

		collisionId = prefs.getInt("collision_id", 0);

		
		cursor = dbHelper.getCollisionSummary(database, collisionId);
		
	
		// For an existing row, "collision_value" is added only while that column is still null, so
		// a row that already has a value keeps it out of the update bundle.
		if (cursor.moveToNext()) {
			if (cursor.getString(cursor
					.getColumnIndex("collision_value")) == null) {
				values.putString("collision_value",
						"inserted");
			}

			dbHelper.updatePoliceReport(database, values);

		} else {
			values.putString("collision_value",
					"inserted");
			dbHelper.insertPoliceReport(database, values);
		}

		// The local save has already happened in every case; only the web submission needs a phone
		// of 5 or more characters. For example, "1234" is stored locally and then the
		// minimum-length message is shown.
		if (phoneField.getText().toString().length() >= 5) {
			submitPoliceInfo(responseListener);
		} else {
			
			new MessageDialog(getActivity(), getResources().getString(
					R.string.min_phone_no));
		}

	}

	/*
	 * HANDLE RESPONSE FROM SUBMIT POLICE INFO WEB SERVICE CALL. Gets response
	 * json Object from a web service. If success: saves the user id to
	 * SharedPreferences, shows a confirmation and notifies the save callback.
	 */
	public void handleSubmitResponse(String response) {

		try {
			responseJson = new JSONObject(response);
			// resultCode arrives as a string and is parsed to an int, where 0 means success.
			int errorCode = Integer.parseInt(responseJson.getString("resultCode"));
			
			// If the web service call is successful
			if (errorCode == 0) {
				prefs = context.getSharedPreferences("com.ourisamnchevy",
						Context.MODE_PRIVATE);
				collisionId = prefs.getInt("collision_id", 0);
				prefs = context.getSharedPreferences("com.ourisamnchevy",
						Context.MODE_PRIVATE);
				prefsEditor = prefs.edit();

				collisionId = prefs.getInt("collision_id", 0);
				if (!TextUtils.isEmpty(userId))
					prefsEditor.putString("user_id", userId);
				else
					prefsEditor.putString("user_id",responseJson.getString("userId"));
				// Shown before the commits. The user id stored is userId when not empty, otherwise
				// the response's userId.
				new MessageDialog(context, context.getResources().getString(R.string.saved_success));
				prefsEditor.commit();
				prefsEditor.commit();
				hasChanges = false;
				hasPendingChanges = false;
				// The callback runs after both flags are cleared, so it sees the screen as saved.
				saveCallback.onSaved();

			} else {
				prefsEditor.putString("user_id", null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any edit made while hasChanges is false sets hasChanges, the flag the tab host reads as
	 * unsaved changes.
	 */
	public TextWatcher textWatcher = new TextWatcher() {

		// The first edit after a load or save sets both flags. Later edits while hasChanges stays
		// true set hasPendingChanges back to false; for example, two keystrokes after a save leave
		// hasChanges true and hasPendingChanges false.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (hasChanges)
				hasPendingChanges = false;
			else
				hasChanges = hasPendingChanges = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
