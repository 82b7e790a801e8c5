/*
 * Takes card details in a native form, checks them, then hands them as JSON to a JavaScript
 * function on a payment page loaded in a WebView. The page answers through the "PaymentFunction"
 * bridge. The shared state is pageReady, set by the WebView client; privacyAccepted and
 * saveDetails, set by the checkbox listener; and the expiry and card type fields, read at submit
 * time. After validation the card is either saved in the "card_details" preferences or wiped from
 * them, and the loading dialog stays up until the bridge answers. A successful answer is written
 * to PaymentStore and opens PaymentConfirmationActivity with request code 100, and its result
 * closes this screen and brings the payment list back to the top.
 */
package com.payment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.dealer.CrashHandler;
import app.dealer.InputValidator;
import app.dealer.LoadingDialog;
import app.dealer.MessageDialog;

import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWebviewActivity extends FragmentActivity implements View.OnClickListener{

	WebView webView;
	EditText cardHolderNameInput,cardNumberInput;
	TextView titleView,amountView,privacyLink;
	Button backButton,homeButton,payNowButton;
	Spinner cardTypeSpinner,expiryMonthSpinner,expiryYearSpinner;
	CheckBox privacyCheckBox,saveDetailsCheckBox;
	DealershipApplication app;
	ArrayAdapter<CharSequence> cardTypeAdapter,expiryMonthAdapter;
	ArrayAdapter<String> expiryYearAdapter;
	CrashHandler crashHandler;
	ArrayList<String> expiryYears;
	SharedPreferences cardPrefs,userPrefs;
	SharedPreferences.Editor cardPrefsEditor;
	PaymentStore repository;
	private RelativeLayout headerLayout;
	private InputValidator validator;
	
	/**
	 * Both come from the launching intent's extras; getInt yields 0 for a missing key.
	 */
	int paymentId,userId;
	String amount,cardHolderName,cardNumber,cardType,referenceNumber;
	int expiryMonth,expiryYear;
	/**
	 * pageReady stays false until the payment page has finished loading, and Pay now is refused
	 * until then.
	 */
	boolean privacyAccepted,saveDetails,pageReady;
	LoadingDialog loadingDialog;
	/**
	 * Hold the bridge's three arguments so the UI-thread runnable can read them.
	 */
	String pendingError = null,pendingMessage = null,pendingNote = null;
	
	private void showMessage(String msg){
		new MessageDialog(this, msg);
	}
	private String resString(int res_id){
		return getResources().getString(res_id);
	}
	/**
	 * Removes each card key and then calls clear(), which also drops any other key in the
	 * "card_details" file; commit writes synchronously.
	 */
	private void clearSavedCard(){
		openCardPrefs();
		cardPrefsEditor.remove("card_holder_name");
		cardPrefsEditor.remove("card_number");
		cardPrefsEditor.remove("card_type");
		cardPrefsEditor.remove("card_expiry_month");
		cardPrefsEditor.remove("card_expiry_year");
		cardPrefsEditor.clear();
		cardPrefsEditor.commit();
	}
	private int currentYear(){
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Each call takes a fresh editor. onCreate calls it before initViews because restoreSavedCard
	 * reads cardPrefs.
	 */
	private void openCardPrefs(){
		cardPrefs = getSharedPreferences("card_details", MODE_PRIVATE);
		cardPrefsEditor = cardPrefs.edit();
	}
	/**
	 * setupSpinners must run before restoreSavedCard, which looks up saved values in the spinner
	 * adapters.
	 */
	private void initViews(){
		privacyCheckBox = (CheckBox)findViewById(R.id.payment_privacy);
		saveDetailsCheckBox = (CheckBox)findViewById(R.id.save_details);
		privacyLink = (TextView)findViewById(R.id.privacylink);
		titleView = (TextView)findViewById(R.id.title);
		homeButton = (Button)findViewById(R.id.home);
		backButton = (Button)findViewById(R.id.back);
		payNowButton = (Button)findViewById(R.id.paynow);
		cardHolderNameInput = (EditText)findViewById(R.id.cardholdername);
		cardTypeSpinner = (Spinner)findViewById(R.id.cardtype);
		cardNumberInput = (EditText)findViewById(R.id.cardholdernumber);
		amountView = (TextView)findViewById(R.id.cardamount);
		webView = (WebView)findViewById(R.id.webView);
		expiryMonthSpinner = (Spinner)findViewById(R.id.payment_expiry_month);
		expiryYearSpinner = (Spinner)findViewById(R.id.payment_expiry_year);
		backButton.setVisibility(Button.VISIBLE);
		homeButton.setVisibility(Button.VISIBLE);
		app.applyFontToTextViews(titleView,backButton);
		titleView.setText(getResources().getString(R.string.payment_details));
		amountView.setText(amount);
		setupPrivacyLink();
		setupWebView();	
		setListeners();
		setupSpinners();
		restoreSavedCard();
	}
	/**
	 * Error messages are checked in a fixed order: name, card type, card number, expiry, then a
	 * general message. For example, a valid name with no card type reports the card type even if
	 * the number is also wrong.
	 */
	private void submitPayment(){
	
		cardHolderName = cardHolderNameInput.getText().toString();
		cardNumber = cardNumberInput.getText().toString();
		CardValidator cardValidator = new CardValidator(cardHolderName,cardNumber,expiryMonth,expiryYear,cardType,null);
		boolean isValid = cardValidator.isValid();
		int res_id = 0;
		validator = new InputValidator();
		
		if (!isValid) {
			if (!cardValidator.isNameValid() || !validator.validate(
					0, cardHolderName)) {
				res_id = R.string.validate_card_name;
			} else {
				if (!cardValidator.isCardTypeValid()) {
					res_id = R.string.validate_card_type;
				} else {
					
					if(!cardValidator.isCardNumberValid()){
						res_id = R.string.validate_card_number;
				 }else {
					 if(!cardValidator.isExpiryValid()){
						 res_id = R.string.validate_expiration_date;
					 }else{
						 res_id = R.string.invalidate_card_details;
					 }
				  }
				}
			}
			showMessage(resString(res_id));
		} else {
			// Privacy acceptance is checked only after the card passes validation. The save or
			// clear choice is applied before the data is sent.
			if (privacyAccepted) {
				if (saveDetails) {
					saveCard();
				}else{
					clearSavedCard();
				}
				sendPaymentToWebView();
			} else {
				showMessage(resString(R.string.validate_terms_privacy));
			}
		}
	}
	/**
	 * Name and number are passed through SecretPrefs.seal before storing, while type, month and
	 * year are stored as given; restoreSavedCard reverses this with SecretPrefs.open.
	 */
	private void saveCard(){
		openCardPrefs();
		cardPrefsEditor.putString("card_holder_name", SecretPrefs.seal(cardHolderName));
		cardPrefsEditor.putString("card_number", SecretPrefs.seal(cardNumber));
		cardPrefsEditor.putString("card_type", cardType);
		cardPrefsEditor.putInt("card_expiry_month", expiryMonth);
		cardPrefsEditor.putInt("card_expiry_year", expiryYear);
		cardPrefsEditor.commit();
	}

	private void sendPaymentToWebView() {
		// The dialog stays up until the bridge's paymentResult dismisses it.
		showLoading();

		userPrefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cardName", cardHolderName);
			jsonObj.put("cardNum", cardNumber);
			// Month 3 becomes "03", and year 2027 becomes 27 through % 2000.
			jsonObj.put("cardEM", padLeadingZero(expiryMonth + ""));
			jsonObj.put("cardEY",expiryYear % 2000);
			jsonObj.put("pId",paymentId);
			// An amount text of "$120.00" is sent as "120.00".
			jsonObj.put("amount",amount.replace("$", ""));
			jsonObj.put("db", DealershipApplication.databaseBaseName);
			jsonObj.put("uId", userId);
			jsonObj.put("rn",referenceNumber);
	

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Hand the payment data to the page's JavaScript; escaped for a single-quoted JS string
		webView.loadUrl("javascript:callFromActivity('" + jsonObj.toString().replace("\\", "\\\\").replace("'", "\\'")
				+ "')");
	}

	private void setListeners(){
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		payNowButton.setOnClickListener(this);
		// Both checkboxes share one listener class, which tells them apart by view id.
		privacyCheckBox.setOnCheckedChangeListener(new PrivacyCheckListener());
		saveDetailsCheckBox.setOnCheckedChangeListener(new PrivacyCheckListener());
	}

	/**
	 * Builds 31 strings: the current year and the next 30. These are the year spinner entries that
	 * restoreSavedCard matches against.
	 */
	private void buildYearList(){
		int currentYear = currentYear();
		expiryYears = new ArrayList<String>();
		for(int i = 0; i <= 30; i++){
			expiryYears.add(String.valueOf(currentYear+i));
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(){
		// here we are Adding Javascript Interface into Payment Web View Fucntion
		JavascriptBridge bridge = new JavascriptBridge(
				getApplicationContext());
		// The page reaches the bridge as window.PaymentFunction. On current Android only methods
		// marked @JavascriptInterface are callable from it.
		webView.addJavascriptInterface(bridge, "PaymentFunction");

		// here we are Enabling Java Script
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(DealershipApplication.serviceUrl("https://uat.paygateway.example/api/paymentpush/payment_interface.php"));
		webView.setWebViewClient(new PaymentWebViewClient());
	

	}
	private void setupPrivacyLink(){
		privacyLink.setLinksClickable(true);
		privacyLink.setLinkTextColor(getResources().getColor(R.color.common_title_text_color));
		privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private void restoreSavedCard(){
		if(cardPrefs.contains("card_number")){
			// The month is padded, so 7 becomes "07", to match the month array entries.
			// getPosition returns -1 for a value that is not in the adapter.
			int monthPosition = expiryMonthAdapter.getPosition(padLeadingZero(String.valueOf(cardPrefs.getInt("card_expiry_month", 0))));
			int yearPosition = expiryYearAdapter.getPosition(String.valueOf(cardPrefs.getInt("card_expiry_year", 0)));
			int cardTypePosition = cardTypeAdapter.getPosition(String.valueOf(cardPrefs.getString("card_type", "")));
			// Stored name and number are opened with an empty default, so a missing key fills the
			// field with the empty text.
			cardHolderNameInput.setText(SecretPrefs.open(cardPrefs.getString("card_holder_name", ""), ""));
			cardNumberInput.setText(SecretPrefs.open(cardPrefs.getString("card_number", ""), ""));
			cardTypeSpinner.setSelection(cardTypePosition);
			expiryYearSpinner.setSelection(yearPosition);
			expiryMonthSpinner.setSelection(monthPosition);
			// Checking the box fires the listener, which sets saveDetails to true, so the next
			// payment saves the card again unless the user unticks it.
			saveDetailsCheckBox.setChecked(true);
		}
	}
	private void setupSpinners(){
		buildYearList();
		cardTypeAdapter = ArrayAdapter.createFromResource(this, R.array.paymnet_card_type, android.R.layout.simple_spinner_item);
		expiryMonthAdapter = ArrayAdapter.createFromResource(this, R.array.paymnet_expiry_month, android.R.layout.simple_spinner_item);
		expiryYearAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, expiryYears);
		expiryYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expiryMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expiryMonthSpinner.setAdapter(expiryMonthAdapter);
		expiryYearSpinner.setAdapter(expiryYearAdapter);
		cardTypeSpinner.setAdapter(cardTypeAdapter);
		// Each spinner listener is given this activity.
		expiryMonthSpinner.setOnItemSelectedListener(new ExpiryMonthListener(this));
		expiryYearSpinner.setOnItemSelectedListener(new ExpiryYearListener(this));
		cardTypeSpinner.setOnItemSelectedListener(new CardTypeListener(this));
		
	}
	private void showLoading()
	{
		loadingDialog.show();

	}
	
	/**
	 * Receives the page's payment answer on a thread other than the UI thread, and posts the
	 * screen work to the UI thread.
	 */
	public class JavascriptBridge {

		Context context;

		JavascriptBridge(Context context) {
			this.context = context;
		}

		/** The page's answer: an error text when the payment failed, else the confirmation number and the status. */
		@JavascriptInterface
		public void paymentResult(String error, String message, String note) {
			pendingError = error;
			pendingMessage = message;
			pendingNote = note;
			// Bridge calls arrive off the UI thread, so the dialog and activity work is posted to
			// it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.dismiss();
					// A non-empty error text is shown and the form stays open for another try;
					// nothing is stored.
					if (!TextUtils.isEmpty(pendingError)) {
						showMessage(pendingError);
						return;
					}
					ContentValues values = new ContentValues();
					values.put("status", pendingNote);
					values.put("confirmation_number", pendingMessage);
					// Stores status and confirmation number under the payment id before opening
					// the confirmation screen. Request code 100 is the one onActivityResult
					// matches.
					repository.upsert(String.valueOf(paymentId), values);
					startActivityForResult(new Intent(PaymentWebviewActivity.this, PaymentConfirmationActivity.class)
							.putExtra("payment_confirmation", pendingMessage), 100);
				}
			});
		}
	}
	/**
	 * A one-character value gains a leading "0": "7" becomes "07", while "11" and "" come back
	 * unchanged.
	 */
	public String padLeadingZero(String value){
		// here we are Checking whether Month leading value is "0" or not
		String paddedZero = "";
		if (value.length() == 1){
			paddedZero = "0" + value;
		} else {
			paddedZero = value;
		}
		return paddedZero;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 100){
			// RESULT_FIRST_USER comes from the confirmation screen's back and history actions, and
			// RESULT_CANCELED from a finish with no result. FLAG_ACTIVITY_CLEAR_TOP removes
			// activities above an existing PaymentActivity in the task.
			if(resultCode == RESULT_FIRST_USER || resultCode == RESULT_CANCELED){
				finish();
				Intent intent = new Intent(PaymentWebviewActivity.this, PaymentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} 
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.home:
			DealershipApplication.trackEvent(resString(R.string.button_click),resString(R.string.home_clicked));
			Intent homeIntent = new Intent(PaymentWebviewActivity.this,Main.class);
			startActivity(homeIntent);
			finish();
			break;
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.paynow:
			// Pay now needs both a network and a finished page load; if either is missing, the
			// no-internet message is shown.
			if(DealershipApplication.isNetworkAvailable(getBaseContext()) && pageReady){
				submitPayment();
			}else{
				new MessageDialog(getBaseContext(),getResources().getString(R.string.no_internet));
			}
			break;
		}
	}
	class PrivacyCheckListener implements CompoundButton.OnCheckedChangeListener { 
		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			  // Any checkbox change hides the soft keyboard opened from the card form.
			  InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(cardHolderNameInput.getWindowToken(), 0);
			  switch(buttonView.getId()){
			  case R.id.payment_privacy:
				  privacyAccepted = isChecked;
				  break;
			  case R.id.save_details:
				  saveDetails = isChecked;
				  break;
			  }
		  }
		} 
	public class PaymentWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same WebView and reported as handled, so links do
			// not leave the app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The payment form page has loaded, so its JavaScript can be called
			if (url.contains("payment_interface.php")) {
				pageReady = true;
			}
			super.onPageFinished(view, url);
		}

	}
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_view);
		headerLayout = (RelativeLayout)findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.top_bg_payment);
		// The dialog, store and card preferences are created before initViews, because sending,
		// the bridge and restoring the card use them.
		loadingDialog = new LoadingDialog(this);
		crashHandler = new CrashHandler(this);
		repository = new PaymentStore(this);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		openCardPrefs();
		app = (DealershipApplication)getApplicationContext();
		paymentId = getIntent().getExtras().getInt("payment_id");
		referenceNumber = getIntent().getExtras().getString("payment_ref_number");
		userId = getIntent().getExtras().getInt("payment_user_id");
		// The amount is kept as display text, shown in the form and stripped of "$" when sent.
		amount = getIntent().getExtras().getString("payment_amount");
		initViews();
		

	}

}
