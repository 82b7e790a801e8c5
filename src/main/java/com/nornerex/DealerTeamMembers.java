/*
 * Lists staff rows built from parallel string arrays in the launching intent, optionally narrowed
 * to one staff type by an int extra. onCreate reads the header flag, installs a crash handler and
 * calls populateMembers. populateMembers builds Member objects and wraps the chosen list in a
 * MemberAdapter, and for the unfiltered list it reorders entries with sortMembers. Each row's mail
 * and phone icons carry the address or number as their view tag, which EmailClickListener and
 * CallClickListener read on tap. Back and Home finish with RESULT_FIRST_USER and RESULT_OK, which
 * DealerTeam acts on when it started this screen.
 */
package com.nornerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dealer.CrashHandler;

import app.BaseActivity;

import app.image.loader.ImageLoader;
import app.image.loader.ImageRequest;

import com.dorrarel.R;

import java.util.ArrayList;
import java.util.List;

public class DealerTeamMembers extends BaseActivity implements View.OnClickListener{

	private String[] staffIds = null;
	
	private String[] staffNames = null;
	private String[] staffEmails = null;
	private String[] staffPositions = null;
	private String[] staffImages = null;
	private String[] staffPhones = null;

	private  MemberAdapter adapter;
	private ListView memberList;
	private Intent extrasIntent;
	private ArrayList<Member> allMembers;
	private ArrayList<Member> managementMembers;
	private ArrayList<Member> salesMembers;
	private ArrayList<Member> serviceMembers;
	private String[] staffTypes;
	/**
	 * 0 shows everyone, and 2, 3 and 4 keep only management, sales or service entries. It stays 0
	 * when the intent has no type extra.
	 */
	private int filterType;
	private RelativeLayout teamLayout;
	private RelativeLayout teamView;
	private Intent intent;
	private TextView titleView;
	private Button homeButton;
	private Button backButton;
	/**
	 * True when the screen is started directly with header=true rather than as a tab. It then
	 * shows its own title bar and answers Back with RESULT_FIRST_USER.
	 */
	private boolean fromHeader;
	private CrashHandler exceptionHandler;


	/**
	 * walks the member list without changing it
	 * @param members
	 */
	private void verifyMembers(ArrayList<Member> members) 
	{
		if(members!=null && members.size()>0)
		{
			for(int i=0;i<members.size();i++){
			}
		}
	}


