/*
 * Drives a service feedback form fragment with a vehicle spinner, service and comment fields, a
 * date field and four rows of five rating check boxes. onCreateView binds the views, checks the
 * fifth box of each row, sets all four ratings to 4 and shows today's date. onResume fills the
 * spinner from the vehicle table and attaches the submit listener. Tapping the date row opens a
 * date dialog capped at the current time, and a server reply with resultCode 0 shows a thank-you
 * dialog. resetForm puts the form back to its starting values.
 */
package com.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.BaseFragment;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.WebServiceTask.ResponseListener;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/*
* Java class for display service feedback
*/
public class ServiceFeedback extends BaseFragment implements View.OnClickListener,DatePickerDialog.OnDateSetListener,ResponseListener{
	
	TextView dateValueView;
	private RelativeLayout datePickerLayout;
	private Button sendButton;
	CheckBox cb1;
	CheckBox cb2;
	CheckBox cb3;
	CheckBox cb4;
	CheckBox cb5;
	CheckBox courtesyCb1;
	CheckBox courtesyCb2;
	CheckBox courtesyCb3;
	CheckBox courtesyCb4;
	CheckBox courtesyCb5;
	CheckBox qualityCb1;
	CheckBox qualityCb2;
	CheckBox qualityCb3;
	CheckBox qualityCb4;
	CheckBox qualityCb5;
	CheckBox timelineCb1;
	CheckBox timelineCb2;
	CheckBox timelineCb3;
	CheckBox timelineCb4;
	CheckBox timelineCb5;
	/**
	 * Each of these names points to the same view as the matching cb, courtesyCb, qualityCb or
	 * timelineCb field, because onCreateView assigns both in one statement.
	 */
	CheckBox serviceCheckBox1, serviceCheckBox2, serviceCheckBox3, serviceCheckBox4, serviceCheckBox5;
	CheckBox courtesyCheckBox1, courtesyCheckBox2, courtesyCheckBox3, courtesyCheckBox4, courtesyCheckBox5;
	CheckBox qualityCheckBox1, qualityCheckBox2, qualityCheckBox3, qualityCheckBox4, qualityCheckBox5;
	CheckBox timelineCheckBox1, timelineCheckBox2, timelineCheckBox3, timelineCheckBox4, timelineCheckBox5;
	Spinner vehicle;
	EditText editService;
	/**
	 * Date shown in the date field and used to seed the date dialog; month is zero-based as
	 * Calendar gives it.
	 */
	int year;
    int month;
    int day;
    private TextView txtComment;
    EditText etComment;
	private TextView titlebar;
	private RelativeLayout topBar;
	private DealershipApplication app;
	private ArrayAdapter<String> spinnerAdapter; //  Vehicles
	private Cursor cur;
	int dateFlag = 1;
	/**
	 * Vehicle row ids as strings, indexed by spinner position; slot 0 stays null because position
	 * 0 is the select-vehicle prompt.
	 */
	String[] vehIds;
	String[] ratingLabels = { "Very Poor", "Poor", "Average", "Good", "Excellent" };
	Context context;
	SQLiteDatabase database;
	DealerDatabaseHelper dbHelper;
	String selectedDate;
	private CrashHandler crashHandler;
	/**
	 * One entry per rating row, all set to 4 in onCreateView at the same point where the fifth box
	 * of each row is checked.
	 */
	int[] ratings = {0, 0, 0, 0};
	private Button home;
	private Button back;
	ResponseListener responseListener;
	SharedPreferences preferences;
	Cursor vehicleCursor;
	String userId;
	
