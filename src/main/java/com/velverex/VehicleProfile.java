/*
 * Lists the stored vehicles and, while there are fewer than DealershipApplication.requestLimit,
 * adds an add-vehicle row at the end. onResume rebuilds the list from the repository each time the
 * screen comes to the front. It keeps labels and ids parallel, so a row position maps to a vehicle
 * id, with "0" marking the add row. Row clicks go to VehicleItemClickListener. Back and home close
 * the screen, and a child started with request 111 that returns RESULT_OK closes it too.
 */
package com.velverex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

/**
 * My vehicle profiles activity
 */
public class VehicleProfile extends BaseActivity implements
        android.view.View.OnClickListener {

    // Dao hndlr obj
    private DealerDatabaseHelper repository;
    private SQLiteDatabase database;
    Cursor vehicleCursor;
    DealershipApplication app;
    // Headers
    RelativeLayout headerLayout;
    TextView titleView;
    Button backButton,homeButton;
    // Variables
    String[] labels, ids;
    VehicleAdapter vehicleAdapter;
    ListView vehicleList;
    // Non-zero when the add vehicle row is shown
    int addRowPosition = 0;
    Context context;
    private CrashHandler crashHandler;
	private String screenName;

    /**
     * List adapter with customized row view
     */
    public class VehicleAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] labels;
        private final String[] ids;

        public VehicleAdapter(Context context, String[] labels, String[] ids) {
            super(context, R.layout.listitem, labels);
            this.context = context;
            this.labels = labels;
            this.ids = ids;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, so styling applied to the add row never
            // carries over to vehicle rows.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listitem, parent, false);
            RelativeLayout listItem = (RelativeLayout) rowView
                    .findViewById(R.id.listRL);
            TextView listItemText = (TextView) rowView
                    .findViewById(R.id.listItemText);
            ImageView addImage = (ImageView) rowView
                    .findViewById(R.id.listImageAdd);
            listItemText.setText(labels[position]);
            // With the add row present, it sits at the last position. For example, 2 vehicles give
            // ids of length 3, so position 2 gets the plus image and the input-box background.
            if (addRowPosition != 0
                    && position == ids.length - 1) {
                // This is add vehicle row which will be shown at last of list
                addImage.setVisibility(View.VISIBLE);
                listItem.setPadding(5, 3, 5, 3);
                listItem.setBackgroundResource(R.drawable.shape_input_box);

            }
            app.applyFontToTextViews(listItemText);
            return rowView;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 111 is handled. When it returns RESULT_OK, this screen passes RESULT_OK up
        // and closes.
        switch (requestCode) {
        case 111:
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;
        }
    }

	 @Override
	public void onBackPressed() {
		 DealershipApplication.clearCustomDimension();
		 super.onBackPressed();
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.back:
        	DealershipApplication.trackEvent(
                    "button_click",
                    getResources().getString(R.string.back_clicked));
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.home:
        	DealershipApplication.trackEvent(
                    "button_click",
                    getResources().getString(R.string.home_clicked));
        	// Sets new_vehicle and returns RESULT_OK, which screens that close on RESULT_OK pass
        	// further up.
        	DealershipApplication.putBooleanPreference("new_vehicle", true);
            setResult(RESULT_OK);
            finish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_profile);
        app = (DealershipApplication) getApplicationContext();
        screenName = getResources().getString(R.string.vehicle_profile_list_screen);
		 DealershipApplication.setCustomDimension(screenName);
        headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
         titleView=(TextView)findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.vehicle_info));
        backButton=(Button)findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // Initialize crash handler
        crashHandler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        headerLayout.setBackgroundResource(R.drawable.settings_top_bg);
        app.applyFontToTextViews(titleView,backButton);

       // context is set here and used by onResume, which always runs after onCreate.
       context = this;
            database = DealershipApplication.getDatabase(context);
            repository = DealershipApplication.getDbHelper(context);

        vehicleList = (ListView) findViewById(R.id.vehicleList);
        homeButton=(Button)findViewById(R.id.home);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);

    }
    @Override
	protected void onDestroy() {
    	DealershipApplication.clearCustomDimension();
    	super.onDestroy();
	}

    /**
     * Set up vehicle list on resume and handle click events
     */
    @Override
    protected void onResume() {
        super.onResume();
            // The database and helper are fetched again on every resume before the vehicles are
            // queried.
            database = DealershipApplication.getDatabase(context);
            repository = DealershipApplication.getDbHelper(context);

        vehicleCursor = repository.getVehicles(database);
        // set up vehicle list

        if (vehicleCursor.getCount() < DealershipApplication.requestLimit) {
            labels = new String[vehicleCursor.getCount() + 1];
            ids = new String[vehicleCursor.getCount() + 1];
            labels[vehicleCursor.getCount()] = getResources().getString(
                    R.string.add_vehicle);
            ids[vehicleCursor.getCount()] = "0";
            addRowPosition = vehicleCursor.getCount() + 1;
        } else {
            labels = new String[vehicleCursor.getCount()];
            ids = new String[vehicleCursor.getCount()];
            addRowPosition = 0;
        }

        // The cursor starts before its first row, so the first moveToNext lands on row 0. Each
        // label is the vehicle string, then " #", the position counted from 1, " - " and the
        // model. Each id is the row's _id as text.
        for (int i = 0; i < vehicleCursor.getCount(); i++) {
            if (vehicleCursor.moveToNext()) {
                labels[i] = getResources().getString(R.string.vehicle) + " #"
                        + (i + 1)
                        + " - "
                        + vehicleCursor.getString(vehicleCursor
                                .getColumnIndex("model"));
                ids[i] = ""
                        + vehicleCursor.getLong(vehicleCursor
                                .getColumnIndex("_id"));
            }
        }
        // A new adapter and click listener are set on every resume, so vehicles added or removed
        // in a child screen show up on return.
        vehicleAdapter = new VehicleAdapter(this, labels, ids);
        vehicleList.setAdapter(vehicleAdapter);
        vehicleList.setOnItemClickListener(new VehicleItemClickListener(this));
    }
    @Override
	protected void onStart() {
		super.onStart();
		// Each time the screen starts, a screen view is tracked through
		// DealershipApplication.trackScreenView.
		DealershipApplication.trackScreenView();
	}
}
