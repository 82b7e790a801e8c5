/*
 * Shows the reward member's profile and point balance from the login reply that RewardForm cached
 * in shared preferences, and fetches the recent-transaction list on demand. initViews reads the
 * cached JSON at creation and closes the screen when none is stored. Tapping the history button
 * posts the stored credentials to the transactions service; onResponse parses the reply and opens
 * TransactionHistory, or shows a message when nothing came back. A RESULT_OK from that screen
 * closes this one with RESULT_OK too, and logout removes the stored uid and opens RewardForm.
 */
package com.velnelin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.BaseActivity;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.payment.SecretPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointView extends BaseActivity implements View.OnClickListener,
		WebServiceTask.ResponseListener {
	private DealershipApplication app;
	private Button backButton, homeButton, logoutButton, viewHistoryButton;
	private TextView titleView, memberView, memberSinceView, balanceView,
			firstNameView, lastNameView, uidView;
	private RelativeLayout header;
	private SharedPreferences prefs;
	/**
	 * rewardJson holds the parsed cached login reply; transactions is set by handleHistoryResponse
	 * just before openHistory reads it.
	 */
	private JSONObject rewardJson;
	private JSONArray transactions;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_view);
		DealershipApplication
				.setCustomDimension(getResources().getString(
						R.string.point_view_screen));
		initViews();

	}

	private void initViews() {
		try {
			intent = getIntent();
			app = (DealershipApplication) getApplicationContext();

			header = (RelativeLayout) findViewById(R.id.mainheader);
			titleView = (TextView) findViewById(R.id.title);
			titleView.setText(getResources().getString(R.string.reward_points));
			backButton = (Button) findViewById(R.id.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
			homeButton = (Button) findViewById(R.id.home);
			homeButton.setVisibility(View.VISIBLE);
			homeButton.setOnClickListener(this);
			header.setBackgroundResource(R.drawable.top_bg_rewardpoints);
			firstNameView = (TextView) findViewById(R.id.firstname);
			lastNameView = (TextView) findViewById(R.id.lastname);
			memberView = (TextView) findViewById(R.id.member);
			memberSinceView = (TextView) findViewById(R.id.membersince);
			balanceView = (TextView) findViewById(R.id.balance);
			uidView = (TextView) findViewById(R.id.uid);
			viewHistoryButton = (Button) findViewById(R.id.viewhistory);
			viewHistoryButton.setOnClickListener(this);
			logoutButton = (Button) findViewById(R.id.logout);
			logoutButton.setOnClickListener(this);
			app.applyFontToTextViews(titleView, backButton);
			// Opened with the is_from_main extra set to true, the screen hides the back button and
			// keeps only home.
			if (intent != null
					&& intent.getBooleanExtra("is_from_main", false)) {
				backButton.setVisibility(View.GONE);
			}
			// Same preferences file that RewardForm fills on a successful login; the field is kept
			// so fetchTransactions can read the stored credentials later.
			prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
			String response = prefs.getString("rewardjson", null);
			// Without a cached login reply there is nothing to show, so the screen closes.
			if (response != null) {
				try {
					rewardJson = new JSONObject(response);
					// getString throws when a key is missing, so filling stops at that key and the
					// remaining views stay unset; the exception is only logged.
					firstNameView.setText(rewardJson.getString("FirstName"));
					lastNameView.setText(rewardJson.getString("LastName"));
					memberView.setText("MEMBER # : "
							+ rewardJson.getString("MemberID"));
					memberSinceView.setText("Member Since "
							+ rewardJson.getString("MemberSince"));
					String points = rewardJson.getString("Points");
					// Insert a thousands separator before each group of three digits
					String balance = points;
					// Worked example: "12345" becomes "12,345" (length 6, so the else branch shows
					// it), while "999" has no digit followed by a full group of three and stays
					// "999".
					if (points.length() >= 3) {
						balance = points.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,");
					}
					// Values below 1000 are shown without the separator
					if (balance.length() <= 4) {
						balance = balance.replace(",", "");
						balanceView.setText("  " + Html.fromHtml(balance) + "  ");
					} else {
						balanceView.setText("  " + balance + "  ");
					}
					uidView.setText(rewardJson.getString("UID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the dealership ID as written, the stored username, the password opened from the sealed
	 * form RewardForm saved, and the URL-decoded uid; offline, only a no-internet message is
	 * shown.
	 */
	private void fetchTransactions() {
		if (DealershipApplication.isNetworkAvailable(this)) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("DealershipID", "63"));
			nameValuePairs.add(new BasicNameValuePair("Username", prefs
					.getString("username", null)));
			nameValuePairs.add(new BasicNameValuePair("Password", SecretPrefs
					.open(prefs.getString("password", null), null)));
			String uid = "";
			try {
				// A decoding failure leaves uid as the empty string, which is still sent.
				uid = URLDecoder.decode(prefs.getString("uid", null), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nameValuePairs.add(new BasicNameValuePair("UID", uid));
			// This activity is handed over as both context and listener, so the reply is handled
			// in onResponse.
			new WebServiceTask(this, this, nameValuePairs,
					DealershipApplication.recentTransactionsUrl).execute();
		} else {
			new MessageDialog(getBaseContext(),
					getResources().getString(R.string.no_internet));
		}
	}

	private void showNoHistory() {
		new MessageDialog(this,
				getResources().getString(R.string.could_notget_thistory));
	}

	/**
	 * The whole array travels as text; request code 111 is the one onActivityResult checks.
	 */
	private void openHistory() {
		Intent intent = new Intent(this, TransactionHistory.class);
		intent.putExtra("transaction_details", transactions.toString());
		startActivityForResult(intent, 111);
	}

	private void handleHistoryResponse(String response) {
		try {
			// Text that is not a JSON array throws and is only logged, so neither the history
			// screen nor the no-history message appears.
			transactions = new JSONArray(response);
			if (transactions.length() > 0) {
				openHistory();
			} else {
				showNoHistory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String result) {
		// A null, empty or literal "null" reply all count as having no history.
		if (result == null || TextUtils.isEmpty(result)
				|| result.equalsIgnoreCase("null")) {
			showNoHistory();
		} else {
			handleHistoryResponse(result);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// TransactionHistory returns RESULT_OK from its home button; passing it on makes the
		// caller close as well, unwinding the chain of screens.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.viewhistory:
			fetchTransactions();
			break;
		case R.id.logout:
			// Only uid is removed; username, password, the remember flag and the cached reward
			// JSON stay stored.
			SharedPreferences.Editor editor = getSharedPreferences("com.ourisamnchevy",
					MODE_PRIVATE).edit();
			editor.remove("uid");
			editor.commit();
			finish();
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.logged_out_succesfully), Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(getApplicationContext(),
					RewardForm.class);
			startActivity(intent);
			break;
		case R.id.back:
		case R.id.home:
			// Back and home both close this screen with RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
