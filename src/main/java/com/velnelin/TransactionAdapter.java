/*
 * Feeds the transaction list in TransactionHistory, turning each TransactionItem into a row with
 * its date, a possibly shortened description and grouped points. A new row is inflated only when
 * none is handed in for reuse; its child views are then cached in a ViewHolder kept as the row's
 * tag, so reused rows skip the lookups.
 */
package com.velnelin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrarel.R;

import java.util.ArrayList;

public class TransactionAdapter extends BaseAdapter {
	private Activity activity;
	private String text;
	private ArrayList<TransactionItem> items;
	/**
	 * Holder of the row being bound; it is reassigned on every getView call.
	 */
	private ViewHolder holder;

	public TransactionAdapter(Activity activity, ArrayList<TransactionItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TransactionItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs follow list order.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		TransactionItem entry = items.get(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.transaction_list, null);

			holder = new ViewHolder();
			holder.transDate = (TextView) row.findViewById(R.id.transdate);
			holder.descriptionView = (TextView) row
					.findViewById(R.id.descriptionn);
			holder.pointsView = (TextView) row.findViewById(R.id.ponitsearned);
			holder.moreView = (TextView) row.findViewById(R.id.more);
			holder.clickArea = (RelativeLayout) row.findViewById(R.id.wholeitemclick);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		holder.transDate.setText(entry.getDate());
		// The full description is kept as the view's tag while the visible text may be cut.
		holder.descriptionView.setTag(entry.getDescription());
		text = entry.getDescription();
		// Long descriptions are cut to 100 characters and flagged with "more"
		if (text.length() > 100) {
			// A 150-character description shows its first 100 characters followed by "...".
			text = text.substring(0, 100) + "...";
			holder.moreView.setVisibility(View.VISIBLE);
		} else
			holder.moreView.setVisibility(View.GONE);

		holder.descriptionView.setText(text);
		String points = entry.getPoints();
		// Values of up to three characters are shown as they are; longer ones get separators, so
		// "2500" becomes "2,500 Points" and "1234567" becomes "1,234,567 Points".
		if (points.length() <= "999".length()) {
			holder.pointsView.setText(points + " Points");
		} else {
			// Insert a thousands separator before each group of three digits
			points = points.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,");
			holder.pointsView.setText(points + " Points");
		}
		return row;
	}

	static class ViewHolder {
		private TextView transDate, descriptionView, pointsView, moreView;
		private RelativeLayout clickArea;
	}
}
