/*
 * Shows the collision reports stored in the local database as a list, with an extra "add new" row
 * while fewer than DealershipApplication.requestLimit reports exist, and lets the user ask to
 * delete a report. onCreate wires the header buttons and gets the database; onResume reads the
 * collisions into the parallel arrays that CollisionAdapter draws. confirmDelete records the
 * chosen id in pendingDeleteId and shows a yes/no dialog. A later non-empty response passed to
 * onResponse goes to handleDeleteResponse, which removes that row locally on resultCode 0 and
 * calls onResume again to rebuild the list.
 */
package com.zalvorio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
 * This Activity shows the User the list of all the Collision Reports.
 *
 */
public class CollisionInfo extends BaseActivity implements View.OnClickListener,WebServiceTask.ResponseListener {
	private DealershipApplication app;
    private RelativeLayout headerLayout;
    private Button backButton, homeButton;
    private TextView titleView;
    private CollisionAdapter adapter;
    private ListView vehicleList;
    /**
     * Position of the "add new" row when one exists, otherwise 0. With no reports the add row also
     * sits at 0, so getView also checks for a one-element array to tell these cases apart.
     */
    private int addNewIndex = 0;
    private String[] titles;
    String[] ids,vehicles,collisionIds;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	int selectedIndex;
	private Cursor cursor;
	private SQLiteDatabase db;
	private DealerDatabaseHelper store;
	private String screenTitle;
    private String logTag = "Collision Information:::";
    private CrashHandler exceptionHandler;
	Context context;
	WebServiceTask.ResponseListener resultListener;
	/**
	 * Set by confirmDelete and read by handleDeleteResponse. While it is null, a success response
	 * deletes nothing.
	 */
	private String pendingDeleteId = null;