	/**
	 * The date dialog built in onCreateDialog reports to this listener, not to the fragment's own
	 * onDateSet.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener = new FeedbackDateSetListener(this);

	@Override
	public void onResume() {
		// loadVehicles reads vehicle, dbHelper and database, which onCreateView assigns, so it
		// needs onCreateView to have run first.
		loadVehicles();
		// A new listener is built on every resume and replaces the previous one on the button.
		sendButton.setOnClickListener(new FeedbackSubmitClickListener(this));
		super.onResume();
	}
    
    /**
     * Builds the spinner list with the localized prompt at position 0, then one entry per vehicle
     * row made of the vehicle string, " #n - " and the model, storing each row's _id in vehIds at
     * the same position. With two rows the list has 3 entries, and vehIds[1] and vehIds[2] hold
     * their ids.
     */
    public void loadVehicles() {
		List<String> list = new ArrayList<String>();
		cur = dbHelper.getVehicles(database);
		// One slot more than the row count, so ids line up with spinner positions after the
		// prompt.
		vehIds=new String[cur.getCount()+1];
		list.add(getResources().getString(R.string.select_vehicle));
		for (int i = 0; i < cur.getCount(); i++) {
			// If moveToNext fails, that entry is skipped and its id slot stays null.
			if (cur.moveToNext()) {
				list.add(getResources().getString(R.string.vehicle)+" #" + (i+1) + " - "
						+ cur.getString(cur.getColumnIndex("model")));
				vehIds[i+1]=cur.getLong(cur.getColumnIndex("_id"))+"";
			}
		}
		spinnerAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, list);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicle.setAdapter(spinnerAdapter);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		

		View view = inflater.inflate(R.layout.service_feedback, container, false);
		
		DealershipApplication.setCustomDimension(getResources().getString(R.string.service_feedback_btn));
		
		 app = (DealershipApplication) getActivity().getApplicationContext();

