/*
 * Shows the staff names sent by ReferralActivity, grouped under Sales, Management, Service and
 * Parts headings, and returns the chosen one. populateList reads the lists and the current
 * "staff_name" from the launching intent, builds the rows and decides whether the saved position
 * is marked. A pick returns result 99 through SalesRepAdapter, home returns RESULT_OK so the
 * referral screen also closes, and back returns RESULT_CANCELED. Every way out except a pick
 * copies the saved position back over the working one.
 */
package com.valdanor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;

public class SelectSalesRepresentative extends BaseActivity implements View.OnClickListener {
    private ListView repList;
    /**
     * Holds headers and names in display order. For example, sales [Ann, Bob] and parts [Cy] give
     * [Sales, Ann, Bob, Parts, Cy] at positions 0 to 4, which are the numbers stored as the
     * selection.
     */
    private ArrayList<ReferralValidator> rows = new ArrayList<ReferralValidator>();
    private Button homeButton, backButton;
    private TextView titleView;
    private RelativeLayout headerLayout;
    private DealershipApplication app;
    private String screenTitle;
    /**
     * Stays false unless staff_name matches an entry of allStaffs; it is then passed to the
     * adapter as checkSelection.
     */
    private boolean staffFound;
    private String staffName;
    private Intent intent;
    private ArrayList<String> salesStaffs, serviceStaffs, mgmtStaffs, partsStaffs, allStaffs;

    private void resetSoftInputMode() {
        try {
            // Keeps the soft keyboard hidden when control returns to the previous screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void populateList() {
        intent = getIntent();
        screenTitle = getResources().getString(R.string.referrl_sales_rep_screen);
        DealershipApplication.setCustomDimension(screenTitle);
        headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
        headerLayout.setBackgroundResource(R.drawable.topbg_referral);
        staffName = intent.getStringExtra("staff_name");
        app = (DealershipApplication) getApplicationContext();
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.sales_rep_title));
        repList = (ListView) findViewById(R.id.select_rep_list);
        homeButton = (Button) findViewById(R.id.home);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(SelectSalesRepresentative.this);
        backButton = (Button) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(SelectSalesRepresentative.this);
        app.applyFontToTextViews(new TextView[]{titleView, backButton});
        salesStaffs = intent.getStringArrayListExtra("sales_staffs");
        serviceStaffs = intent.getStringArrayListExtra("service_staffs");
        mgmtStaffs = intent.getStringArrayListExtra("mgmt_staffs");
        partsStaffs = intent.getStringArrayListExtra("parts_staffs");
        allStaffs = intent.getStringArrayListExtra("all_staffs");
        // Sections are added in a fixed order, and a missing or empty list adds no header at all.
        if (salesStaffs != null) {
            if (salesStaffs.size() > 0) {
                rows.add(new SectionItem("Sales"));
                for (int i = 0; i < salesStaffs.size(); i++) {
                    rows.add(new ReferralCode(salesStaffs.get(i)));
                }
            }
        }
        if (mgmtStaffs != null) {
            if (mgmtStaffs.size() > 0) {
                rows.add(new SectionItem("Management"));
                for (int i = 0; i < mgmtStaffs.size(); i++) {
                    rows.add(new ReferralCode(mgmtStaffs.get(i)));
                }
            }
        }
        if (serviceStaffs != null) {
            if (serviceStaffs.size() > 0) {
                rows.add(new SectionItem("Service"));
                for (int i = 0; i < serviceStaffs.size(); i++) {
                    rows.add(new ReferralCode(serviceStaffs.get(i)));
                }
            }
        }
        if (partsStaffs != null) {
            if (partsStaffs.size() > 0) {
                rows.add(new SectionItem("Parts"));
                for (int i = 0; i < partsStaffs.size(); i++) {
                    rows.add(new ReferralCode(partsStaffs.get(i)));
                }
            }
        }

        // The match ignores case and uses allStaffs, which also holds names whose type fits none
        // of the four sections. An empty or typed-in name that matches no staff entry leaves the
        // saved position unmarked.
        if (!TextUtils.isEmpty(staffName)) {
            if (allStaffs != null) {
                if (allStaffs.size() > 0) {
                    for (int i = 0; i < allStaffs.size(); i++) {
                        if (staffName.equalsIgnoreCase(allStaffs.get(i))) {
                            staffFound = true;
                            break;
                        }
                    }
                }
            }
        }
        repList.setAdapter(new SalesRepAdapter(this, rows, staffFound));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the screen name set in populateList and resets the working position to the saved
        // one, so an abandoned pick is not shown next time.
        DealershipApplication.clearCustomDimension();
        setResult(RESULT_CANCELED);
        DealershipApplication.putIntPreference("ref_sales_rep_temp_position", DealershipApplication.getIntPreference("ref_sales_rep_position"));
        resetSoftInputMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home:
                DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
                resetSoftInputMode();
                DealershipApplication.putIntPreference("ref_sales_rep_temp_position", DealershipApplication.getIntPreference("ref_sales_rep_position"));
                // RESULT_OK makes ReferralActivity finish as well, taking the user past the
                // referral form.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.back:
                DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
                resetSoftInputMode();
                DealershipApplication.putIntPreference("ref_sales_rep_temp_position", DealershipApplication.getIntPreference("ref_sales_rep_position"));
                // RESULT_CANCELED matches no branch in ReferralActivity, so its form stays as it
                // was.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sales_rep);
        // The window background is replaced after the layout is set and before the list is built.
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.central_bg));
        populateList();
    }

    @Override
    protected void onDestroy() {
        // Clears the screen name here as well, since home and back leave through finish() without
        // the back key path.
        DealershipApplication.clearCustomDimension();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a screen view each time the picker becomes visible.
        DealershipApplication.trackScreenView();
    }

}