	@Override
	public void onBackPressed() {
		// Pairs with setCustomDimension in onCreate so the screen label does not carry over to the
		// next screen.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Back reports RESULT_CANCELED and goes through onBackPressed. Home reports RESULT_OK and
		// finishes directly; onDestroy then clears the dimension.
		switch (v.getId()) {
			case R.id.back:
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
				setResult(RESULT_CANCELED);
				onBackPressed();
				break;
			case R.id.home:
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
				setResult(RESULT_OK);
				finish();
				break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_profile);
        prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		editor = prefs.edit();
        screenTitle = getResources().getString(R.string.collistion_screen);
		DealershipApplication.setCustomDimension(screenTitle);
        resultListener = this;
        app = (DealershipApplication) getApplicationContext();
        headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
        titleView = (TextView) findViewById(R.id.title); 
        titleView.setText(getResources().getString(R.string.collision_info));
        homeButton = (Button) findViewById(R.id.home);
        homeButton.setVisibility(View.VISIBLE);
        backButton = (Button) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        headerLayout.setBackgroundResource(R.drawable.top_bg_coll);
        app.applyFontToTextViews(titleView, backButton);
        //set default exception handler
        context = this;
        exceptionHandler = new CrashHandler(context);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // CrashHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		db = DealershipApplication.getDatabase(context);
        store = DealershipApplication.getDbHelper(context);
        vehicleList = (ListView)findViewById(R.id.vehicleList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again because onResume also runs on every return to the screen and when
		// handleDeleteResponse calls it after a delete. Each run rebuilds the list from the
		// current table.
		db = DealershipApplication.getDatabase(context);
        store = DealershipApplication.getDbHelper(context);
        cursor = store.getCollisions(db);
        if(cursor!=null) {
        	// Example: 2 stored reports below the limit give arrays of length 3. Slot 2 is titled
        	// "add new" with id "0", and addNewIndex becomes 2. At or over the limit the arrays
        	// still have one extra slot, but it stays null and addNewIndex is 0.
        	if(cursor.getCount()<DealershipApplication.requestLimit) {
				titles = new String[cursor.getCount()+1];
				ids = new String[cursor.getCount()+1];
				collisionIds = new String[cursor.getCount()+1];
				vehicles = new String[cursor.getCount()+1];
				titles[cursor.getCount()] = getResources().getString(R.string.add_newcollisionn);
				ids[cursor.getCount()] = "0";
				addNewIndex = cursor.getCount();
        	} else  {
				titles = new String[cursor.getCount()+1];
				ids = new String[cursor.getCount()+1];
				collisionIds = new String[cursor.getCount()+1];
				vehicles = new String[cursor.getCount()+1];
				addNewIndex = 0;
        	} 
    		// moveToNext starts from before the first row, so row i fills slot i. Titles are
    		// numbered from 1.
    		for(int i = 0;i<cursor.getCount();i++) {
    			if(cursor.moveToNext()) {
    				titles[i] = getResources().getString(R.string.collision)+" #"+(i+1);
    				ids[i] = cursor.getLong(cursor.getColumnIndex("_id"))+"";
    				collisionIds[i] = cursor.getInt(cursor.getColumnIndex("collision_id"))+"";
    				vehicles[i] = cursor.getString(cursor.getColumnIndex("collision_vehicle"));

    			}
    		}
    		// Closed before the adapter is built; the adapter only keeps the copied arrays.
    		cursor.close();
            adapter = new CollisionAdapter(this, titles,collisionIds,vehicles); 
            vehicleList.setAdapter(adapter);
			vehicleList.setOnItemClickListener(new CollisionItemClickListener(this));
        }
        setSoftInputAdjust();
	}

	/**
	 * The id is stored before the dialog is shown so that a later server response can remove the
	 * matching local row. Any failure building the dialog is printed and swallowed.
	 */
	final void confirmDelete(String collId,String collTitle) {
		try {
			pendingDeleteId = collId;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getString(R.string.collisiontab));
			alertDialog.setMessage(getResources().getString(R.string.collision_report_delete)+" "+collTitle+"?");
			alertDialog.setPositiveButton(getResources().getString(R.string.yes), new CollisionDeleteConfirmListener(this, collId) );
			alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogCancelListener(this));
			alertDialog.create().show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setSoftInputAdjust() {
		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Row text comes from its own rule below rather than from the titles passed to super. The
	 * vehicles and collisionIds arrays are indexed by the same position, so all three arrays must
	 * have equal length.
	 */
	public class CollisionAdapter extends ArrayAdapter<String> {
		final CollisionInfo collisionInfo = CollisionInfo.this;
		private final Context context;
		private final String[] vehicles;
		private final String[] collisionIds;
	
		 public CollisionAdapter(Context context,String[] titles,String[] collisionIds,String[] vehicles) {
		 	super(context, R.layout.collision_report_list,titles);
		 	this.context = context;
		 	this.vehicles = vehicles;
			this.collisionIds = collisionIds;
			
		 }
	
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		 	LayoutInflater inflater = (LayoutInflater) context
		 			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 	View rowView = inflater.inflate(R.layout.collision_report_list, parent, false);
		 	RelativeLayout listLayout = (RelativeLayout)rowView.findViewById(R.id.listRL);
		 	TextView listItemText = (TextView) rowView.findViewById(R.id.listItemText);
		 	ImageView listImageAdd = (ImageView) rowView.findViewById(R.id.listImageAdd);
			ImageView deleteButton = (ImageView) rowView.findViewById(R.id.delete_report);
		 	try {
			 	if(position==3) {
			 		rowView.setVisibility(View.GONE);
			 	} else {
			 		// The "add new" text is used only when the vehicle is null and the row is
			 		// last. With 2 reports, position 2 qualifies; positions 0 and 1 show
			 		// "Collision # 1" and "Collision # 2".
			 		listItemText.setText((vehicles[position]==null && ((position + 1) == vehicles.length))?CollisionInfo.this.getResources().getString(R.string.add_newcollisionn):"Collision # "+(position+1));
			 		final String collisionId = collisionIds[position];
			 		app.applyFontToTextViews(new TextView[]{listItemText});
			 		// The add icon appears on the last row when an add row exists. With zero
			 		// reports the arrays have length 1 and addNewIndex is 0, so the second test is
			 		// what shows it.
			 		if((addNewIndex!=0 && position == (vehicles.length-1)) || vehicles.length==1) {
			 			listImageAdd.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.GONE);
				 		listLayout.setPadding(5, 3, 5, 3);
			 			listLayout.setBackgroundResource(R.drawable.shape_input_box);
			 		} else {
			 			listImageAdd.setVisibility(View.GONE);
			 		}
					// Attached on every row, including the add row, where the delete image has
					// just been hidden.
					deleteButton.setOnClickListener(new TextSubmitClickListener(this, collisionId,listItemText));
			 	}
		 	}catch(Exception e){
		 		e.printStackTrace();
		 	}
		 	return rowView;
		 }			  
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}

	@Override
	public void onResponse(String result) {
		// handles the response of the delete request
		if (result != null && !TextUtils.isEmpty(result)) {
			handleDeleteResponse(result);
		}
	}

	public void handleDeleteResponse(String response) {
		try {
			JSONObject jobj = new JSONObject(response);
			// resultCode arrives as a string and is parsed. Only 0 removes the row; any other code
			// leaves the list as it is.
			int resultCode = Integer.parseInt(jobj.getString("resultCode"));
			if(resultCode==0 && pendingDeleteId!=null){
				store.deleteCollision(db, pendingDeleteId);
				new MessageDialog(this, this.getResources().getString(R.string.collision_report_delete_success));
				// Called directly so the list is queried again and the adapter rebuilt without the
				// deleted report.
				onResume(); // call this to reload the view
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
