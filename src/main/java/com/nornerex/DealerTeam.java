/*
 * Shows a dealer's staff either as tabs, one per staff category present, or as a single full list
 * started for a result when no entry is a management, sales or service type. The staff data
 * arrives as parallel string arrays in the launching intent. onCreate reads that intent and
 * prepares the header and tab host, then loadStaffTabs picks the layout. Each tab runs
 * DealerTeamMembers with all the arrays plus a type code (0 all, 2 management, 3 sales, 4
 * service), and that activity does its own filtering. The single-list result comes back through
 * onActivityResult and is passed on to this screen's caller.
 */
package com.nornerex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

public class DealerTeam extends TabActivity implements View.OnClickListener{

	private TabHost tabHost;

	private String[] staffNames;
	private String[] staffEmails;
	private String[] staffImages;
	private String[] staffPositions;
	private DealershipApplication app;
	private String[] staffPhones;
	private String[] staffIds;
	private String[] staffTypes;

	private Intent intent;
	private TextView titleView;
	private Button homeButton;
	private RelativeLayout headerLayout;
	private Button backButton;

	/**
	 * Set while scanning staff_type, ignoring case. An entry matching none of the three words sets
	 * no flag, so a team whose types are all something else, or missing, gets the single-list
	 * layout.
	 */
	private boolean hasManagement;
	private boolean hasSales;
	private boolean hasService;
	private String screenTitle;
	/**
	 * Builds a tab indicator with 10sp text. The Management tab gets a fixed 100dp width only when
	 * sales and service tabs exist too. applyDimension multiplies dp by screen density, so at
	 * density 2.0 that width is 200 pixels.
	 */
	@SuppressLint("NewApi")
	private View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.news_tab, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setTextSize(10);
		if(text.equals(context.getResources().getString(R.string.management))){
			if(hasService && hasSales){
				float widthInDp = 100;
				int widthInPixel = (int)
						(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDp, context.getResources().getDisplayMetrics()));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthInPixel,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
			}
		}
		textView.setText(text);
		return view;
	}

	private void loadStaffTabs()
	{
		try{
			if(intent!=null)
			{
				staffIds=intent.getStringArrayExtra("staff_ids");
				staffTypes=intent.getStringArrayExtra("staff_type");
				staffNames=intent.getStringArrayExtra("staff_name");
				staffEmails=intent.getStringArrayExtra("staff_email");
				staffPhones=intent.getStringArrayExtra("staff_phone");
				staffPositions=intent.getStringArrayExtra("staff_position");
				staffImages=intent.getStringArrayExtra("staff_image");

				if(staffTypes!=null && staffTypes.length>0)
				{

					for(int i=0;i<staffTypes.length;i++)
					{
						if(staffTypes[i].equalsIgnoreCase("management"))
						{
							hasManagement=true;
						}
						else if(staffTypes[i].equalsIgnoreCase("service"))
						{
							hasService=true;
						}
						else if (staffTypes[i].equalsIgnoreCase("sales"))
						{
							hasSales=true;
						}
					}
				}
			}

			// With no known category, one list is launched with header=true, so DealerTeamMembers
			// draws its own title bar. Request code 111 routes its Back or Home result to
			// onActivityResult.
			if(!hasManagement && !hasService && !hasSales)
			{
				Intent membersIntent=new Intent(this,DealerTeamMembers.class);
				membersIntent.putExtra("header", true);
				membersIntent.putExtra("type", 0);
				membersIntent.putExtra("staff_ids", staffIds);
				membersIntent.putExtra("staff_type",staffTypes);
				membersIntent.putExtra("staff_name",staffNames);
				membersIntent.putExtra("staff_email",staffEmails);
				membersIntent.putExtra("staff_phone",staffPhones);
				membersIntent.putExtra("staff_position",staffPositions);
				membersIntent.putExtra("staff_image",staffImages);
				startActivityForResult(membersIntent, 111);
			}
			else
			{
				// The All tab is added first, so it sits leftmost. Category tabs follow in the
				// fixed order management, sales, service, whatever the order of the entries.
				Intent allIntent=new Intent(this,DealerTeamMembers.class);
				allIntent.putExtra("type", 0);
				addTab(new TextView(this), getResources().getString(R.string.all), allIntent);
				if(hasManagement)
				{
					// These analytics events fire while the tabs are built, once per category
					// present, not when the user picks a tab.
					DealershipApplication.trackEvent("Management Staffs Selected from Team", getResources().getString(R.string.dealer_team_management));
					Intent managementIntent=new Intent(this,DealerTeamMembers.class);
					managementIntent.putExtra("type", 2);
					addTab(new TextView(this), getResources().getString(R.string.management), managementIntent);
				}
				if(hasSales)
				{
					DealershipApplication.trackEvent("Sales Staffs Selected from Team", getResources().getString(R.string.dealer_team_sales));
					Intent salesIntent=new Intent(this,DealerTeamMembers.class);
					salesIntent.putExtra("type", 3);
					addTab(new TextView(this), getResources().getString(R.string.sales), salesIntent);
				}
				if(hasService)
				{
					DealershipApplication.trackEvent("Service Staffs Selected from Team", getResources().getString(R.string.dealer_team_service));
					Intent serviceIntent=new Intent(this,DealerTeamMembers.class);
					serviceIntent.putExtra("type", 4);
					addTab(new TextView(this), getResources().getString(R.string.service), serviceIntent);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Puts every staff array on the tab's intent, so each tab's activity gets the full team and
	 * picks out its own type. The tab tag is the label text. The last setContent call makes the
	 * tab show the activity for this intent. An exception is printed and that tab is skipped.
	 */
	private void addTab(View view, final String label, final Intent intent) {

		try{
		intent.putExtra("staff_type",staffTypes);
		intent.putExtra("staff_name",staffNames);
		intent.putExtra("staff_ids",staffIds);
		intent.putExtra("staff_email",staffEmails);
		intent.putExtra("staff_phone",staffPhones);
		intent.putExtra("staff_position",staffPositions);
		intent.putExtra("staff_image",staffImages);
		View tabview = createTabView(tabHost.getContext(), label);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(label).setIndicator(tabview)
				.setContent(new StaticTabContentFactory(this,view));
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK means Home was chosen in the single list, so this screen also finishes with
		// RESULT_OK. RESULT_FIRST_USER means Back, so this screen backs out too. Any other result
		// leaves it open.
		if(requestCode==111 && resultCode==Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}else if(requestCode==111 && resultCode==Activity.RESULT_FIRST_USER)
		{
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the analytics dimension set in onCreate before leaving. onDestroy clears it as
		// well.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.back:{
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			break;

			case R.id.home:{
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_team);
		app=(DealershipApplication) getApplicationContext();
		// The intent must be stored before loadStaffTabs reads the staff arrays from it, and
		// tabHost.setup() must run before any addTab.
		intent=getIntent();
		screenTitle = getResources().getString(R.string.dealer_team_screen);
		DealershipApplication.setCustomDimension(screenTitle);
		tabHost = getTabHost();
		tabHost.setup();
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		app.applyFontToButtons(new Button[]{backButton});
		titleView.setText(getResources().getString(R.string.team));
		headerLayout.setBackgroundResource(R.drawable.top_bg_info);
		app.applyFontToTextViews(new TextView[]{titleView});
		loadStaffTabs();
	}

	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}
}
