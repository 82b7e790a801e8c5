/*
 * Draws the staff picker's list, in which header rows and staff rows share one ReferralValidator
 * list and isSection() tells them apart. When checkSelection is true, the staff row whose position
 * equals the working selection preference shows its radio button checked. A tap on a staff row or
 * its radio button reaches returnSelection, which sets result 99 with "rep_name" and "position"
 * and closes the activity.
 */
package com.valdanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;

public class SalesRepAdapter extends ArrayAdapter<ReferralValidator> {
    private Activity activity;
    private ArrayList<ReferralValidator> items;
    private LayoutInflater inflater;
    private String selectedName;
    /**
     * True only when the caller's current staff text matched a known staff name; otherwise no
     * radio button is checked.
     */
    private boolean checkSelection;
    private int selectedPosition;

    public SalesRepAdapter(Activity activity, ArrayList<ReferralValidator> items, boolean checkSelection) {
        super(activity, 0, items);
        this.activity = activity;
        this.items = items;
        this.checkSelection = checkSelection;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Result 99 with these two extras is what ReferralActivity's onActivityResult looks for.
     */
    final void returnSelection(String name, int position) {
        notifyDataSetChanged();
        selectedName = name;
        Intent intent = new Intent();
        intent.putExtra("rep_name", selectedName);
        intent.putExtra("position", position);
        activity.setResult(99, intent);
        activity.finish();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ReferralValidator item = items.get(position);
        if (item != null) {
            // isSection() being true marks a section header. Any other row must be a ReferralCode,
            // or the cast fails.
            if (item.isSection()) {
                final SectionItem section = (SectionItem) item;
                view = inflater.inflate(R.layout.refferal_sales_rep_sub_title, null);
                // Header rows get no click handlers, so tapping a heading selects nothing.
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                final TextView sectionView = (TextView) view.findViewById(R.id.list_title);
                sectionView.setText(section.getTitle());
            } else {
                final ReferralCode rep = (ReferralCode) item;
                view = inflater.inflate(R.layout.refferal_sales_rep_row, null);
                final TextView repName = (TextView) view.findViewById(R.id.name_text);
                repName.setText(rep.name);
                final RadioButton selection = (RadioButton) view.findViewById(R.id.refferal_sales_rep_selection);
                if (checkSelection) {
                    // The preference is read again for each row, so a change made by a click shows
                    // up on the next redraw.
                    selectedPosition = DealershipApplication.getIntPreference("ref_sales_rep_temp_position");
                    if (position == selectedPosition) {
                        selection.setChecked(true);
                    }
                }
                view.setOnClickListener(new RepRowClickListener(this, position, rep));
                selection.setOnClickListener(new RepRadioClickListener(this, position, rep));
            }
        }
        return view;
    }

}
