/*
 * Drives one vehicle's add-or-edit screen, from loading the row to the server round trip. onCreate
 * turns the vid extra into rowId and, when that row exists, fills the inputs from a cursor it
 * keeps open. submitVehicle validates the inputs, copies them into the values bundle and posts a
 * JSON request through WebServiceTask. onResponse then writes values to the local vehicle table,
 * or removes the row when deleteMode is 1. The photo travels as DealershipApplication's shared
 * vehicle image path, which a successful save clears; Home returns RESULT_OK and Back
 * RESULT_CANCELED.
 */
package com.velverex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds or edits one vehicle of the user (extra "vid": the row's _id, "0" or none for a new one;
 * "pos": its list position). A save is sent as SubmitVehicleProfile or ChangeVehicleProfile and
 * the row is written to the vehicle table with the vehicleId of the reply; a delete is sent by
 * DeleteVehicleListener. The picked photo's path is kept in the dealer website slot, which the
 * screens that open this form clear first.
 */
public class VehicleProfileForm extends BaseActivity implements View.OnClickListener,
		WebServiceTask.ResponseListener {

	/**
	 * Request code of the gallery pick; onActivityResult tells the pick apart from request 111 by
	 * it.
	 */
	private static final int PICK_IMAGE = 1;

	Context context;
	SharedPreferences preferences;
	String userId;
	/**
	 * Kept open after onCreate because submitVehicle reads the server's vehicleid from it when
	 * editing; it holds a row only while rowId > 0.
	 */
	Cursor cursor;
	/**
	 * 1 makes onResponse treat the pending reply as a delete reply; submitVehicle sets it back to
	 * 0 before every save so that reply is read as a save.
	 */
	int deleteMode = 0;
	/**
	 * The activity itself, handed to WebServiceTask so replies arrive in onResponse.
	 */
	WebServiceTask.ResponseListener listener;
	/**
	 * Shown full-size by showImagePopup; a tap on the image view does nothing while it is null.
	 */
	Bitmap bitmap;
	ImageView imageView;
	Button addImageButton;

	private SQLiteDatabase database;
	private DealerDatabaseHelper dao;
	/**
	 * Local _id of the vehicle being edited, 0 for a new one; it stays above 0 only when the row
	 * was found, so rowId > 0 also means cursor is on that row.
	 */
	private int rowId = 0;
	/**
	 * Image column of the loaded row, sent again on save when no new photo was picked.
	 */
	private String storedImage = "";
	private EditText makeInput, modelInput, yearInput, transmissionInput, mileageInput, vinInput,
			commentsInput;
	private Button saveButton, deleteButton, backButton, homeButton;
	/**
	 * Built by submitVehicle and read back in onResponse, where the reply's vehicleid is added
	 * before the row is saved; null until the first save.
	 */
	private Bundle values;

	/**
	 * Loads a photo path or content uri (urls[0]) into the form on the UI thread.
	 */
	static class LoadImageTask extends AsyncTask<String, Void, Void> {
		final VehicleProfileForm form;

		LoadImageTask(VehicleProfileForm form) {
			this.form = form;
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Only the hand-off runs on the background thread: the runnable does its work on the
			// UI thread, and doInBackground returns null at once.
			form.runOnUiThread(new LoadImageRunnable(this, urls));
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_profile_form);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		context = this;
		listener = this;
		preferences = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		userId = preferences.getString("user_id", null);
		database = DealershipApplication.getDatabase(context);
		dao = DealershipApplication.getDbHelper(context);

		((RelativeLayout) findViewById(R.id.mainheader)).setBackgroundResource(R.drawable.settings_top_bg);
		TextView title = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);

		makeInput = (EditText) findViewById(R.id.make);
		modelInput = (EditText) findViewById(R.id.model);
		yearInput = (EditText) findViewById(R.id.year);
		transmissionInput = (EditText) findViewById(R.id.transmission);
		mileageInput = (EditText) findViewById(R.id.mileage);
		vinInput = (EditText) findViewById(R.id.vin);
		commentsInput = (EditText) findViewById(R.id.comments);
		imageView = (ImageView) findViewById(R.id.imageView);
		addImageButton = (Button) findViewById(R.id.addImageButton);
		saveButton = (Button) findViewById(R.id.save);
		deleteButton = (Button) findViewById(R.id.delete);
		imageView.setOnClickListener(this);
		addImageButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		String vid = getIntent().getStringExtra("vid");
		String pos = getIntent().getStringExtra("pos");
		// No vid means a new vehicle with rowId 0; a vid such as "12" edits row 12, and a
		// non-numeric vid throws NumberFormatException here.
		rowId = vid == null ? 0 : Integer.parseInt(vid);
		// pos is zero-based: pos "2" gives the vehicle label followed by " #3", and without pos
		// the generic vehicle info title is used.
		title.setText(pos == null ? getResources().getString(R.string.vehicle_info)
				: getResources().getString(R.string.vehicle) + " #" + (Integer.parseInt(pos) + 1));
		((DealershipApplication) getApplicationContext()).applyFontToTextViews(title, backButton);

		// Delete stays hidden for a new vehicle and is shown only once the row has been read.
		deleteButton.setVisibility(View.GONE);
		if (rowId > 0) {
			cursor = dao.getVehicleById(database, rowId);
			// If the _id no longer exists the form falls back to adding a new vehicle, with empty
			// fields and no delete button.
			if (cursor.moveToFirst()) {
				makeInput.setText(cursor.getString(cursor.getColumnIndex("make")));
				modelInput.setText(cursor.getString(cursor.getColumnIndex("model")));
				yearInput.setText(cursor.getString(cursor.getColumnIndex("year")));
				transmissionInput.setText(cursor.getString(cursor.getColumnIndex("transmission")));
				mileageInput.setText(cursor.getString(cursor.getColumnIndex("mileage")));
				vinInput.setText(cursor.getString(cursor.getColumnIndex("vin")));
				commentsInput.setText(cursor.getString(cursor.getColumnIndex("additional_comments")));
				storedImage = cursor.getString(cursor.getColumnIndex("image"));
				deleteButton.setVisibility(View.VISIBLE);
				// A row without a photo leaves the image view as the layout has it.
				if (!TextUtils.isEmpty(storedImage))
					new LoadImageTask(this).execute(storedImage);
			} else {
				rowId = 0;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			// Only Home sets the new_vehicle flag; it returns RESULT_OK, while Back returns
			// RESULT_CANCELED.
			DealershipApplication.putBooleanPreference("new_vehicle", true);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.addImageButton:
			// The chosen image comes back in onActivityResult under PICK_IMAGE.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		case R.id.imageView:
			if (bitmap != null)
				showImagePopup();
			break;
		case R.id.delete:
			// Nothing is sent until the user confirms: Yes goes to DeleteVehicleListener, No to
			// VehicleCancelDialogListener.
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.vehicle_info))
					.setMessage(getResources().getString(R.string.delete_vehicle_message))
					.setPositiveButton(getResources().getString(R.string.yes), new DeleteVehicleListener(this))
					.setNegativeButton(getResources().getString(R.string.no), new VehicleCancelDialogListener(this))
					.create().show();
			break;
		case R.id.save:
			submitVehicle();
			break;
		}
	}

	private void showImagePopup() {
		View content = LayoutInflater.from(this).inflate(R.layout.vehicle_image_popup, null);
		((ImageView) content.findViewById(R.id.popupImage)).setImageBitmap(bitmap);
		// Full-screen both ways; the last argument makes the popup focusable, and its close view
		// dismisses it.
		PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		content.findViewById(R.id.closePopup).setOnClickListener(new DismissPopupListener(this, popupWindow));
		popupWindow.showAtLocation(imageView, Gravity.CENTER, 0, 0);
	}

	private void submitVehicle() {
		String make = makeInput.getText().toString().trim();
		String model = modelInput.getText().toString().trim();
		String year = yearInput.getText().toString().trim();
		// The required fields are checked in the order make, model, year, and only the first empty
		// one is named: make "Ford" with model and year empty shows the please-check text followed
		// by the model label.
		String missing = TextUtils.isEmpty(make) ? getResources().getString(R.string.vehicle_make)
				: TextUtils.isEmpty(model) ? getResources().getString(R.string.vehicle_model)
				: TextUtils.isEmpty(year) ? getResources().getString(R.string.vehicle_year) : null;
		if (missing != null) {
			new MessageDialog(this, getResources().getString(R.string.please_check) + " " + missing);
			return;
		}
		// Connectivity is checked after validation, so an offline user with an empty field sees
		// the field message first.
		if (!DealershipApplication.isNetworkAvailable(this)) {
			new MessageDialog(this, getResources().getString(R.string.no_internet));
			return;
		}
		// A photo picked during this form's life wins; otherwise the row's stored path is sent
		// again.
		String image = DealershipApplication.getVehicleImagePath();
		// values holds the same inputs under the local table's keys (trans, additional) plus rowId
		// under id for the local save.
		values = new Bundle();
		values.putString("userid", userId);
		values.putString("make", make);
		values.putString("model", model);
		values.putString("year", year);
		values.putString("trans", transmissionInput.getText().toString().trim());
		values.putString("mileage", mileageInput.getText().toString().trim());
		values.putString("vin", vinInput.getText().toString().trim());
		values.putString("additional", commentsInput.getText().toString().trim());
		values.putString("image", TextUtils.isEmpty(image) ? storedImage : image);
		values.putInt("id", rowId);
		JSONObject request = new JSONObject();
		try {
			// Editing sends the change action with the server's vehicleid read from the row in
			// cursor; a new vehicle sends the submit action without one.
			if (rowId > 0) {
				request.put("webservice", DealershipApplication.changeVehicleProfileAction);
				request.put("vehicleId", cursor.getString(cursor.getColumnIndex("vehicleid")));
			} else {
				request.put("webservice", DealershipApplication.submitVehicleProfileAction);
			}
			request.put("dealerId", getResources().getString(R.string.dealer_id));
			request.put("userId", userId);
			request.put("make", make);
			request.put("model", model);
			request.put("year", year);
			request.put("transmission", values.getString("trans"));
			request.put("mileage", values.getString("mileage"));
			request.put("vin", values.getString("vin"));
			request.put("comments", values.getString("additional"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		deleteMode = 0;
		new WebServiceTask(context, listener).execute(request.toString());
	}

	@Override
	public void onResponse(String response) {
		// WebServiceTask hands over an empty string when the call fails, and that is reported as a
		// save failure even while a delete is pending.
		if (TextUtils.isEmpty(response)) {
			new MessageDialog(this, getResources().getString(R.string.saved_failiure));
			return;
		}
		try {
			JSONObject result = new JSONObject(response);
			// resultCode arrives as a string; "0" means success for both saves and deletes.
			int code = Integer.parseInt(result.getString("resultCode"));
			if (deleteMode == 1) {
				deleteMode = 0;
				if (code == 0) {
					// The local row is removed only after the server has accepted the delete.
					dao.deleteVehicle(database, rowId);
					new MessageDialog(getBaseContext(), getResources().getString(R.string.delete_success));
					finish();
				} else {
					new MessageDialog(this, getResources().getString(R.string.error_occured));
				}
			} else if (code == 0) {
				// The server's vehicleId is stored with the row so that a later edit can send it
				// back from submitVehicle.
				values.putString("vehicleid", result.getString("vehicleId"));
				// A return of 1 from saveVehicle counts as written; only then is the shared
				// picked-photo path cleared, so the next form starts without it.
				if (dao.saveVehicle(database, values) == 1) {
					DealershipApplication.setVehicleImagePath("");
					showSavedDialog();
				} else {
					new MessageDialog(this, getResources().getString(R.string.saved_failiure));
				}
			} else {
				new MessageDialog(this, getResources().getString(R.string.saved_failiure));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			new MessageDialog(this, getResources().getString(R.string.saved_failiure));
		}
	}

	/**
	 * After a save the user may add another vehicle, while fewer than requestLimit are stored, or
	 * close the form.
	 */
	private void showSavedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.vehicle_info));
		builder.setMessage(getResources().getString(R.string.saved_success));
		// Not cancelable, so the dialog closes only through one of its buttons.
		builder.setCancelable(false);
		// The count includes the row just saved: with a limit of 3, saving the third vehicle
		// leaves only the OK button.
		if (dao.getVehicles(database).getCount() < DealershipApplication.requestLimit)
			builder.setPositiveButton(getResources().getString(R.string.add_vehicle),
					new VehicleProfileNavListener(this));
		builder.setNegativeButton(getResources().getString(R.string.ok), new FinishFormListener(this));
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE) {
			// A cancelled pick or an empty result keeps the earlier photo and path.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				// The content uri string is both stored as the shared image path and loaded into
				// the form at once.
				String path = data.getData().toString();
				DealershipApplication.setVehicleImagePath(path);
				new LoadImageTask(this).execute(path);
			}
		} else if (requestCode == 111) {
			// This vehicle is saved; the form opened from the saved dialog closes it as well.
			if (resultCode == RESULT_OK)
				setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from the image picker.
		DealershipApplication.trackScreenView();
	}
}
