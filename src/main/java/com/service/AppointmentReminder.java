/*
 * Shows one service appointment reminder opened from an alert and lets the user confirm it,
 * reschedule it or leave. onCreate reads the stored user id and push setting, and when the network
 * is up and the launch intent has a "type" extra it posts a details request through WebServiceTask
 * with this activity as listener. The details reply and the confirm reply both arrive in
 * onResponse, which routes on loadingDetails: true goes to showReminderDetails, false to
 * handleConfirmResponse. Each flag must therefore be set before its request is executed.
 * Rescheduling opens the service screen for result code 111, and an OK result closes this screen
 * and opens Main.
 */
package com.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;
import app.dealer.WebServiceTask.ResponseListener;
import app.data.DealerDatabaseHelper;
import app.BaseActivity;

import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentReminder extends BaseActivity implements OnClickListener, ResponseListener {

    private Context              context;
    private TextView             descriptionView;
    private TextView             dateTimeView;
    private TextView             vehicleView;
    private Button               rescheduleButton;
    private Button               homeButton;
    private Button               confirmButton;
    private Intent               launchIntent;
    private SharedPreferences    prefs;
    private String               userId;
    /**
     * Set true only when a confirm request is actually sent, and handleConfirmResponse acts on a
     * success reply only while it is true.
     */
    private boolean              confirmPending;
    private TextView             titleView;
    private String               screenName;
    /**
     * Routing flag read by onResponse: true while the details request is the one in flight,
     * cleared by the confirm click.
     */
    private boolean              loadingDetails;
    private boolean              pushNotiEnabled;
    /**
     * Comes from the push_home extra and stays false when that extra is absent; when true, the
     * home button opens Main after closing this screen.
     */
    private boolean              pushHome;
    /**
     * Raw stored push setting; any non-zero value counts as enabled.
     */
    private int                  pushNotiValue;
    private CrashHandler exceptionHandler;
    
    /**
     * Parses the details reply. resultCode arrives as a string and is parsed, so a non-numeric
     * value throws NumberFormatException, which the general catch handles. Only code 0 fills the
     * views; any other code leaves them as they were.
     */
    private void showReminderDetails(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resultCode = Integer.parseInt(jsonObject.getString("resultCode"));
            if (resultCode == 0) {
                descriptionView.setText(jsonObject.getString("OperationDescriptions"));
                dateTimeView.setText(jsonObject.getString("AppointmentDateTime"));
                // Joins make, model and year with ", ", so make A, model B and year C give "A, B,
                // C". This text is what the confirm click checks, so a details load that never
                // filled it blocks confirmation.
                vehicleView.setText(jsonObject.getString("VehicleMake") + ", " + jsonObject.getString("VehicleModel") + ", "
                        + jsonObject.getString("VehicleYear"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * confirmPending is set only by the confirm button, so a reply arriving before any confirm
     * click does nothing here. Success closes this screen, then the message shows (as a toast).
     */
    private void handleConfirmResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resultCode = Integer.parseInt(jsonObject.getString("resultCode"));
            if (resultCode == 0) {
                if (confirmPending) {
                    finish();
                    new MessageDialog(AppointmentReminder.this, getResources().getString(R.string.success_confirmation));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response) {
        // Null or empty replies are dropped without touching either flag, so a request that fails
        // this way shows nothing.
        if(response == null || TextUtils.isEmpty(response))
            return;
        if (loadingDetails) {
            showReminderDetails(response);
        } else {
            handleConfirmResponse(response);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code passed when starting the reschedule screen. Only an OK result
        // closes this screen and opens Main; a cancelled result leaves this screen showing.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                finish();
                Intent mainIntent = new Intent(AppointmentReminder.this, Main.class);
                startActivity(mainIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the analytics screen dimension set in onCreate before leaving; onDestroy clears
        // it as well.
        DealershipApplication.clearCustomDimension();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reschedule:
                DealershipApplication.trackEvent("button_click", getResources().getString(R.string.appointment_reminder_schedule_button));
                // The stored service number is forwarded only when it is non-empty and not the
                // text "null" in any letter case; otherwise the service screen starts without it.
                String serviceNo = DealerDatabaseHelper.getDealerSetting("service_no");
                Intent scheduleIntent = new Intent(getBaseContext(), ServiceTabController.class);
                if (serviceNo != null && !TextUtils.isEmpty(serviceNo) && (!serviceNo.equalsIgnoreCase("null"))) {
                    scheduleIntent.putExtra("service_no", serviceNo);
                }
                startActivityForResult(scheduleIntent, 111);
                break;
            case R.id.confirm:
                // Empty vehicle text means the details never loaded (no network, no "type" extra,
                // or a non-zero result), so confirming is refused with a message.
                if(TextUtils.isEmpty(vehicleView.getText().toString())) {
                    new MessageDialog(AppointmentReminder.this, getResources().getString(R.string.empty_confirmation));
                }
                else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("webservice", DealershipApplication.submitConfirmationAction);
                        jsonObject.put("dealerId", getResources().getString(R.string.dealer_id));
                        jsonObject.put("userId", userId);
                        // The alert id is the launch intent's "id" extra, the same value used for
                        // the details request.
                        jsonObject.put("alertId", launchIntent.getStringExtra("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared before sending so the reply is routed to handleConfirmResponse. It
                    // is cleared even when no request follows.
                    loadingDetails = false;
                    // The request is sent only when a user_id key exists in preferences. Without
                    // it the click does nothing visible.
                    if (prefs.contains("user_id")) {
                        DealershipApplication.trackEvent("button_click", getResources()
                                .getString(R.string.schedule_confirm_button));
                        confirmPending = true;
                        WebServiceTask webServiceTask = new WebServiceTask(context, this);
                        webServiceTask.execute(jsonObject.toString());
                    }
                }
                break;
            case R.id.home:
                // A screen opened with push_home true has Main opened after it closes; otherwise
                // closing returns to whatever screen launched this one.
                if (pushHome) {
                    DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
                    finish();
                    Intent mainIntent = new Intent(AppointmentReminder.this, Main.class);
                    startActivity(mainIntent);
                } else {
                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment);
        screenName = getResources().getString(R.string.appointment_reminder_screen);
        exceptionHandler = new CrashHandler(AppointmentReminder.this);
        // Installs CrashHandler as the process-wide default handler for uncaught exceptions,
        // replacing any handler set before.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        DealershipApplication.setCustomDimension(screenName);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.appointment_title));
        prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
        userId = prefs.getString("user_id", null);
        pushNotiValue = prefs.getInt("push_noti", 0);
        // A missing push_noti key reads as 0, so push counts as disabled.
        pushNotiEnabled = (pushNotiValue == 0) ? false : true;
        userId = prefs.getString("user_id", null);
        
        vehicleView = (TextView) findViewById(R.id.vehicleValueReminder);
        launchIntent = getIntent();
        homeButton = (Button) findViewById(R.id.home);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);

        dateTimeView = (TextView) findViewById(R.id.datetimeValueReminder);
        descriptionView = (TextView) findViewById(R.id.descriptionValue);
        confirmPending = false;

        rescheduleButton = (Button) findViewById(R.id.reschedule);
        confirmButton = ((Button) findViewById(R.id.confirm));
        rescheduleButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        context = this;

        // pushHome keeps its default false unless the extra is present.
        if (getIntent().hasExtra("push_home")) {
            pushHome = getIntent().getBooleanExtra("push_home", false);
        }

        if (DealershipApplication.isNetworkAvailable(this)) {
            // Details load only when the launch intent has a "type" extra; otherwise the views
            // stay empty and confirm will be refused.
            if (launchIntent.hasExtra("type")) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("webservice", DealershipApplication.getAppointmentDetailsAction);
                    jsonObject.put("dealerId", getResources().getString(R.string.dealer_id));
                    jsonObject.put("userId", userId);
                    // The same "id" extra is sent as both dealId and alertId.
                    jsonObject.put("dealId", launchIntent.getStringExtra("id"));
                    jsonObject.put("alertId", launchIntent.getStringExtra("id"));
                    jsonObject.put("pushNotifFlag", pushNotiEnabled);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both flags are set before execute so the reply is routed to showReminderDetails.
                confirmPending = false;
                loadingDetails = true;
                WebServiceTask webServiceTask = new WebServiceTask(this, this);
                webServiceTask.execute(jsonObject.toString());
            }
        } else {
            // Without a network the details request is skipped, so the screen stays empty and only
            // this message appears.
            new MessageDialog(AppointmentReminder.this, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    protected void onDestroy() {
        DealershipApplication.clearCustomDimension();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen view each time the activity becomes visible, using the dimension set
        // in onCreate.
        DealershipApplication.trackScreenView();
    }
}
