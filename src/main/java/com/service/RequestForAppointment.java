/*
 * Fragment form for requesting a service appointment for one of the user's locally stored
 * vehicles. onCreateView wires the views and sets the date to today; onViewCreated fills the
 * vehicle spinner from the local database and loads the user's profile row into userCursor, which
 * later supplies name, phone and email. The send click checks the fields in a fixed order and
 * shows the first error found. If there is none, it builds a JSON request, adds make, model and
 * year for the vehicle whose id sits at the spinner's position in vehicleIds, and posts it through
 * WebServiceTask. A reply with resultCode 0 shows a thank-you dialog whose OK button clears the
 * form.
 */
package com.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.dealer.CrashHandler;
import app.dealer.InputValidator;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;
import app.dealer.WebServiceTask.ResponseListener;
import app.data.DealerDatabaseHelper;
import app.BaseFragment;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestForAppointment extends BaseFragment implements OnClickListener, ResponseListener {
	
	private DealerDatabaseHelper localStore;
	private Context              context;
	private String               userId;
	/**
	 * Parallel to the spinner entries: index 0 belongs to the placeholder row and stays null, and
	 * index i+1 holds the _id of the i-th vehicle row as text.
	 */
	private String[]             vehicleIds;
	/**
	 * Profile row for the stored user id, null when no id is stored. onViewCreated leaves it on
	 * its first row so onClick can read columns without moving it.
	 */
	private Cursor               userCursor;
	private Cursor               vehicleDetailCursor;
	private Cursor               vehicleCursor;
	private EditText             locationEdit;
	private EditText             serviceEdit;
	private EditText             instructionsEdit;
	private TextView             welcomeText;
	private Button               sendButton;
	private SharedPreferences    prefs;
	private InputValidator       inputValidator;
	private Spinner              vehicleSpinner;
	private ArrayAdapter<String> adapter;
	private SQLiteDatabase       database;
	private RelativeLayout       pickDate;
	TextView                     pickDateValue;
	/**
	 * Date text sent as AppointmentDate, month-day-year with a trailing space, built by
	 * updateDateDisplay.
	 */
	String                       pickdate;
	/**
	 * Picked date parts; the month is zero-based as given by Calendar and DatePicker, so it is
	 * shifted by one only when shown or sent.
	 */
	int                          selectedYear;
	int                          selectedMonth;
	int                          selectedDay;
	private CheckBox             shuttleCheckBox;
	private CheckBox             rentalCheckBox;
	private LinearLayout         locationLayout;
	/**
	 * Checked on send, where 0 blocks the request; updateDateDisplay and onCreateView set it to 1.
	 */
	int                          dateFlag = 1;
	private boolean              serviceValidation;
	/**
	 * This fragment, handed to WebServiceTask so replies reach onResponse.
	 */
	private ResponseListener     responseListener;
	private String               screenTitle;
	private CrashHandler exceptionHandler;
	
	/**
	 * Stores the picked date and rebuilds both the label and the sent string from it.
	 */
	private OnDateSetListener myDateListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;
            updateDateDisplay();

        }

    };

    /**
     * Shifts the zero-based month by one: month 2, day 9 gives "3-9-" followed by the year and a
     * space, in both the label and pickdate.
     */
    final void updateDateDisplay() {
        pickDateValue.setText(new StringBuilder().append(selectedMonth + 1).append("-").append(selectedDay).append("-").append(selectedYear)
                .append(" "));
        pickdate = (selectedMonth + 1) + "-" + selectedDay + "-" + selectedYear + " ";
        dateFlag = 1;
    }

    /**
     * Resets the text fields, both checkboxes, the location row and the spinner placeholder. The
     * picked date and pickdate keep their last values.
     */
    final void clearForm() {
        instructionsEdit.setText("");
        serviceEdit.setText("");
        locationEdit.setText("");
        shuttleCheckBox.setChecked(false);
        rentalCheckBox.setChecked(false);
        locationLayout.setVisibility(View.GONE);
        vehicleSpinner.setSelection(0);

    }

    /**
     * The dialog cannot be cancelled, so only OK dismisses it, and that same click clears the form
     * for a new request.
     */
    private void showThankYouDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.thankyou));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.thankyou_service));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                clearForm();
            }
        });
        builder.create().show();

    }

    private void handleBookingResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resultCode = Integer.parseInt(jsonObject.getString("resultCode"));
            // Only resultCode 0 shows the thank-you dialog; any other code shows nothing.
            if (resultCode == 0) {
                showThankYouDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response) {
        // Null or empty replies are ignored, so the form is not cleared.
        if(response == null || TextUtils.isEmpty(response))
            return;
        handleBookingResponse(response);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.request_appointment, container, false);
		screenTitle = getResources().getString(R.string.service_appointment_screen);
		context = getActivity();
		DealershipApplication.setCustomDimension(screenTitle);
		exceptionHandler = new CrashHandler(context);
		// Installs CrashHandler as the process-wide default handler for uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		responseListener = this;
		locationLayout = (LinearLayout) view.findViewById(R.id.locationlayout);
		locationEdit = (EditText) view.findViewById(R.id.location_Val);
		// The location row stays hidden until the shuttle or rental box is checked.
		locationLayout.setVisibility(View.GONE);
		inputValidator = new InputValidator();
		database = DealershipApplication.getDatabase(context);
		localStore = DealershipApplication.getDbHelper(context);
		prefs = context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		userId = prefs.getString("user_id", null);
		vehicleSpinner = (Spinner) view.findViewById(R.id.vehicle);
		serviceEdit = (EditText) view.findViewById(R.id.service);
		// Capitalizes the first letter of each word typed in the service and location fields.
		serviceEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		locationEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		welcomeText = (TextView) view.findViewById(R.id.welcome);
		instructionsEdit = (EditText) view.findViewById(R.id.instr);
		instructionsEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		sendButton = (Button) view.findViewById(R.id.send);
		pickDate = (RelativeLayout) view.findViewById(R.id.pickDate);
		pickDateValue = (TextView) view.findViewById(R.id.pickDateValue);
		shuttleCheckBox = (CheckBox) view.findViewById(R.id.service_checkBox1);
		rentalCheckBox = (CheckBox) view.findViewById(R.id.service_checkBox2);
		shuttleCheckBox.setOnClickListener(this);
		rentalCheckBox.setOnClickListener(this);
		pickDate.setOnClickListener(this);
		// The picker starts at today, and updateDateDisplay fills pickdate so a request can be
		// sent without opening the picker.
		Calendar c = Calendar.getInstance();
		selectedYear = c.get(Calendar.YEAR);
		selectedMonth = c.get(Calendar.MONTH);
		selectedDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
		dateFlag = 1;
		instructionsEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Enter in the instructions field hides the keyboard and consumes the
					// key-down, so no newline is inserted.
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
		// Needs localStore and database set in onCreateView, so it runs here after the view
		// exists.
		loadVehicles();
		prefs = context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		userId = prefs.getString("user_id", null);
		if (userId != null) {
			userCursor = localStore.getUserProfile(database, userId);
			// Only the first profile row is used. The loop breaks at once, leaving the cursor on
			// that row for the send click.
			if (userCursor.getCount() > 0) {
				while (userCursor.moveToNext()) {
					welcomeText.setText(getResources().getString(R.string.welcome_back) + " "
							+ userCursor.getString(userCursor.getColumnIndex("fname")) + "!");
					break;
				}
			}
		}
		sendButton.setOnClickListener(this);
	}

	/**
	 * Builds the spinner list with a placeholder first. For example, two vehicle rows give three
	 * items (placeholder, the vehicle label " #1 - " and the first model, then " #2 - " and the
	 * second model) and a vehicleIds array of length 3.
	 */
	public void loadVehicles() {
		List<String> vehicles = new ArrayList<String>();
		vehicleCursor = localStore.getVehicles(database);
		vehicleIds = new String[vehicleCursor.getCount() + 1];
		vehicles.add(getResources().getString(R.string.select_vehicle));
		for (int i = 0; i < vehicleCursor.getCount(); i++) {
			if (vehicleCursor.moveToNext()) {
				vehicles.add(getResources().getString(R.string.vehicle) + " #" + (i + 1) + " - "
						+ vehicleCursor.getString(vehicleCursor.getColumnIndex("model")));
				// The id is stored as text here and parsed back with Integer.parseInt on send.
				vehicleIds[i + 1] = vehicleCursor.getLong(vehicleCursor.getColumnIndex("_id")) + "";
			}
		}
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, vehicles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleSpinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.send:
				JSONObject jsonObject;
				String errorMessage = "";
				// Hiding keyboard if user submits the form

				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// The result is kept in serviceValidation and used in the service check below.
				serviceValidation = inputValidator.validate(DealershipApplication.pendingCount, serviceEdit.getText().toString().trim());

				// A stored user id without a local profile row leaves no name or contact to send.
				if (userCursor != null && userCursor.getCount() == 0) {
					errorMessage = "Please create your profile first";
				} else if (vehicleSpinner.getSelectedItemPosition() == 0) {
					errorMessage = getResources().getString(R.string.please_check_select) + " " + getResources().getString(R.string.vehicle);
				} else if (dateFlag == 0) {
					errorMessage = " Select Valid Date ";
				}

				else if (TextUtils.isEmpty(serviceEdit.getText().toString().trim()) || !serviceValidation) {
					// A failed service check also empties the field.
					errorMessage = getResources().getString(R.string.please_check) + " " + getResources().getString(R.string.service_type);
					serviceEdit.setText("");

				}

				else if (rentalCheckBox.isChecked()) {
					// Shuttle and rental each require a location. errorMessage is still empty on
					// these branches, so the message is just the please-check text, a space and
					// the location label.
					errorMessage = (locationEdit.length() == 0) ? errorMessage + getResources().getString(R.string.please_check) + " "
							+ getResources().getString(R.string.tolocation) + errorMessage : errorMessage;
				} else if (shuttleCheckBox.isChecked()) {
					errorMessage = (locationEdit.length() == 0) ? errorMessage + getResources().getString(R.string.please_check) + " "
							+ getResources().getString(R.string.tolocation) + errorMessage : errorMessage;
				}

				if (TextUtils.isEmpty(errorMessage)) {
					jsonObject = new JSONObject();
					try {
						jsonObject.put("webservice", DealershipApplication.submitApplnInfoAction);
						jsonObject.put("dealerId", getResources().getString(R.string.dealer_id));
						jsonObject.put("userId", userId);
						// These reads rely on userCursor already being on the profile row
						// positioned by onViewCreated.
						jsonObject.put("AppointmentFirstName", userCursor.getString(userCursor.getColumnIndex("fname")));
						jsonObject.put("AppointmentLastName", userCursor.getString(userCursor.getColumnIndex("lname")));
						jsonObject.put("AppointmentPhoneNumber", userCursor.getString(userCursor.getColumnIndex("phone")));
						jsonObject.put("AppointmentEmail", userCursor.getString(userCursor.getColumnIndex("email")));
						jsonObject.put("AppointmentService", serviceEdit.getText().toString());
						// Both options default to 0. Rental is applied last, so it would win if
						// both boxes were checked, though the click handlers keep at most one
						// checked.
						jsonObject.put("CarRental", 0);
						jsonObject.put("RequireShuttle", 0);
						jsonObject.put("location", locationEdit.getText().toString());
						if (shuttleCheckBox.isChecked()) {
							jsonObject.put("RequireShuttle", 1);
							jsonObject.put("location", locationEdit.getText().toString());
							jsonObject.put("CarRental", 0);
						}
						if (rentalCheckBox.isChecked()) {
							jsonObject.put("CarRental", 1);
							jsonObject.put("RequireShuttle", 0);
							jsonObject.put("location", locationEdit.getText().toString());
						}

						jsonObject.put("AppointmentDate", pickdate);
						// The spinner position indexes vehicleIds. The checks above ensure it is
						// above 0, so the placeholder's null entry is never parsed.
						vehicleDetailCursor = localStore.getVehicleById(database, Integer.parseInt(vehicleIds[vehicleSpinner
								.getSelectedItemPosition()]));
						if (vehicleDetailCursor.getCount() > 0) {
							while (vehicleDetailCursor.moveToNext()) {
								jsonObject.put("AppointmentMake",
										vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("make")));
								jsonObject.put("AppointmentModel",
										vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("model")));
								jsonObject.put("AppointmentCarYear",
										vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("year")));
								break;
							}
						}
						jsonObject.put("AppointmentAdditionalInfo", instructionsEdit.getText().toString());
					} catch (JSONException ex) {
						ex.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Sending requires a user_id key in preferences; without it nothing is sent
					// and no message appears.
					if (prefs.contains("user_id")) {
						if (DealershipApplication.isNetworkAvailable(context)) {
							WebServiceTask webServiceTask = new WebServiceTask(context, responseListener);
							webServiceTask.execute(jsonObject.toString());
						} else {
							new MessageDialog(context, context.getResources().getString(R.string.no_internet));
						}
					}
				} else {
					new MessageDialog(context, errorMessage);
				}
				break;

			case R.id.pickDate:
				// The picker opens at the current selection.
				DatePickerDialog dialog = new DatePickerDialog(context, myDateListener, selectedYear, selectedMonth, selectedDay);
				// The minimum is now minus one second, so today stays selectable and earlier days
				// are blocked.
				dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
				dialog.show();
				break;

			case R.id.service_checkBox1:
				// The checkbox has already toggled when this runs. Checking shuttle unchecks
				// rental and shows the location row; unchecking it leaves both off, so the row is
				// hidden again.
				locationLayout.setVisibility(LinearLayout.VISIBLE);
				// to check only one option
				if (rentalCheckBox.isChecked()) {
					rentalCheckBox.setChecked(false);
				}
				if (!rentalCheckBox.isChecked() && !shuttleCheckBox.isChecked()) {
					locationLayout.setVisibility(View.GONE);
				}

				break;
			case R.id.service_checkBox2:
				// Mirrors the shuttle case: checking rental unchecks shuttle, and unchecking it
				// hides the location row.
				locationLayout.setVisibility(LinearLayout.VISIBLE);
				// to check only one option
				if (shuttleCheckBox.isChecked()) {
					shuttleCheckBox.setChecked(false);
				}
				if (!rentalCheckBox.isChecked() && !shuttleCheckBox.isChecked()) {
					locationLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}
}
