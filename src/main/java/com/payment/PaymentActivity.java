/*
 * Shows the user's payment list and opens the details of a tapped payment. On creation it reads
 * the user id from shared preferences, then either asks the web service for the list (when a
 * network is available) or reads the rows already held in PaymentStore. A reply with resultCode 0
 * and a non-empty "list" is saved through the store and shown. Any other reply, an empty list or a
 * parse failure falls back to the stored rows, and the empty view is shown when the store has
 * none. The payments field must stay the list the adapter shows, because row clicks index into it.
 */
package com.payment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.dealer.CrashHandler;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements WebServiceTask.ResponseListener,View.OnClickListener,AdapterView.OnItemClickListener{

	TextView titleView;
	DealershipApplication app;
	LinearLayout headerLayout;
	CrashHandler crashHandler;
	SharedPreferences prefs;
	String userId;
	PaymentStore repository;
	ListView paymentList;
	View emptyView;
	Button homeButton;
	Context context;
	/**
	 * The list last given to the adapter; onItemClick reads it by row position, so it is always
	 * replaced together with the adapter.
	 */
	ArrayList<Payment> payments;
	private RelativeLayout mainHeader;
	
	/**
	 * Hides the empty view and shows the column header before binding, and builds a fresh adapter
	 * on each call.
	 */
	private void showPayments(ArrayList<Payment> list){
		emptyView.setVisibility(View.GONE);
		headerLayout.setVisibility(View.VISIBLE);
		paymentList.setAdapter(new PaymentListAdapter(context,list));
		paymentList.setOnItemClickListener(this);
	}
	/**
	 * When the reply has no "list" key, nothing on screen changes, and the header and empty view
	 * stay as initViews left them.
	 */
	private void handleResponseList(JSONObject jsonObj) {
		if(jsonObj.has("list")){
			try {
				JSONArray list = jsonObj.getJSONArray("list");
				if(list.length() > 0){
					// saveFromJson writes the rows to the store and returns them parsed, so they
					// are shown without a second read.
					payments = repository.saveFromJson(list);
					showPayments(payments);
				}
				else{
					// An empty server list does not blank the screen; whatever the store already
					// holds is shown instead.
					showLocalPayments();
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}

		}
	}

	private void initViews() {
		titleView = (TextView)findViewById(R.id.title);
		emptyView = findViewById(R.id.empty);
		paymentList = (ListView)findViewById(R.id.paymnetlist);
		homeButton = (Button)findViewById(R.id.home);
		headerLayout = (LinearLayout) findViewById(R.id.payment_header);
		// Both stay hidden until data or the empty state is decided, so neither flashes before the
		// list arrives.
		emptyView.setVisibility(View.GONE);
		headerLayout.setVisibility(View.GONE);
		homeButton.setVisibility(Button.VISIBLE);
		homeButton.setOnClickListener(this);
		app.applyFontToTextViews(titleView);
		titleView.setText(getResources().getString(R.string.payment_transactions));
	}

	private void fetchPayments() {
		if(DealershipApplication.isNetworkAvailable(getBaseContext())){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("webservice", "getPaymentList");
				jsonObj.put("userId", userId);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			// The request runs asynchronously, and its reply comes back through onResponse.
			new WebServiceTask(this, this).execute(jsonObj.toString());
		}
		else {
			showLocalPayments();
		}



	}

	private void showLocalPayments() {
		payments = repository.getAll();
		if(payments.size() > 0){
			showPayments(payments);
		}
		else{
			headerLayout.setVisibility(View.GONE);
			// setEmptyView lets the ListView itself show emptyView whenever its adapter has no
			// rows.
			paymentList.setEmptyView(emptyView);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResponse(String response) {
		// Only a parsed reply that carries resultCode 0 goes to handleResponseList;
		// "resultCode":"3", for example, shows the stored rows. A null reply, bad JSON or a
		// NullPointerException drops to the fallback below.
		if(response != null){
			try {
				JSONObject jsonObj = new JSONObject(response);
				if(jsonObj.has("resultCode")){
					int code = Integer.parseInt(jsonObj.getString("resultCode"));
					if(code == 0){
						handleResponseList(jsonObj);
					}
					else{
						showLocalPayments();
					}
				}
				// A parsed reply returns here, so the fallback below runs only for a null reply or
				// a caught exception.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		showLocalPayments();
		}
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A refresh happens only for request code 1 with RESULT_OK and a true "payment_webview"
		// extra.
		int KEY_RESULT_CODE = 1;
		if(requestCode == KEY_RESULT_CODE){
			if(resultCode == RESULT_OK){
				Boolean isTransactionCompleted = Boolean.valueOf(data.getExtras().getBoolean("payment_webview"));
				if(isTransactionCompleted == true){
					// Refresh list 
					fetchPayments();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	public void onClick(View view) {
		// Home sets RESULT_OK and then falls through into the back case, so both share setResult
		// and finish; back alone returns RESULT_CANCELED.
		int resultCode = RESULT_CANCELED;
		switch(view.getId()){
		case R.id.home:
			resultCode = RESULT_OK;
		case R.id.back:
			setResult(resultCode);
			finish();
			break;
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		mainHeader = (RelativeLayout)findViewById(R.id.mainheader);
		mainHeader.setBackgroundResource(R.drawable.top_bg_payment);
		context = this;
		crashHandler = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		app = (DealershipApplication)getApplicationContext();
		prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		// userId is null when the key is absent, and it is put into the request as it is.
		userId = prefs.getString("user_id", null);
		// The store and the list must exist before fetchPayments, which may read the store right
		// away when offline.
		repository = new PaymentStore(context);
		payments = new ArrayList<Payment>();
		initViews();
		fetchPayments(); 	
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Payment payment = payments.get(position);
		Intent intent = new Intent(this,TransactionDetailsActivity.class);
		intent.putExtra("payment_id", payment.getId());
		intent.putExtra("payment_amount", payment.getAmount());
		startActivity(intent);
		
	}
}