	/**
	 * populates the team members tab content
	 */
	private void populateMembers()
	{
		try
		{
			// Inside a tab the hosting TabActivity supplies the header, so these header views are
			// set up only in the standalone case.
			if(fromHeader)
			{
				teamView.setBackgroundResource(R.drawable.central_bg);
				teamLayout.setVisibility(View.VISIBLE);
				teamLayout.setBackgroundResource(R.drawable.top_bg_info);
				titleView = (TextView) findViewById(R.id.title);
				titleView.setText(getResources().getString(R.string.team));
				homeButton = (Button) findViewById(R.id.home);
				homeButton.setVisibility(View.VISIBLE);
				backButton = (Button) findViewById(R.id.back);
				backButton.setVisibility(View.VISIBLE);
				backButton.setOnClickListener(this);
				homeButton.setOnClickListener(this);
			}
			memberList=(ListView)findViewById(R.id.memberList);
			staffIds=extrasIntent.getStringArrayExtra("staff_ids");
			staffNames=extrasIntent.getStringArrayExtra("staff_name");
			staffEmails=extrasIntent.getStringArrayExtra("staff_email");
			staffPhones=extrasIntent.getStringArrayExtra("staff_phone");
			staffPositions=extrasIntent.getStringArrayExtra("staff_position");
			staffImages=extrasIntent.getStringArrayExtra("staff_image");
			staffTypes=extrasIntent.getStringArrayExtra("staff_type");

			if(extrasIntent.hasExtra("type"))
				filterType=extrasIntent.getIntExtra("type", 0);


			allMembers=new ArrayList<Member>();
			managementMembers=new ArrayList<Member>();
			salesMembers=new ArrayList<Member>();
			serviceMembers=new ArrayList<Member>();
			// Every array is indexed by position in staff_name, so none may be null or shorter
			// than it. Otherwise the exception lands in the catch and the list view never gets an
			// adapter. Only the adapter from the last pass is kept. Example: type 3 with types
			// [Sales, service, sales] keeps entries 0 and 2.
			for(int i=0;i<staffNames.length;i++)
			{
				Member member=new Member(staffIds[i],staffImages[i],staffNames[i], staffPositions[i], staffEmails[i], staffPhones[i],staffTypes[i]);	
				if(filterType==0)
				{	
					allMembers.add(member);
					adapter=new MemberAdapter(this, allMembers);
				}
				else if(filterType==2)
				{
					if(staffTypes[i].equalsIgnoreCase("management"))
						managementMembers.add(member);
					adapter=new MemberAdapter(this, managementMembers);
				}
				else if(filterType==3)
				{
					if(staffTypes[i].equalsIgnoreCase("sales"))
						salesMembers.add(member);
					adapter=new MemberAdapter(this, salesMembers);
				}
				else if(filterType==4)
				{
					if(staffTypes[i].equalsIgnoreCase("service"))
						serviceMembers.add(member);
					adapter=new MemberAdapter(this, serviceMembers);
				}
			}
			// allMembers is filled only when filterType is 0, so sorting applies to the All list
			// alone.
			if(allMembers!=null && allMembers.size()>0)
			{
				verifyMembers(allMembers);
				//sorting staff members in the order "Management > Sales > Others"
				sortMembers();
			}
			
			
			
			memberList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * sorting staff members in the order "Management > Sales > Others"
	 */
	private void sortMembers() 
	{
		// Splits allMembers into management, sales and everything else, then refills the same list
		// in that order, keeping the original order inside each bucket. Example: types [sales,
		// management, service, management] become entries 1, 3, 0, 2. The list is refilled in
		// place, so the adapter built on it shows the new order.
		try 
		{
			ArrayList<Member> managementBucket=new ArrayList<Member>();
			ArrayList<Member> salesBucket=new ArrayList<Member>();
			ArrayList<Member> othersBucket=new ArrayList<Member>();
			for(int i=0;i<allMembers.size();i++)
			{
				if(allMembers.get(i).getType().equalsIgnoreCase("management"))
					managementBucket.add(allMembers.get(i));
				else if(allMembers.get(i).getType().equalsIgnoreCase("sales"))
					salesBucket.add(allMembers.get(i));
				else
					othersBucket.add(allMembers.get(i));
			}
			if(managementBucket.size()==0 && salesBucket.size()==0 && othersBucket.size()==0)
			{
				//othersBucket list will contain staff members who are not assigned to any of the staff types 
				adapter=new MemberAdapter(this, allMembers);
			}
			else
			{
				allMembers.clear();
				if(managementBucket.size()>0)
					allMembers.addAll(managementBucket);
				if(salesBucket.size()>0)
					allMembers.addAll(salesBucket);
				if(othersBucket.size()>0)
					allMembers.addAll(othersBucket);
			}
			verifyMembers(allMembers);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() 
	{
		// Standalone, Back reports RESULT_FIRST_USER so DealerTeam closes as well. Inside a tab
		// the default back handling applies.
		if(fromHeader)
		{
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) 
	{

		int selectedButton=view.getId();
		if(selectedButton==R.id.back)
		{
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
		else if(selectedButton==R.id.home)
		{
			setResult(RESULT_OK);
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_team_members);
		intent=getIntent();
		teamLayout = (RelativeLayout) findViewById(R.id.team_layout);
		teamView = (RelativeLayout) findViewById(R.id.dealer_team_view);
		extrasIntent=getIntent();
		if(intent.hasExtra("header"))
			fromHeader=intent.getBooleanExtra("header", false);

		//Code to catch unhandled exceptions
		exceptionHandler=new CrashHandler(this);
		// Sets the process-wide handler for uncaught exceptions on every thread, replacing any
		// earlier one, each time this activity is created.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		populateMembers();
	}

	/**
	 * sub class for populating team details
	 */
	public class Member
	{

		private String imageUrl;
		private String memberId;
		private String name;
		private String position;
		private String email;
		private String phone;
		private String type;

		/**
		 * Values are stored as given, nulls included. sortMembers calls equalsIgnoreCase on the
		 * type, so a null type ends sorting in its catch.
		 */
		public Member(String id,String imageUrl,String name, String position,
				String email, String phoneNumber,String type)
		{
			this.imageUrl=imageUrl;
			this.memberId=id;
			this.name=name;
			this.position=position;
			this.email=email;
			this.phone=phoneNumber;
			this.type=type;
		}
		public String getPosition() {
			return position;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public String getEmail() {
			return email;
		}
		public String getName() {
			return name;
		}
		public String getPhone() {
			return phone;
		}
		public String getType() {
			return type;
		}
	}

	/**
	 * Custom adapter class to populate team details to list
	 */
	public class MemberAdapter extends ArrayAdapter<Member> {
		private final Context context;

		/**
		 * currentMember and phoneImage hold the row most recently bound by getView and are
		 * overwritten on every call.
		 */
		Member currentMember;

		ImageView phoneImage;

		// activity that owns this adapter, used by the row click listeners
		final DealerTeamMembers owner = DealerTeamMembers.this;

		//Constructor
		public MemberAdapter(Context context,  List<Member> data) {
			super(context, R.layout.member_listitem, data);
			this.context = context;
		}

		//overriding getview method to additional customization.
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 1. Create inflater 
			currentMember=getItem(position);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 2. Inflate the row layout
			View view = inflater.inflate(R.layout.member_listitem, parent, false);

			TextView memberName=(TextView) view.findViewById(R.id.memberName);			
			final ImageView memberImage = (ImageView) view.findViewById(R.id.memberImage);
			TextView memberTeam=(TextView) view.findViewById(R.id.memberTeam);
			ImageView mailImage=(ImageView) view.findViewById(R.id.mailImage);
			phoneImage=(ImageView) view.findViewById(R.id.phoneImage);

			// The phone icon shows only for a non-empty number that is not the text "null" in any
			// letter case.
			if(currentMember.getPhone()!=null && !currentMember.getPhone().equalsIgnoreCase("null") && !TextUtils.isEmpty(currentMember.getPhone()))
			{
				phoneImage.setVisibility(View.VISIBLE);
			}
			else
			{
				phoneImage.setVisibility(View.GONE);
			}
			if(currentMember.getEmail()!=null && !currentMember.getEmail().equalsIgnoreCase("null") && !TextUtils.isEmpty(currentMember.getEmail()))
			{
				mailImage.setVisibility(View.VISIBLE);

			}
			else
			{
				// Without an email, the phone icon's margins are reset to zero and the mail icon
				// is removed from the layout.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(phoneImage.getLayoutParams());
				params.setMargins(0, 0, 0, 0);
				phoneImage.setLayoutParams(params);
				mailImage.setVisibility(View.GONE);
			}
			memberName.setText(currentMember.getName());								
			memberTeam.setText(currentMember.getPosition());
			// The tags carry the raw email and phone strings, which the click listeners read back
			// with getTag().toString().
			mailImage.setTag(currentMember.getEmail());
			phoneImage.setTag(currentMember.getPhone());
			String url=currentMember.getImageUrl();
			Log.d("imageurl", String.valueOf(url));
			ImageRequest request = ImageLoader.from(DealerTeamMembers.this).load(url);
			request.placeholder(R.drawable.launch_icon);      
			request.into(memberImage);
			
					// New listeners are attached on every bind, and both reach the activity
					// through this adapter's owner field.
					mailImage.setOnClickListener(new EmailClickListener(this));


			phoneImage.setOnClickListener(new CallClickListener(this));

			return view;
		}


	}
}
