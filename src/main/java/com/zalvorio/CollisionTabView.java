/*
 * Runs a four-tab collision report screen on a FragmentTabHost. onCreate builds the tabs and
 * stores the database handles. onTabChanged accepts or redirects each tab switch by reading static
 * flags that the tab classes expose (vehicleSelected, initialized, viewActive, screenActive,
 * dataLoaded, hasChanges). On an accepted switch, pending accident edits are sent at once, and the
 * other tabs get a yes/no dialog; saveTabData then submits or reloads a tab and clears its
 * hasChanges. onResponse records the returned collision id in SharedPreferences and the local
 * database, and back or home set exitAfterSave so a successful reply closes the screen.
 */
package com.zalvorio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host activity for the collision-report workflow. Hosts four fragment tabs
 * (Accident → Other Driver → Police → Additional) and checks the fragments'
 * flags before a tab switch is allowed. Saves per-tab data and asks the user
 * on exit whether unsaved changes should be saved.
 */
public class CollisionTabView extends FragmentActivity implements View.OnClickListener,
TabHost.OnTabChangeListener, WebServiceTask.ResponseListener, OtherDriverFragment.ResultListener, AccidentInfo.SaveListener, AdditionalInfo.AdditionalInfoCallback, PoliceInfo.SaveCallback {

	private DealershipApplication app;
	private TextView titleView;
	/**
	 * Holds four tabs in the order accident, other driver, police, additional; the indices 0 to 3
	 * used throughout this class follow that order.
	 */
	FragmentTabHost tabHost;
	/**
	 * Constant names match the tab tags exactly, because onTabChanged maps a tag with
	 * TabKey.valueOf, and a tag with no constant makes valueOf throw IllegalArgumentException.
	 */
	enum TabKey {
		accident_info, other_driver,police_info,additional_nfo
	}

	private Button homeButton;
	private CrashHandler crashHandler;
	private CollisionTabView activity;
	/**
	 * Index, 0 to 3, of the tab that onTabChanged last accepted.
	 */
	private int currentTabIndex = 0;
	/**
	 * Dialog title for the current tab, set by onTabChanged and checkUnsavedAndExit; an index
	 * outside 0 to 3 in checkUnsavedAndExit leaves the previous value in place.
	 */
	private String currentTitle = null;
	/**
	 * Set by back and home so that onResponse finishes the activity after a reply with resultCode
	 * 0; onCreate resets it to false.
	 */
	private boolean exitAfterSave = false;
	private String phoneNumber;
	private String screenTitle;
	private Button centerButton;
	/**
	 * Static, so one Bundle is shared by every instance of this activity; onResponse replaces it
	 * on each reply that parses.
	 */
	private static Bundle savedBundle;
	
	/**
	 * Assigned at the end of onCreate; onResponse uses this and dataStore to update or delete the
	 * collision row.
	 */
	private SQLiteDatabase database;
	private DealerDatabaseHelper dataStore;
	
	/**
	 * Selects the tab, then paints all four backgrounds, so it needs four tabs added, since
	 * getChildAt returns null for a missing index. Selecting the tab that is already current does
	 * not fire onTabChanged again.
	 */
	private void setTabBackgrounds(int activeIndex, int drawable0, int drawable1, int drawable2, int drawable3) {
	    tabHost.setCurrentTab(activeIndex);
	    tabHost.getTabWidget().getChildAt(0).setBackgroundResource(drawable0);
	    tabHost.getTabWidget().getChildAt(1).setBackgroundResource(drawable1);
	    tabHost.getTabWidget().getChildAt(2).setBackgroundResource(drawable2);
	    tabHost.getTabWidget().getChildAt(3).setBackgroundResource(drawable3);
	}
	/**
	 * Always this activity, set in onCreate and handed to every save call as its ResponseListener.
	 */
	private WebServiceTask.ResponseListener tabListener;
	
	/**
	 * Forwards unchanged to saveTabData; isExit true reloads the tab instead of submitting it.
	 */
	final void handleTabSave(int tabToSave,boolean isExit)
	{
		saveTabData(tabToSave,isExit);
		
	}

/******************************** SAVING  Accident info after vehicle type selected *****************************/	
	
	private void saveAccidentInfo() {
		try {
			// Without a vehicle nothing is sent, and the user is put back on the first tab.
			if (!AccidentInfo.vehicleSelected) {
				new MessageDialog(getBaseContext(), getResources().getString(R.string.select_vehicle_toast));
				tabHost.setCurrentTab(0);
			}else {
				// hasChanges is cleared only once the request has been started. An offline
				// attempt leaves it set, so the next tab change tries again.
				if (DealershipApplication.isNetworkAvailable(this)) {
					new AccidentInfo().persistCollision(tabListener);
					AccidentInfo.hasChanges = false;
				}else{
					new MessageDialog(this, getResources().getString(R.string.no_internet));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// If nothing has focus, getCurrentFocus returns null; the resulting exception is
			// caught, so this can be called at any point in the lifecycle.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void callCollisionCenter() {
		// ACTION_CALL dials with no confirmation screen and needs the CALL_PHONE permission; the
		// event is tracked before the call starts.
		if(DealershipApplication.hasSimCard(this)){
			DealershipApplication.trackEvent("Call Made From Collision", getResources().getString(R.string.collision_screen_call_btn));
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+phoneNumber));
			startActivity(callIntent);
		}else{
			new MessageDialog(this, getResources().getString(R.string.no_sim));
		}
	}
	private void checkUnsavedAndExit() {
		boolean accidentChanged  = AccidentInfo.hasChanges;
		boolean otherDriverChanged = OtherDriverFragment.hasChanges;
		boolean policeChanged = PoliceInfo.hasChanges;
		boolean additionalChanged = AdditionalInfo.hasChanges ;

		// With no tab flagged, the screen closes at once without a dialog.
		if (!accidentChanged && !otherDriverChanged && !policeChanged && !additionalChanged) {
			finish();
		} else {
			// The title follows the current tab whichever tab's flag is set; for example, index 2
			// gives police_info_title.
			int tabIndex = tabHost.getCurrentTab();
			switch (tabIndex) {
			case 0: {
				currentTitle = getResources().getString(R.string.accident_info_title);	
			}
			break;
			case 1: {
				currentTitle = getResources().getString(R.string.other_driver_info_title);
			}
			break;
			case 2: {
				currentTitle = getResources().getString(R.string.police_info_title);	
			}
			break;		
			case 3: {
				currentTitle = getResources().getString(R.string.additional_info_title);	
			}
			break;

			default:
				break;
			}
			// isExit true is passed through to the No button's listener.
			showSaveConfirmDialog(tabHost.getCurrentTab(), currentTitle, true);
		}
	}


	private void styleTabWidget() {
		View tabViewTmp = null;
		// Every tab child gets a centered, multi-line, white, collisiontext-styled title, but only
		// indices 0 to 3 get a background, with index 0 drawn active to match the initial tab.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabViewTmp = tabHost.getTabWidget().getChildTabViewAt(i);
			if (tabViewTmp != null) {
				View view = tabViewTmp.findViewById(android.R.id.title);
				if (view instanceof TextView) {
					TextView tv = (TextView) view;
					tv.setGravity(Gravity.CENTER);
					tv.setSingleLine(false);
					view.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
					view.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
					if (i == 0) {
						tv.setGravity(Gravity.CENTER);
						tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_active);
						tv.setTextColor(Color.WHITE);
						tv.setTextAppearance(this, R.style.collisiontext);
					}else if (i == 1) {
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.WHITE);
						tv.setTextAppearance(this, R.style.collisiontext);
						tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_inactive);
					}else if (i == 2) {
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.WHITE);
						tv.setTextAppearance(this, R.style.collisiontext);
						tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_inactive);
					}else if (i == 3) {
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.WHITE);
						tv.setTextAppearance(this, R.style.collisiontext);
						tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_inactive);
					}
				}
			}
		}
	}


	public void showSaveConfirmDialog(final int tabActive, String title,final boolean isExit) {

		// Not cancellable by back or an outside touch, so the user must choose. Yes gets a
		// DialogSaveListener for tabActive, and No gets a DialogConfirmListener that also carries
		// the title and isExit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage(getResources().getString(R.string.save_data_or_not));
		builder.setPositiveButton(getResources().getString(R.string.yes),new DialogSaveListener(this, tabActive));
		builder.setNegativeButton(getResources().getString(R.string.no),new DialogConfirmListener(this, tabActive, title, isExit));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void saveTabData(final int tab, final boolean isExit){
		// Offline, only the message is shown and every hasChanges flag stays set.
		if (DealershipApplication.isNetworkAvailable(this)) {
			try {
				switch (tab) {
				// Tab 0 works on a new AccidentInfo instance, not the hosted fragment; tabs 1 to 3
				// are found by the tags given in onCreate, so those tags must stay in step.
				case 0: {
					AccidentInfo accidentInfo = new AccidentInfo();
					// isExit true reloads the stored form state instead of sending it; either way
					// the flag is cleared afterwards.
					if (isExit) {
						accidentInfo.restoreFormState();
					} else {
						accidentInfo.persistCollision(tabListener);
					}
					// Cleared only after the call returns, so an exception thrown by the call
					// skips this and leaves the flag set.
					AccidentInfo.hasChanges = false;
				}
				break;
				case 1: {
					OtherDriverFragment otherDriverInfo = (OtherDriverFragment) getSupportFragmentManager().findFragmentByTag("other_driver");
					if (isExit) {
						otherDriverInfo.resetFormFromDb();
					} else {
						otherDriverInfo.saveAndSubmit(tabListener);
					}
					OtherDriverFragment.hasChanges = false;
					break;
				}
				case 2: {
					PoliceInfo policeInfo = (PoliceInfo) getSupportFragmentManager().findFragmentByTag("police_info");
					if (isExit) {
						PoliceInfo.loadPoliceFields();
					} else {
						policeInfo.savePoliceInfo(tabListener);
					}
					PoliceInfo.hasChanges = false;
					break;
				}
				case 3: {
					AdditionalInfo additionalInfo = (AdditionalInfo) getSupportFragmentManager().findFragmentByTag("additional_nfo");
					if (isExit) {
						AdditionalInfo.clearForm();
					} else {
						additionalInfo.saveAndValidate(tabListener);
					}
					AdditionalInfo.hasChanges = false;
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else{
			new MessageDialog(this, getResources().getString(R.string.no_internet));
		}
	}
	/**
	 * This holds the response data which comes from server after saving the data
	 */
	@Override
	public void onResponse(String response) {
		Integer resultCode;
		String resStatus = null;
		Integer collision_id = 0;
		// A null response is ignored: no dialog, no database change and no exit.
		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				// Both resultCode and CollisionID must be present and numeric, even in a failure
				// reply. getString throws JSONException for a missing key and parseInt throws
				// NumberFormatException for bad text; both are caught below and nothing is
				// changed.
				resStatus = obj.getString("resultCode");
				resultCode = Integer.parseInt(resStatus);
				final String collisionId = obj.getString("CollisionID");
				collision_id = Integer.parseInt(collisionId);
				savedBundle = new Bundle();
				
				
				// Any nonzero code lands here and passes -1 to deleteCollisionById.
				if(resultCode != 0)
				{
					// when failed to save data
					dataStore.deleteCollisionById(database, -1);
				}
				else if (resultCode == 0) {
					
					// Example: a reply with resultCode "0" and CollisionID "57" commits 57 under
					// collision_id, reads it back into savedBundle as Id, and passes that bundle
					// with -1 to updateCollisionId.
					SharedPreferences prefs = activity.getSharedPreferences("com.ourisamnchevy",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("collision_id", collision_id);
					editor.commit();
				
					int colId = prefs.getInt("collision_id", 0);
					
					savedBundle.putInt("Id",colId);
					long updatedRows =  dataStore.updateCollisionId(database, -1, savedBundle);

					// Any count other than exactly 1 skips the userId store and the success
					// dialog; a missing userId throws here, after collision_id is already
					// committed.
					if (updatedRows  == 1) {   
						// If one row update then saving success
						final String userId = obj.getString("userId");
						editor.putString("user_id", userId);
						editor.commit();
						new MessageDialog(activity, getResources().getString(R.string.saved_success));
					}
					// Reached for any zero resultCode whatever the update count, unless reading
					// userId threw above.
					if (exitAfterSave) {
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/********* Callback functions of Registered Fragment interface**************/

	@Override
	public void showPoliceTab() {
		if (tabHost != null) {
			// Switching tabs here fires onTabChanged, whose guards can move the user to a
			// different tab.
			tabHost.setCurrentTab(2);
			tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_inactive);
			tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_inactive);
			tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_active);
			tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_inactive);
		}
	}



	@Override
	public void onSaveComplete() {
		// Moves to tab 1; onTabChanged then runs its checks for other_driver.
		tabHost.setCurrentTab(1);
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_inactive);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_active);
		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_inactive);
		tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_inactive);
	}

	@Override
	public void onSaved() {
		// Moves to tab 3; onTabChanged then runs its checks for additional_nfo.
		tabHost.setCurrentTab(3);
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_inactive);
		tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_inactive);
		tabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_inactive);
		tabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_active);
	}

	/*************************** Life cycle functions *****/

	@Override
	public void onBackPressed() {
		// Set first so that a successful save reply afterwards finishes the activity.
		this.exitAfterSave = true;
		hideKeyboard();
		DealershipApplication.clearCustomDimension();
		checkUnsavedAndExit();
	}

	/******************************On click interface*****************************/
	@Override
	public void onClick(View view) {
			switch (view.getId()) {
			case R.id.collision_centerbutton: {
				callCollisionCenter();
			}
			break;
	
			case R.id.collisionhome:
				// Same path as back, except the custom dimension is not cleared here.
				this.exitAfterSave = true;
				hideKeyboard();
				checkUnsavedAndExit();
				break;
	
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collision_tabview);
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.central_bg));
		screenTitle = getResources().getString(R.string.collistion_infor_screen);
		DealershipApplication.setCustomDimension(screenTitle);
		
		// Must be set before any tab can save, since every save call receives tabListener.
		tabListener = this;
		this.activity= this;
		
		this.crashHandler = new CrashHandler(this.activity);
		// Replaces the default handler for every thread in the process, not only this screen.
		java.lang.Thread.setDefaultUncaughtExceptionHandler(this.crashHandler);
		
		// The four objects are built with this activity and are not kept in any field.
		new AccidentInfo(activity, this);
		new OtherDriverFragment(activity, this);
		new AdditionalInfo(activity, this);
		new PoliceInfo(activity, this);
		
		app = ((DealershipApplication) getApplicationContext());
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
		titleView  = (TextView) findViewById(R.id.collisiontitle); 

		titleView.setText(getResources().getString(R.string.collision_info));
		titleView.setTextColor(Color.WHITE);
		homeButton = (Button) findViewById(R.id.collisionhome);
		homeButton.setOnClickListener(this); 

		app.applyFontToTextViews(new TextView[]{titleView});
		homeButton.setVisibility(View.VISIBLE);
		centerButton = (Button) findViewById(R.id.collision_centerbutton);
		phoneNumber = DealerDatabaseHelper.getDealerSetting("collision_no");
		// The call button shows only for a non-empty number that is not the text null in any
		// letter case; INVISIBLE keeps its space in the layout.
		if (phoneNumber!=null && !TextUtils.isEmpty(phoneNumber) && !phoneNumber.equalsIgnoreCase("null")) {
			centerButton.setVisibility(View.VISIBLE);
		}else{
			centerButton.setVisibility(View.INVISIBLE);
		}
		centerButton.setOnClickListener(this);
		// These tags must match the TabKey names, the strings tested in onTabChanged and the
		// findFragmentByTag lookups in saveTabData.
		tabHost.addTab(tabHost.newTabSpec("accident_info").setIndicator(" Accident Info "), AccidentInfo.class,null);
		tabHost.addTab(tabHost.newTabSpec("other_driver").setIndicator(" Other Driver's \n Info"), OtherDriverFragment.class,null);
		tabHost.addTab(tabHost.newTabSpec("police_info").setIndicator("Police Info"), PoliceInfo.class,null);
		tabHost.addTab(tabHost.newTabSpec("additional_nfo").setIndicator("Additional Info"), AdditionalInfo.class, null);
		tabHost.setOnTabChangedListener(this);
		// Needs all four tabs added first, as it styles them by index.
		styleTabWidget();
		tabHost.setCurrentTab(0);
		setTabBackgrounds(0, R.drawable.tab_active, R.drawable.tab_inactive, R.drawable.tab_inactive, R.drawable.tab_inactive);
		exitAfterSave = false;
		hideKeyboard();
		
		// Assigned last, so onResponse relies on onCreate having completed.
		database = DealershipApplication.getDatabase(this.activity);
    	dataStore = DealershipApplication.getDbHelper(this.activity);
	}


	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
		hideKeyboard();
	}
	@Override
	protected void onResume() {
		super.onResume();
		hideKeyboard();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}

	/**************************************TabHost function*****************************/
	@Override
	public void onTabChanged(String tabId) {
		// Flags are read once here. Saves started below change them, but every later check in this
		// method uses these earlier values.
		boolean policeChanged = PoliceInfo.hasChanges; 
		boolean otherDriverChanged = OtherDriverFragment.hasChanges;
		boolean additionalChanged = AdditionalInfo.hasChanges;
		boolean accidentChanged = AccidentInfo.hasChanges;
		boolean vehicleSelected =  AccidentInfo.vehicleSelected;
		boolean isInitial = OtherDriverFragment.initialized;
		boolean viewActive = PoliceInfo.viewActive;
		boolean screenActive = AdditionalInfo.screenActive;
		boolean dataLoaded = AdditionalInfo.dataLoaded;
		// Each failed guard shows a message and calls setCurrentTab, which fires this method again
		// for the target tab. Example: with a vehicle chosen but initialized false, tapping Police
		// Info fails the next guard and moves to tab 1 with the min_phone_no message.
		if ((!vehicleSelected)) {
			new MessageDialog(getBaseContext(), getResources().getString(R.string.select_vehicle_toast));
			tabHost.setCurrentTab(0);
		}
		else if (isInitial || tabId.equals("other_driver")) {
			if (viewActive || tabId.equals("police_info")) {
				if (screenActive || tabId.equals("additional_nfo")) {
					if (dataLoaded || tabId.equals("additional_nfo")) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						View focusedView = getCurrentFocus();
						if (focusedView != null) {
							imm.hideSoftInputFromWindow(focusedView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// valueOf requires tabId to equal a TabKey constant name exactly.
						TabKey key = TabKey.valueOf(tabId);
						switch (key) {
						case accident_info: {
							currentTabIndex = 0;
							setTabBackgrounds(0, R.drawable.tab_active, R.drawable.tab_inactive, R.drawable.tab_inactive, R.drawable.tab_inactive);
							currentTitle = getResources().getString(R.string.accident_info_title);
						}
						break;

						case other_driver: {
							currentTabIndex = 1 ;
							currentTitle = getResources().getString(R.string.other_driver_info_title);
							setTabBackgrounds(1, R.drawable.tab_inactive, R.drawable.tab_active, R.drawable.tab_inactive, R.drawable.tab_inactive);
						}
						break;

						case police_info: {
							currentTabIndex = 2 ;
							currentTitle = getResources().getString(R.string.police_info_title);
							setTabBackgrounds(2, R.drawable.tab_inactive, R.drawable.tab_inactive, R.drawable.tab_active, R.drawable.tab_inactive);

						}
						break;		
						case additional_nfo: {
							currentTabIndex = 3 ;
							currentTitle = getResources().getString(R.string.additional_info_title);
							setTabBackgrounds(3, R.drawable.tab_inactive, R.drawable.tab_inactive, R.drawable.tab_inactive, R.drawable.tab_active);
						}
						break;
						default:
							break;
						}
						// Accident edits are sent straight away, while the other tabs ask first;
						// one switch can open several dialogs when several flags are set.
						if (accidentChanged) {
							saveAccidentInfo();
						}
						// Each dialog also needs that tab's readiness flag from the snapshot
						// above.
						if (otherDriverChanged && isInitial) {
							showSaveConfirmDialog(1, getResources().getString(R.string.other_driver_info_title),false);
						}
						if (policeChanged && (viewActive)) {
							showSaveConfirmDialog(2, getResources().getString(R.string.police_info_title),false);
						}
						if (additionalChanged && screenActive && dataLoaded) {
							showSaveConfirmDialog(3, getResources().getString(R.string.additional_info_title),false);
						}
					}else{
						new MessageDialog(getBaseContext(), getResources().getString(R.string.min_phone_no2));
						tabHost.setCurrentTab(3);
					}
				}else{
					new MessageDialog(getBaseContext(), getResources().getString(R.string.min_phone_no1));
					tabHost.setCurrentTab(3);
				}
			}else{
				new MessageDialog(getBaseContext(), getResources().getString(R.string.min_phone_no));
				tabHost.setCurrentTab(2);
			}
		}else{
			new MessageDialog(getBaseContext(), getResources().getString(R.string.min_phone_no));
			tabHost.setCurrentTab(1);
		}
	}
}