			topBar = (RelativeLayout) view.findViewById(R.id.mainheader);
			titlebar = (TextView) view.findViewById(R.id.title);
			titlebar.setText(getResources().getString(R.string.feedback));
			back = (Button) view.findViewById(R.id.back);
			back.setVisibility(View.INVISIBLE);
			getActivity().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.central_bg));
			ratings[0] = 4;
			ratings[1] = 4;
			ratings[2] = 4;
			ratings[3] = 4;
			responseListener =this;
		    crashHandler = new CrashHandler(getActivity());
		    // The handler becomes the default for every thread in the process, replacing any
		    // handler set before it.
		    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		    home = (Button) view.findViewById(R.id.home);
			    home.setVisibility(View.VISIBLE);
				home.setOnClickListener(ServiceFeedback.this);
				  topBar.setBackgroundResource(R.drawable.topbg_feedback);
		    app.applyFontToTextViews(new TextView[]{titlebar});
		
		context = getActivity();
		database = DealershipApplication.getDatabase(context);
		dbHelper = DealershipApplication.getDbHelper(context);
		vehicle = (Spinner) view.findViewById(R.id.vehicle);
		editService = (EditText) view.findViewById(R.id.service);
		etComment  = (EditText) view.findViewById(R.id.comment);
		editService.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		datePickerLayout = (RelativeLayout) view.findViewById(R.id.pickDate);
		dateValueView = (TextView) view.findViewById(R.id.pickDateValue);
		txtComment = (TextView) view.findViewById(R.id.commentTxt);
		txtComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		sendButton = (Button) view.findViewById(R.id.send);
		
		cb1 = serviceCheckBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
		cb2 = serviceCheckBox2 = (CheckBox) view.findViewById(R.id.checkBox2);
		cb3 = serviceCheckBox3 = (CheckBox) view.findViewById(R.id.checkBox3);
		cb4 = serviceCheckBox4 = (CheckBox) view.findViewById(R.id.checkBox4);
		cb5 = serviceCheckBox5 = (CheckBox) view.findViewById(R.id.checkBox5);
		// Checked before the listener is attached, so this default does not reach
		// checkChangeListener; the other three rows follow the same order.
		cb5.setChecked(true);
		cb1.setOnCheckedChangeListener(checkChangeListener);
		cb2.setOnCheckedChangeListener(checkChangeListener);
		cb3.setOnCheckedChangeListener(checkChangeListener);
		cb4.setOnCheckedChangeListener(checkChangeListener);
		cb5.setOnCheckedChangeListener(checkChangeListener);

		courtesyCb1 = courtesyCheckBox1 = (CheckBox) view.findViewById(R.id.courtesyCheckBox1);
		courtesyCb2 = courtesyCheckBox2 = (CheckBox) view.findViewById(R.id.courtesyCheckBox2);
		courtesyCb3 = courtesyCheckBox3 = (CheckBox) view.findViewById(R.id.courtesyCheckBox3);
		courtesyCb4 = courtesyCheckBox4 = (CheckBox) view.findViewById(R.id.courtesyCheckBox4);
		courtesyCb5 = courtesyCheckBox5 = (CheckBox) view.findViewById(R.id.courtesyCheckBox5);
		courtesyCb5.setChecked(true);
		courtesyCb1.setOnCheckedChangeListener(checkChangeListener);
		courtesyCb2.setOnCheckedChangeListener(checkChangeListener);
		courtesyCb3.setOnCheckedChangeListener(checkChangeListener);
		courtesyCb4.setOnCheckedChangeListener(checkChangeListener);
		courtesyCb5.setOnCheckedChangeListener(checkChangeListener);
		qualityCb1 = qualityCheckBox1 = (CheckBox) view.findViewById(R.id.qualityCheckBox1);
		qualityCb2 = qualityCheckBox2 = (CheckBox) view.findViewById(R.id.qualityCheckBox2);
		qualityCb3 = qualityCheckBox3 = (CheckBox) view.findViewById(R.id.qualityCheckBox3);
		qualityCb4 = qualityCheckBox4 = (CheckBox) view.findViewById(R.id.qualityCheckBox4);
		qualityCb5 = qualityCheckBox5 = (CheckBox) view.findViewById(R.id.qualityCheckBox5);
		qualityCb5.setChecked(true);
		qualityCb1.setOnCheckedChangeListener(checkChangeListener);
		qualityCb2.setOnCheckedChangeListener(checkChangeListener);
		qualityCb3.setOnCheckedChangeListener(checkChangeListener);
		qualityCb4.setOnCheckedChangeListener(checkChangeListener);
		qualityCb5.setOnCheckedChangeListener(checkChangeListener);
		timelineCb1 = timelineCheckBox1 = (CheckBox) view.findViewById(R.id.timelineCheckBox1);
		timelineCb2 = timelineCheckBox2 = (CheckBox) view.findViewById(R.id.timelineCheckBox2);
		timelineCb3 = timelineCheckBox3 = (CheckBox) view.findViewById(R.id.timelineCheckBox3);
		timelineCb4 = timelineCheckBox4 = (CheckBox) view.findViewById(R.id.timelineCheckBox4);
		timelineCb5 = timelineCheckBox5 = (CheckBox) view.findViewById(R.id.timelineCheckBox5);
		timelineCb5.setChecked(true);
		timelineCb1.setOnCheckedChangeListener(checkChangeListener);
		timelineCb2.setOnCheckedChangeListener(checkChangeListener);
		timelineCb3.setOnCheckedChangeListener(checkChangeListener);
		timelineCb4.setOnCheckedChangeListener(checkChangeListener);
		timelineCb5.setOnCheckedChangeListener(checkChangeListener);

		datePickerLayout.setOnClickListener(new DatePickerClickListener(this));
		 // Today's date from the device clock seeds the date fields and text; month stays
		 // zero-based here and updateDateText adds one.
		 final Calendar c = Calendar.getInstance();
	     year= c.get(Calendar.YEAR);
	     month= c.get(Calendar.MONTH);
	     day = c.get(Calendar.DAY_OF_MONTH);
	      updateDateText();
	      dateFlag = 1;
		
		return view;
	}
    
    /**
     * Builds a dialog for id 0 only: a DatePickerDialog starting at the stored year, month and
     * day. Any other id returns null, which DatePickerClickListener checks before showing.
     */
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
    	final Calendar c = Calendar.getInstance();
        switch (id) {
        case 0:
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), pDateSetListener, year, month, day);
            // getDatePicker exists from API 11, so older devices get no upper limit; on newer
            // ones, days after now cannot be picked.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            	 datePickerDialog.getDatePicker().setMaxDate( System.currentTimeMillis());
            }
            return datePickerDialog;
        }
        return null;
}
    /**
     * Writes the stored date as month-day-year with a trailing space to both the date view and
     * selectedDate; month 0 and day 7 give "1-7-" followed by the year and a space.
     */
    private void updateDateText(){
    	dateValueView
		.setText((month+1) + "-" + day + "-" + year+" ");
    	selectedDate = (month+1) + "-" + day + "-" + year+" " ;
	   
    }
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new RatingCheckedChangeListener(this);
	
	@Override
	public void onResponse(String response) {
		
		// Null or empty replies are dropped before any parsing.
		if(response!=null && !TextUtils.isEmpty(response)){
			handleResponse(response);
		}
		
	}

	/**
	 * Only a resultCode of 0 gets a reaction and other codes do nothing; bad JSON, a missing key
	 * or a non-numeric code are caught and printed.
	 */
	public void handleResponse(String pResponse) {
		try {
			JSONObject json = new JSONObject(pResponse);
			// getString also returns a JSON number as text, so the code may arrive as 0 or as "0".
			int resultCode = Integer.parseInt(json.getString("resultCode"));
			if (resultCode == 0) {
				showThankYouDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	private void showThankYouDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.thankyou));
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setMessage(getResources().getString(R.string.thankyou_feedback));
		builder.setPositiveButton(getResources().getString(R.string.back_to_feedback), new FeedbackCancelClickListener(this));
		builder.setNegativeButton(getResources().getString(R.string.cancel), new FeedbackFinishClickListener(this));

		// Start the Dialog.
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	

	
	/**
	 * Puts the form back to its starting values: the prompt is selected, both texts are emptied,
	 * the date text is rebuilt from the current year, month and day fields, and only the fifth box
	 * of each row is checked.
	 */
	final void resetForm() {
		vehicle.setSelection(0);
		editService.setText("");
		etComment.setText("");
		updateDateText();
		// Unlike in onCreateView, the listener is attached by now, so each of these changes
		// reaches checkChangeListener; in every row, boxes 1 to 4 are cleared before box 5 is set.
		timelineCb1.setChecked(false);
		timelineCb2.setChecked(false);
		timelineCb3.setChecked(false);
		timelineCb4.setChecked(false);
		timelineCb5.setChecked(true);
		qualityCb1.setChecked(false);
		qualityCb2.setChecked(false);
		qualityCb3.setChecked(false);
		qualityCb4.setChecked(false);
		qualityCb5.setChecked(true);
		courtesyCb1.setChecked(false);
		courtesyCb2.setChecked(false);
		courtesyCb3.setChecked(false);
		courtesyCb4.setChecked(false);
		courtesyCb5.setChecked(true);
		cb1.setChecked(false);
		cb2.setChecked(false);
		cb3.setChecked(false);
		cb4.setChecked(false);
		cb5.setChecked(true);
		
	}

	@Override
	public void onClick(View v) {
		
		// onCreateView registers only home with this listener and hides back; the back case sets
		// RESULT_CANCELED without finishing.
		switch(v.getId())
		{
			case R.id.back:
				getActivity().setResult(Activity.RESULT_CANCELED);
				break;
				
			case R.id.home:
				// RESULT_OK closes the host tab activity, and ServiceReminder answers RESULT_OK
				// from ServiceTabController by opening Main.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				break;
		}
		
	}
	/**
	 * Left empty; the date dialog is built with pDateSetListener, so picks arrive there.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		
	}

}
