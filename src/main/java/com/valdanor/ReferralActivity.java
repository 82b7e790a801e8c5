/*
 * Collects a referee's name, phone, email, a staff member and notes, checks them on submit, and
 * sends them together with the signed-in user's profile as a SubmitReferral JSON request through
 * WebServiceTask. The contact picker (request 11) fills name, phone and email, and
 * SelectSalesRepresentative (request 12) fills the staff field and returns a list position. That
 * position lives in two int preferences: "ref_sales_rep_position" is written only when the server
 * answers with resultCode 0, while "ref_sales_rep_temp_position" is the working copy that cancel,
 * home and back reset to the saved value.
 */
package com.valdanor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.InputValidator;
import app.dealer.MessageDialog;
import app.dealer.TextCapitalizer;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the referral module of the app
 * <p/>
 * <p>
 * It provides referral  information functionalities
 * </p>
 */
public class ReferralActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, WebServiceTask.ResponseListener {
    //Views
    private EditText nameEditText, phoneEditText, emailEditText, salesRepEditText, commentsEditText;
    private Button submitButton, homeButton, cancelButton;
    private ImageButton pickNameButton, pickRepButton;
    private TextView titleView;
    private RelativeLayout headerLayout;
    //Others
    static int maxLength = 250;
    private SharedPreferences preferences;
    private SQLiteDatabase database;
    private DealerDatabaseHelper dataStore;
    private Cursor userCursor;
    /**
     * Package-private so CharCountWatcher can set its text; it stays null until initViews runs.
     */
    TextView charCountView;
    private DealershipApplication app;
    /**
     * The referee fields and notes are read from the form in onClick just before submitReferral
     * uses them, and the referrer fields come from the stored user profile.
     */
    private String userId,refereeName, refereePhone, refereeEmail, salesRep, referrerNotes,
            referrerName, referrerEmail, referrerPhone, screenTitle;
    private TextCapitalizer capitalizer;
    private JSONObject requestJson;
    private ArrayList<HashMap<String, String>> staffList;
    /**
     * Rebuilt by loadStaffLists each time initViews runs, then handed to the selector as intent
     * extras.
     */
    private ArrayList<String> mgmtStaffs, serviceStaffs, salesStaffs, partsStaffs, allStaffs;
    /**
     * Row position reported by the selector, counting section header rows. It stays 0 until a
     * staff member is picked and is saved to preferences only after a successful response.
     */
    private int repPosition;
    private boolean emailValid;


