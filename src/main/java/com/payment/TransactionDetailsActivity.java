/*
 * Shows one payment taken from PaymentStore by the "payment_id" extra, and draws it as soon as the
 * screen is created. When the "payment_notification" extra is true and a network is available, it
 * also asks the web service for that payment. A reply with resultCode 0 and a non-empty list is
 * saved to the store, read back by id and drawn again. The status text decides the layout: paid or
 * failed hide Pay now and colour the status badge, and any other status shows Pay now and hides
 * the badge. Pay now finishes this screen and opens PaymentWebviewActivity with the first row's
 * id, amount, reference number and user id.
 */
package com.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog2;
import app.dealer.WebServiceTask;

import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailsActivity extends BaseActivity implements View.OnClickListener,WebServiceTask.ResponseListener{

	DealershipApplication app;
	CrashHandler crashHandler;
	Context context;
	Button backButton,homeButton,payNowButton;
	TextView paymentTitleView,dealerNameView,descriptionView,totalAmountView,titleView,statusView,transactionNumberView;

	PaymentStore repository;
	/**
	 * payments holds the rows read by id and is what the screen and Pay now use; parsedPayments
	 * keeps what saveFromJson returned.
	 */
	ArrayList<Payment> payments,parsedPayments;
	int paymentId;
	Boolean payNotification;
	private RelativeLayout headerLayout;
	RelativeLayout transactionLayout;
	
	/**
	 * Without a network no request is made, and the locally stored data stays on screen.
	 */
	private void loadPaymentById(int paymentId){
		if(DealershipApplication.isNetworkAvailable(getBaseContext())){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("webservice", "getPaymentListById");
				jsonObj.put("paymentId", paymentId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new WebServiceTask(this, this).execute(jsonObj.toString());
		}
	}
	private void maybeLoad(Boolean load){
		if(load){
			loadPaymentById(paymentId);
			// The loading text is set after the request is queued, and showPayment replaces it
			// when a usable reply arrives.
			descriptionView.setText(getString(R.string.payment_des_loading));
		}
	}
	
	private void showPayment(ArrayList<Payment> payments){
		MessageDialog2.logInfo(""+"confirmNumber"+payments, "confirmNumber");
		// An empty list leaves every view as initViews set it.
		if(payments.size() > 0){
			dealerNameView.setText(DealershipApplication.getDealerName()+" "+ getResources().getString(R.string.by_pulse));
			Payment payment = payments.get(0);
			paymentTitleView.setText(payment.getTitle());
			descriptionView.setText(payment.getDescription());
			totalAmountView.setText(payment.getAmount());
			String paymentStatus = payment.getStatus();
			statusView.setText(paymentStatus);
			// A null value or the text "null" in any case hides the transaction row.
			String transactionNumber = nonNullText(payment.getConfirmationNumber());
			if(TextUtils.isEmpty(transactionNumber)){
				transactionLayout.setVisibility(View.GONE);
			}
			else{
				transactionLayout.setVisibility(View.VISIBLE);
				transactionNumberView.setText(transactionNumber);	
			}
			
			// The status view's background must be a GradientDrawable for this cast, and its
			// colour is changed in place.
			GradientDrawable shape = (GradientDrawable) statusView.getBackground();
			// Status is compared case-insensitively against resource strings, so "PAID" matches as
			// well.
			if(paymentStatus.equalsIgnoreCase(getResources().getString(R.string.payment_status_paid))){
				payNowButton.setVisibility(Button.GONE);
				statusView.setVisibility(TextView.VISIBLE);
				paymentTitleView.setVisibility(TextView.GONE);
				shape.setColor(context.getResources().getColor(R.color.payment_paid));
			}
			else if(paymentStatus.equalsIgnoreCase(getResources().getString(R.string.payment_status_failed))){
				payNowButton.setVisibility(Button.GONE);
				statusView.setVisibility(TextView.VISIBLE);
				shape.setColor(context.getResources().getColor(R.color.payment_failure));
			}
			else{
				payNowButton.setVisibility(Button.VISIBLE);
				statusView.setVisibility(TextView.GONE);
			}
		}
		
	}
	private void handleResponse(JSONObject jsonObj){
		if(jsonObj.has("list")){
			try {
				JSONArray list = jsonObj.getJSONArray("list");
				if(list.length() > 0){
					parsedPayments = repository.saveFromJson(list);
					// The row is read back from the store by id rather than taken from the parsed
					// list.
					payments = repository.getById(paymentId);
					showPayment(payments);
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}

		}
		
	}
	private void initViews(){
		titleView = (TextView)findViewById(R.id.title);
		homeButton = (Button)findViewById(R.id.home);
		backButton = (Button)findViewById(R.id.back);
		dealerNameView = (TextView)findViewById(R.id.dealer_name);
		descriptionView = (TextView)findViewById(R.id.description);
		totalAmountView = (TextView)findViewById(R.id.total_amount);
		paymentTitleView = (TextView)findViewById(R.id.payment_title);
		statusView = (TextView)findViewById(R.id.payment_status);
		transactionNumberView = (TextView)findViewById(R.id.transaction_number);
		transactionLayout = (RelativeLayout)findViewById(R.id.transaction_layout);
		payNowButton = (Button)findViewById(R.id.make_payment);
		backButton.setVisibility(Button.VISIBLE);
		homeButton.setVisibility(Button.VISIBLE);
		app.applyFontToTextViews(titleView,backButton);
		titleView.setText(getResources().getString(R.string.payment_transactions));
		setListeners();
		// Stored data is drawn first, and the network refresh may then redraw it.
		showPayment(payments);

		maybeLoad(payNotification);
	}
	private void setListeners(){
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		payNowButton.setOnClickListener(this);
	}
	/**
	 * Returns "" for null, "null" and "NULL"; any other text, such as "A12", comes back unchanged.
	 */
	private String nonNullText(String part){
		String result = "";
		if(part != null){
			if(part.equalsIgnoreCase("null")){
				result = "";
			}else{
				result = part;
			}
		}
		return result;
	}
	
	@Override
	public void onResponse(String response) {
		// A null reply, bad JSON or a non-zero code leaves the screen as it was, with no fallback.
		if(response != null){
			try {
				JSONObject jsonObj = new JSONObject(response);
				if(jsonObj.has("resultCode")){
					int code = Integer.parseInt(jsonObj.getString("resultCode"));
					if(code == 0){
						handleResponse(jsonObj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.home:
			DealershipApplication.trackEvent(getResources().getString(R.string.button_click), getResources().getString(R.string.home_clicked));
			Intent homeIntent = new Intent(TransactionDetailsActivity.this,Main.class);
			startActivity(homeIntent);
			finish();
			break;
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Reads payments.get(0), so there must be at least one row here.
		case R.id.make_payment:
			// Finishing first removes this screen from the back stack before the payment form
			// opens.
			finish();
			Intent intent = new Intent(TransactionDetailsActivity.this,PaymentWebviewActivity.class);
			intent.putExtra("payment_id", payments.get(0).getId());
			intent.putExtra("payment_amount", payments.get(0).getAmount());
			intent.putExtra("payment_ref_number", payments.get(0).getReferenceNumber());
			intent.putExtra("payment_user_id", payments.get(0).getUserId());
			startActivity(intent);
			break;
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_details);
		headerLayout = (RelativeLayout)findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.top_bg_payment);
		context = this;
		crashHandler = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		app = (DealershipApplication)getApplicationContext();
		payments = new ArrayList<Payment>();
		paymentId = getIntent().getExtras().getInt("payment_id");
		// getBoolean gives false for a missing key, and the result is boxed into the Boolean
		// field.
		payNotification = getIntent().getExtras().getBoolean("payment_notification");
		repository = new PaymentStore(context);
		// The local read happens before initViews, which draws it at once.
		payments = repository.getById(paymentId);
		initViews();

	}
}
