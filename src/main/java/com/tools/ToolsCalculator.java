/*
 * Loan payment calculator screen. onCreate binds the amount, term, down payment, interest, tax,
 * trade-in and result fields. It attaches a focus listener to each input and a click listener to
 * the calculate button, each built with this activity and able to reach its package-visible
 * fields. Back returns RESULT_CANCELED and home returns RESULT_OK, which the launching Tools
 * screen treats as a signal to close as well. power and roundTwoDecimals are the numeric helpers
 * for the payment math.
 */
package com.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import common.BaseActivity;
import app.dealer.CrashHandler;
import app.dealer.NumberFormatter;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ToolsCalculator extends BaseActivity implements View.OnClickListener  {

	private RelativeLayout headerLayout;
	private TextView titleText;
	private DealershipApplication app;
	private String screenName;

	private Button backButton;
	private Button homeButton;

	private CrashHandler crashHandler;

	/**
	 * Package-private so the focus and calculate listener classes, which receive this activity,
	 * can reach the fields.
	 */
	EditText amountField, periodField,downPaymentField,interestField,hstField,monthlyField,weeklyField,tradeInField;
	private Button calculateButton;
	ScrollView formScroll;

	/**
	 * Working values are kept as package-private fields instead of locals, so they stay reachable
	 * between the separate listener callbacks.
	 */
	double loanAmount, downPayment, loanRate, taxRate, financedAmount, tradeInValue;
	/**
	 * The float literal 0.00f widens to the double 0.0.
	 */
	double monthlyPayment = 0.00f;
	double biWeeklyPayment = 0.00f;
	double downPaymentShare = 0.00f;
	Double enteredInterest, enteredTax;
	String pendingPeriodText, pendingAmountText;
	int termMonths, enteredPeriod;
	float enteredAmount;
	NumberFormatter numberFormatter;

	//Calculates the first number to the power of the second number
	public static double power(double firstNumber, int secondNumber) {
		// Any base to the power 0 gives 1.0, including 0.
		if (secondNumber == 0)
			return 1.0;
		// Squaring: the exponent is halved on each call, so about log2(n) calls are needed.
		// Integer division truncates toward zero, and % keeps the sign of the dividend.
		double half = power(firstNumber, secondNumber / 2);
		// A negative odd exponent leaves a remainder of -1. Example: power(2,-3) takes half =
		// power(2,-1) = 1*1/2 = 0.5, then 0.5*0.5/2 = 0.125.
		if (secondNumber % 2 < 0)
			return half * half / firstNumber;
		// Example: power(2,5) takes half = power(2,2) = 4, then 4*4*2 = 32. A zero base with a
		// negative exponent divides by zero and gives Infinity.
		if (secondNumber % 2 > 0)
			return half * half * firstNumber;
		return half * half;
	}

	/**
	 * Hides the keyboard from the window, which works before any field has the focus.
	 */
	private void hideKeyboard(){
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * "#.##" rounds half-even and drops trailing zeros: 12.3456 becomes 12.35 and 5.0 becomes 5.
	 * The text is formatted with US symbols, since Double.valueOf accepts only a '.' separator.
	 */
	double roundTwoDecimals(double value)
	{
		DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

		return Double.valueOf(decimalFormat.format(value));
	}

	@Override
	public void onBackPressed() {
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view)	{
		switch (view.getId())
		{
		case R.id.back:
			DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
			// The result is set before onBackPressed finishes the screen, so Tools sees a cancel
			// and stays open.
			setResult(RESULT_CANCELED);
			onBackPressed();
			hideKeyboard();
			break;

		case R.id.home:
			DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
			// RESULT_OK makes Tools.onActivityResult finish Tools too, so home leaves both
			// screens.
			setResult(RESULT_OK);
			hideKeyboard();
			finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_calculator);

		// The cast requires the app's Application to be DealershipApplication; it is used below to
		// apply the app font to the title.
		app = (DealershipApplication)getApplicationContext();

		screenName=getResources().getString(R.string.calci_screen);
		DealershipApplication.setCustomDimension(screenName);

		headerLayout=(RelativeLayout)findViewById(R.id.mainheader);
		titleText=(TextView)findViewById(R.id.title);
		titleText.setText(getResources().getString(R.string.calculator));
		headerLayout.setBackgroundResource(R.drawable.top_bg_calc);
		app.applyFontToTextViews(new TextView[] { titleText,});
		crashHandler = new CrashHandler(this);
		// Replaces the process-wide default handler, as the Tools screen also does.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		amountField = (EditText)findViewById(R.id.amount);
		periodField = (EditText)findViewById(R.id.period);
		downPaymentField = (EditText)findViewById(R.id.downpay);
		interestField = (EditText)findViewById(R.id.interest);
		hstField = (EditText)findViewById(R.id.hst);
		tradeInField = (EditText)findViewById(R.id.tradein);
		monthlyField = (EditText)findViewById(R.id.monthly);
		weeklyField = (EditText)findViewById(R.id.weekly);
		calculateButton = (Button)findViewById(R.id.calculate);
		formScroll = (ScrollView)findViewById(R.id.toolsCalcFormL);

        numberFormatter = new NumberFormatter();

		backButton=(Button)findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		homeButton=(Button)findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);

		// Each listener gets this activity, so the validation and calculation run against its
		// shared fields.
		amountField.setOnFocusChangeListener(new LoanAmountFocusListener(this));
		downPaymentField.setOnFocusChangeListener(new DownpayFocusListener(this));
		tradeInField.setOnFocusChangeListener(new TradeInFocusListener(this));
		interestField.setOnFocusChangeListener(new InterestFocusListener(this));
		hstField.setOnFocusChangeListener(new TaxFocusListener(this));
		calculateButton.setOnClickListener(new CalculateClickListener(this));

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