    /**
     * Passes the current staff text as "staff_name" so the selector can tell whether it matches a
     * known staff name and should mark the saved position. Request code 12 is matched in
     * onActivityResult.
     */
    private void openSalesRepSelector() {
        try {
            Intent selectRepIntent = new Intent(ReferralActivity.this, SelectSalesRepresentative.class);
            selectRepIntent.putExtra("staff_name", salesRepEditText.getText().toString());
            selectRepIntent.putStringArrayListExtra("all_staffs", allStaffs);
            selectRepIntent.putStringArrayListExtra("mgmt_staffs", mgmtStaffs);
            selectRepIntent.putStringArrayListExtra("parts_staffs", partsStaffs);
            selectRepIntent.putStringArrayListExtra("sales_staffs", salesStaffs);
            selectRepIntent.putStringArrayListExtra("service_staffs", serviceStaffs);
            startActivityForResult(selectRepIntent, 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus() returns null. The resulting exception is
            // caught, so the call then has no effect.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the user id from preferences and loads that user's profile row. The request is built
     * only when the row exists and the network is up.
     */
    private void submitReferral() {
        try {
            database = DealershipApplication.getDatabase(ReferralActivity.this);
            dataStore = DealershipApplication.getDbHelper(ReferralActivity.this);
            preferences = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
            userId = preferences.getString("user_id", null);
            userCursor = dataStore.getUserProfile(database, userId);
            // A missing or empty profile ends the submit silently, with no message shown.
            if (userCursor != null && userCursor.getCount() > 0 && userCursor.moveToNext()) {
                // The referrer name is the first and last name joined by a single space.
                referrerName = valueOrEmpty(userCursor.getString(userCursor.getColumnIndex("fname")) + " " + userCursor.getString(userCursor.getColumnIndex("lname")));
                referrerPhone = valueOrEmpty(userCursor.getString(userCursor.getColumnIndex("phone")));
                referrerEmail = valueOrEmpty(userCursor.getString(userCursor.getColumnIndex("email")));
                // When offline, the no_internet dialog is shown instead and nothing is sent.
                if (DealershipApplication.isNetworkAvailable(ReferralActivity.this)) {
                    requestJson = new JSONObject();
                    requestJson.put("user_id", userId);
                    requestJson.put("webservice", "SubmitReferral");
                    requestJson.put("referrer_name", referrerName);
                    requestJson.put("referrer_phone", referrerPhone);
                    requestJson.put("referrer_email", referrerEmail);
                    requestJson.put("referee_name", refereeName);
                    requestJson.put("referee_phone", refereePhone);
                    requestJson.put("referee_email", refereeEmail);
                    requestJson.put("sales_rep", salesRep);
                    requestJson.put("referrer_notes", referrerNotes);
                    // Passing this activity as the listener routes the server reply to onResponse.
                    new WebServiceTask(ReferralActivity.this, ReferralActivity.this).execute(requestJson.toString());
                } else {
                    new MessageDialog(ReferralActivity.this, getResources().getString(R.string.no_internet));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the stored staff records into per-department name lists and decides whether the staff
     * picker button is shown. The lists are recreated first, so stale names from an earlier call
     * never remain.
     */
    private void loadStaffLists() {
        try {
            mgmtStaffs = new ArrayList<String>();
            serviceStaffs = new ArrayList<String>();
            salesStaffs = new ArrayList<String>();
            partsStaffs = new ArrayList<String>();
            allStaffs = new ArrayList<String>();
            // pickRepButton must already be bound, which is why initViews calls this method last.
            staffList = DealerDatabaseHelper.getAllRecords("staff");
            if (staffList != null) {
                if (staffList.size() > 0) {
                    pickRepButton.setVisibility(View.VISIBLE);
                    for (int i = 0; i < staffList.size(); i++) {
                        String type = staffList.get(i).get("type");
                        String name = staffList.get(i).get("name");
                        // Rows whose type or name is null, empty or the literal text "null" (in
                        // any case) are skipped entirely.
                        if (type != null && name != null) {
                            if (!TextUtils.isEmpty(type) && !type.equalsIgnoreCase("null")) {
                                if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase("null")) {
                                    allStaffs.add(name);
                                    // Every kept name goes into allStaffs. For example {type
                                    // "Sales", name "Ann"} also lands in salesStaffs, while a type
                                    // other than the four listed is kept in allStaffs only and
                                    // appears in no section of the selector.
                                    if (type.equalsIgnoreCase("management")) {
                                        mgmtStaffs.add(name);
                                    } else if (type.equalsIgnoreCase("service")) {
                                        serviceStaffs.add(name);
                                    } else if (type.equalsIgnoreCase("sales")) {
                                        salesStaffs.add(name);
                                    } else if (type.equalsIgnoreCase("parts")) {
                                        partsStaffs.add(name);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //hide the button
                    pickRepButton.setVisibility(View.INVISIBLE);
                }
            } else {
                //hide the button
                pickRepButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any failure while reading the records hides the picker button, just as an absent or
            // empty record list does.
            e.printStackTrace();
            //hide the button
            pickRepButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Turns null into "" and otherwise returns the text unchanged; whitespace is not trimmed, so "
     * " stays as it is.
     */
    private String valueOrEmpty(String text) {
        String value = "";
        if (text != null) {
            if (TextUtils.isEmpty(text)) {
                value = "";
            } else {
                value = text;
            }
        } else {
            value = "";
        }
        return value;
    }

    private void initViews() {
        screenTitle = getResources().getString(R.string.referrl_information_screen);
        // The screen name is set here and cleared in onDestroy or when the success dialog is
        // dismissed.
        DealershipApplication.setCustomDimension(screenTitle);
        app = (DealershipApplication) getApplicationContext();
        capitalizer = new TextCapitalizer();
        headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
        headerLayout.setBackgroundResource(R.drawable.topbg_referral);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.referral_screen_title));
        app.applyFontToTextViews(new TextView[]{titleView});
        nameEditText = (EditText) findViewById(R.id.refereral_name);
        phoneEditText = (EditText) findViewById(R.id.refereral_phoneno);
        emailEditText = (EditText) findViewById(R.id.refereral_email);
        salesRepEditText = (EditText) findViewById(R.id.refereral_sales_rep);
        commentsEditText = (EditText) findViewById(R.id.refereral_comments);
        charCountView = (TextView) findViewById(R.id.textcount);
        // Updates the characters-left label on every edit of the comments field.
        commentsEditText.addTextChangedListener(new CharCountWatcher(ReferralActivity.this));
        submitButton = (Button) findViewById(R.id.btn_submit_refferal);
        cancelButton = (Button) findViewById(R.id.btn_cancel_refferal);
        homeButton = (Button) findViewById(R.id.home);
        homeButton.setVisibility(View.VISIBLE);
        pickNameButton = (ImageButton) findViewById(R.id.pick_refereral_name);
        pickRepButton = (ImageButton) findViewById(R.id.btn_pick_rep_name);
        nameEditText.setOnFocusChangeListener(this);
        phoneEditText.setOnFocusChangeListener(this);
        emailEditText.setOnFocusChangeListener(this);
        salesRepEditText.setOnFocusChangeListener(this);
        commentsEditText.setOnFocusChangeListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        pickNameButton.setOnClickListener(this);
        pickRepButton.setOnClickListener(this);
        // Must come after pickRepButton is found, because loadStaffLists sets that button's
        // visibility.
        loadStaffLists();
    }


    private void pickContact() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // Request code 11 routes the chosen contact to the contact branch of onActivityResult.
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only after the server returns resultCode 0.
     */
    private void showSuccessDialog() {
        try {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ReferralActivity.this);
            alertDialog.setTitle(getString(R.string.refferal_alert_title));
            alertDialog.setMessage(getString(R.string.refferal_alert_message));
            alertDialog.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DealershipApplication.clearCustomDimension();
                    // The OK button ends the screen with RESULT_FIRST_USER, a code set nowhere
                    // else in this class.
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            });
            alertDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openAppSettings() {
        // Opens this app's own details page in system settings, where the user can grant the
        // contacts permission after earlier refusals.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", this.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResponse(String result) {
        // Null or empty replies are dropped with no message to the user.
        if (result != null && !TextUtils.isEmpty(result)) {
            handleResponse(result);
        }
    }

    public void handleResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            // resultCode is read as a string and parsed as an int. A missing key or non-numeric
            // text throws, and the catch below ignores it.
            int resultCode = Integer.parseInt(responseObj.getString("resultCode"));
            if (resultCode == 0) {
                // Both preferences are written only on success, so the selector's next opening
                // shows this pick. Without a pick in this session, repPosition 0 is stored.
                DealershipApplication.putIntPreference("ref_sales_rep_position", repPosition);
                DealershipApplication.putIntPreference("ref_sales_rep_temp_position", repPosition);
                showSuccessDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The contact branch depends only on the request code. A cancelled pick arrives with null
        // data and changes nothing.
        if (reqCode == 11) {
            if (data != null) {
                Uri contactData = data.getData();
                Cursor contact = getContentResolver().query(contactData, null, null, null, null);
                Cursor phones;
                String name = "";
                String phone = "";
                String email = "";
                if (contact != null) {
                    // Reads the first row of the query on the picked contact's URI.
                    contact.moveToFirst();
                    String contactId = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasNumber = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    name = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER is compared as the text "1"; other values leave the phone
                    // empty.
                    if (hasNumber.equalsIgnoreCase("1")) {
                        phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
                        if (phones.getCount() > 0) {
                            phones.moveToFirst();
                            // Walks every number of the contact and keeps the last one read.
                            for (int i = 0; i < phones.getCount(); i++) {
                                phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phones.moveToNext();
                            }
                        } else {
                            phones.close();
                        }
                    }
                    // Emails are looked up by the same contact id whether or not the contact has a
                    // phone number.
                    Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
                    while (emails.moveToNext()) {
                        // Keeps the last email address of the contact
                        email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    emails.close();
                    contact.close();
                    //Clearing the phone number of special charecters and white spaces
                    phone = phone.replaceAll("\\s", "");
                    phone = phone.replace("(", "");
                    phone = phone.replace(")", "");
                    phone = phone.replace("-", "");
                    phone = phone.replace("#", "");
                    phone = phone.replace(".", "");
                    phone = phone.replace("+", "");
                    // Also removes any ^, : or , characters left after the single replacements
                    // above.
                    phone = phone.replaceAll("[\\-\\+\\.\\^:,]", "");
                    // A contact with no display name or email fills those fields with "" rather
                    // than null.
                    name = valueOrEmpty(name);
                    phone = valueOrEmpty(phone);
                    email = valueOrEmpty(email);
                    nameEditText.setText(name);
                    phoneEditText.setText(phone);
                    emailEditText.setText(email);
                }
            }
        } else if (resultCode == 99) {
            if (reqCode == 12) {
                if (data != null) {
                    if (data.hasExtra("rep_name")) {
                        String repName = data.getStringExtra("rep_name");
                        // Falls back to 0 when the selector sent no position.
                        repPosition = data.getIntExtra("position", 0);
                        repName = valueOrEmpty(repName);
                        salesRepEditText.setText(repName);
                    }
                }
            }

        } else if (resultCode == RESULT_OK) {
            if (reqCode == 12) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops any unsaved pick by copying the saved position back over the working one.
        DealershipApplication.putIntPreference("ref_sales_rep_temp_position", DealershipApplication.getIntPreference("ref_sales_rep_position"));
        hideKeyboard();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_refferal:
                DealershipApplication.trackEvent("button_click", getResources().getString(R.string.cancel_btn_clicked));
                // Same reset of the working position as the back key, so a pick made without a
                // successful submit is forgotten.
                DealershipApplication.putIntPreference("ref_sales_rep_temp_position", DealershipApplication.getIntPreference("ref_sales_rep_position"));
                hideKeyboard();
                finish();
                break;
            case R.id.btn_pick_rep_name:
                DealershipApplication.trackEvent("button_click", getResources().getString(R.string.staffs_btn_clicked));
                hideKeyboard();
                openSalesRepSelector();
                break;
            // Checks run in a fixed order and stop at the first failure: empty name, non-digit
            // phone, empty email, invalid email, then phone length.
            case R.id.btn_submit_refferal:
                hideKeyboard();
                refereeName = valueOrEmpty(nameEditText.getText().toString());
                refereePhone = valueOrEmpty(phoneEditText.getText().toString());
                refereeEmail = valueOrEmpty(emailEditText.getText().toString());
                salesRep = valueOrEmpty(salesRepEditText.getText().toString());
                referrerNotes = valueOrEmpty(commentsEditText.getText().toString());
                // The validator is called with the trimmed-free email text; InputValidator decides
                // what counts as valid.
                emailValid = new InputValidator().validate(2, refereeEmail);
                if (TextUtils.isEmpty(refereeName)) {
                    new MessageDialog(ReferralActivity.this, getString(R.string.enter_valid_username));
                } else if (!TextUtils.isDigitsOnly(refereePhone)) {
                    new MessageDialog(ReferralActivity.this, getString(R.string.enter_valid_phone_no));
                } else if (TextUtils.isEmpty(refereeEmail)) {
                    new MessageDialog(ReferralActivity.this, getString(R.string.please_check) + " " + getString(R.string.email));
                } else if (!emailValid) {
                    new MessageDialog(ReferralActivity.this, getString(R.string.invalid));
                } else {
                    DealershipApplication.trackEvent("button_click", getResources().getString(R.string.send_clicked));
                    // The phone is optional but must have at least 5 digits when given: "" and
                    // "12345" pass, "1234" is refused.
                    if (refereePhone.length() != 0 && refereePhone.length() < 5) {
                        new MessageDialog(ReferralActivity.this, getString(R.string.min_phone_no));
                    } else {
                        submitReferral();
                    }
                }
                break;
            case R.id.home:
                DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
                // Home leaves the screen with the same position reset as cancel.
                DealershipApplication.putIntPreference("ref_sales_rep_temp_position", DealershipApplication.getIntPreference("ref_sales_rep_position"));
                hideKeyboard();
                finish();
                break;
            case R.id.pick_refereral_name:
                // The contact picker opens only with READ_CONTACTS granted. Otherwise the
                // permission is requested with code 100 the first time and whenever a rationale
                // is due, and in every other case the app settings page opens.
                int hasContactsPermission = ContextCompat.checkSelfPermission(ReferralActivity.this, android.Manifest.permission.READ_CONTACTS);
                if (hasContactsPermission == PackageManager.PERMISSION_GRANTED) {
                    DealershipApplication.trackEvent("button_click", getResources().getString(R.string.contacts_btn_clicked));
                    hideKeyboard();
                    pickContact();
                } else {
                    //Check if the permission dialog needs to be shown
                    if (DealershipApplication.firstPermissionRequest(android.Manifest.permission.READ_CONTACTS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_CONTACTS},
                                100
                        );
                    } else {
                        openAppSettings();
                        Toast.makeText(ReferralActivity.this, "Please enable the CONTACTS permission in the App settings page", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.activity_refferal_view);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clears the screen name set in initViews even when the screen is closed without a success
        // dialog.
        DealershipApplication.clearCustomDimension();
        super.onDestroy();
    }

    /**
     * Runs only when a field loses focus and holds text. Name, phone and staff text go through
     * TextCapitalizer.toTitleCase, email is made lower case, and the comments field, though
     * registered, has no case and is left unchanged.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.refereral_name:
                if (!hasFocus && !TextUtils.isEmpty(nameEditText.getText().toString())) {
                    String name = nameEditText.getText().toString();
                    name = capitalizer.toTitleCase(name);
                    nameEditText.setText(name);
                }
                break;
            case R.id.refereral_phoneno:
                if (!hasFocus && !TextUtils.isEmpty(phoneEditText.getText().toString())) {
                    String phone = phoneEditText.getText().toString();
                    phone = capitalizer.toTitleCase(phone);
                    phoneEditText.setText(phone);
                }
                break;
            case R.id.refereral_email:
                if (!hasFocus && !TextUtils.isEmpty(emailEditText.getText().toString())) {
                    String email = emailEditText.getText().toString();
                    // toLowerCase without an argument uses the device's default locale.
                    email = email.toLowerCase();
                    emailEditText.setText(email);
                }
                break;
            case R.id.refereral_sales_rep:
                if (!hasFocus && !TextUtils.isEmpty(salesRepEditText.getText().toString())) {
                    String rep = salesRepEditText.getText().toString();
                    rep = capitalizer.toTitleCase(rep);
                    salesRepEditText.setText(rep);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a screen view each time the activity becomes visible, not only on first
        // creation.
        DealershipApplication.trackScreenView();
    }

}
