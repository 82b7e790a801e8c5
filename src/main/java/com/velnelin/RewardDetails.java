/*
 * Shows one transaction handed over by TransactionHistory: its date as given, its points with
 * digit grouping, and its description rendered as HTML. The back button closes it with
 * RESULT_CANCELED.
 */
package com.velnelin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.BaseActivity;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.text.DecimalFormat;

public class RewardDetails extends BaseActivity implements View.OnClickListener {

	TextView pointsView, dateView, descView;
	Button backButton;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_details);
		DealershipApplication
				.setCustomDimension(getResources().getString(
						R.string.rewards_details_screen));
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.reward_points));
		Intent intent = getIntent();
		String points = intent.getStringExtra("points");
		String date = intent.getStringExtra("date");
		String description = intent.getStringExtra("desc");
		// Each "|" becomes two HTML line breaks, so "A|B" shows as A, a blank line, then B; the
		// desc extra must be present.
		description = description.replace("|", "<br><br>");
		Spanned formattedDescription = Html.fromHtml(description);
		pointsView = (TextView) findViewById(R.id.ponitsearned);
		dateView = (TextView) findViewById(R.id.transdate);
		descView = (TextView) findViewById(R.id.descriptionn);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		// DecimalFormat groups by the interval after the last separator, so this groups in threes:
		// "1500" shows as "1,500 Points". The pattern keeps no fraction digits, so a fractional
		// value is rounded, and points must be numeric text for parseDouble.
		DecimalFormat pointsFormat = new DecimalFormat("#,##,###");
		dateView.setText(date);
		pointsView.setText(pointsFormat.format(Double.parseDouble(points))
				+ " Points");
		descView.setText(formattedDescription);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

}
