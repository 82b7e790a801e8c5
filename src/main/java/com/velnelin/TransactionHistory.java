/*
 * Lists the reward transactions that PointView passes in as JSON text. initViews parses the array
 * from the transaction_details extra, and loadTransactions turns each complete entry into a
 * TransactionItem with a reformatted date and hands the list to a TransactionAdapter. Tapping a
 * row opens RewardDetails with that item's fields. The home button closes with RESULT_OK, which
 * PointView passes on; back closes with RESULT_CANCELED.
 */
package com.velnelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionHistory extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private DealershipApplication app;
	private Button backButton, homeButton;
	private TextView titleView;
	private RelativeLayout header;

	private Intent intent;
	private ListView listView;
	private JSONArray transactions;

	private JSONObject currentJson;
	private TransactionItem currentItem;
	/**
	 * The same list the adapter shows, so a tapped position indexes it directly.
	 */
	ArrayList<TransactionItem> items;
	private TransactionAdapter adapter;
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May",
			"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trans_history);
		DealershipApplication.setCustomDimension(getResources().getString(
				R.string.transaction_history_screen));
		initViews();
	}

	private void initViews() {
		try {
			app = (DealershipApplication) getApplicationContext();

			header = (RelativeLayout) findViewById(R.id.mainheader);
			titleView = (TextView) findViewById(R.id.title);
			titleView.setText(getResources().getString(
					R.string.reward_transaction));
			backButton = (Button) findViewById(R.id.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
			homeButton = (Button) findViewById(R.id.home);
			homeButton.setVisibility(View.VISIBLE);
			homeButton.setOnClickListener(this);
			header.setBackgroundResource(R.drawable.top_bg_rewardpoints);
			listView = (ListView) findViewById(R.id.transactionList);

			intent = getIntent();

			app.applyFontToTextViews(titleView, backButton);
			if (intent != null) {
				// A missing extra or text that is not a JSON array throws here; the exception is
				// only logged and no adapter is set.
				transactions = new JSONArray(
						intent.getStringExtra("transaction_details"));
				loadTransactions();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadTransactions() {
		try {
			items = new ArrayList<TransactionItem>();

			Date date = new Date();
			SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.ENGLISH);
			SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy",
					Locale.ENGLISH);

			for (int i = 0, len = transactions.length(); i < len; i++) {
				currentJson = transactions.getJSONObject(i);
				// Entries lacking any of the three keys are skipped, so list positions need not
				// match array indices.
				if (currentJson.has("Description")
						&& currentJson.has("TranDate")
						&& currentJson.has("PointsEarned")) {
					currentItem = new TransactionItem();
					currentItem.setDescription(currentJson
							.getString("Description"));
					String tDate = currentJson.getString("TranDate");
					// Replacing T with a space lets ISO-style timestamps match serverFormat; parse
					// reads from the start of the text, so anything after the seconds is ignored.
					if (tDate.contains("T")) {
						tDate = tDate.replace("T", " ");
					}
					// If parsing fails the item keeps a null date, which the row's TextView shows
					// as empty.
					String displayDate = null;
					try {
						date = serverFormat.parse(tDate);
						displayDate = displayFormat.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					currentItem.setDate(displayDate);
					currentItem.setPoints(currentJson.getString("PointsEarned"));
					items.add(currentItem);
				}
			}
			adapter = new TransactionAdapter(this, items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.home:
			// RESULT_OK tells PointView to close as well.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// RewardDetails reads these three extras: it parses points as a number and turns each
			// "|" in the description into line breaks.
			Intent intent = new Intent(this, RewardDetails.class);
			intent.putExtra("points", items.get(position).getPoints());
			intent.putExtra("date", items.get(position).getDate());
			intent.putExtra("desc", items.get(position).getDescription());
			startActivityForResult(intent, 111);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
