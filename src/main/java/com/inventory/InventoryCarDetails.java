/*
 * Shows one inventory vehicle from the JSON in the launching intent's "data" extra: photos go into
 * a swipeable flipper, and the price, mileage, stock number, color, VIN and title are filled at
 * once. A stock-number lookup sent through WebServiceTask fills trim, drive and the other detail
 * fields when its reply reaches onResponse and populateDetails. The image position is state shared
 * by showNextImage, showPreviousImage and the zoom handler, and onClick and onFling both move it.
 * Request-info and test-drive posts need a stored user id; without one, a dialog offers to create
 * a profile. Home, and an OK result from a child screen, finish with RESULT_OK, while the back
 * button finishes with RESULT_CANCELED.
 */
package com.inventory;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.ImageLoader;
import app.dealer.MessageDialog;
import app.dealer.NumberFormatter;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, gesture listener and web-service listener, so one onClick switch
 * on view id, the fling handler and onResponse handle all interaction.
 */
public class InventoryCarDetails extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		WebServiceTask.ResponseListener {

	private ViewFlipper imageFlipper;
	private GestureDetector gestureDetector;
	private SharedPreferences prefs;
	/**
	 * Read from shared preferences here and read again on each request-info or test-drive tap, so
	 * a profile saved after this screen opened is seen.
	 */
	private String userId;
	/**
	 * The last address handled in initViews, either a URL from the data or the bundled fallback
	 * resource URI; the zoom handler sends it when the current entry has no usable URL.
	 */
	private String currentImageUrl;
	/**
	 * Result of the profile query made on request-info; only its first row is read.
	 */
	private Cursor userCursor;
	private DealerDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private LinearLayout generalInfoLayout, detailInfoLayout, callSellerView;
	/**
	 * Expanded state of each section (0 collapsed, 1 expanded); a new screen starts collapsed, as
	 * its layout shows.
	 */
	private int generalInfoExpanded, detailInfoExpanded;
	private String stockNo, trim, interiorColor, drive, engineSize,
			transmission, doors, bodyType, details;
	private Button generalUpButton, generalDownButton, detailUpButton,
			detailDownButton, callSellerButton, scheduleButton, backButton,
			homeButton;
	private TextView titleView, priceView, mileageView, stockIdView, colorView,
			vinView, trimView, interiorColorView, engineSizeView, driveView,
			transmissionView, doorsView, bodyView, detailsView;
	private Button requestInfoButton;
	private RelativeLayout headerLayout, generalLayout, detailsLayout;
	private ImageView leftArrow, rightArrow, zoomImage;
	private Intent intent;
	private String imageAddressesJson = "";
	/**
	 * imageCount is the length of the intent's image array, and it stays 0 for an empty array even
	 * though a fallback page is then added; currentImageIndex is the flipper position, never below
	 * 0 and, once imageCount is positive, never above imageCount - 1.
	 */
	private int imageCount = 0, currentImageIndex = 0;
	private DealershipApplication app;
	/**
	 * Parsed from the "data" extra; it stays null when the intent has no such extra, and the
	 * request-info, test-drive and zoom handlers read it.
	 */
	private JSONObject vehicleJson;
	private ImageLoader imageLoader;
	private NumberFormatter numberFormatter;
	private CrashHandler crashHandler;
	private String screenName;
	/**
	 * Each element is itself a JSON string holding an object with an "imageURL" key, and it is
	 * parsed again wherever it is read.
	 */
	private JSONArray imageArray;
	/**
	 * salesNo is the number the call button dials; dataJson is the raw "data" extra.
	 */
	private String salesNo, dataJson;

	/**
	 * initialize view resources
	 */
	private void initViews() {
		// Finds every view and wires the listeners, then in order queues the stock-number lookup,
		// fills the flipper and header fields from the "data" extra, and shows or hides the call
		// row from the dealer's sales number.
		screenName = getResources().getString(R.string.inventory_details_screen);
		// The dimension set here is cleared again in onBackPressed and onDestroy.
		DealershipApplication.setCustomDimension(screenName);
		app = (DealershipApplication) getApplicationContext();
		imageLoader = new ImageLoader(getApplicationContext());
		numberFormatter = new NumberFormatter();
		// create a new handler to catch the uncaught exceptions
		crashHandler = new CrashHandler(this);
		// The handler becomes the default for every thread in the process and replaces any default
		// set before, each time this screen is created.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		database = DealershipApplication.getDatabase(this);
		dbHelper = DealershipApplication.getDbHelper(this);
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		titleView = (TextView) findViewById(R.id.title);
		generalUpButton = (Button) findViewById(R.id.general_image_up);
		generalUpButton.setBackgroundResource(R.drawable.uparrow);
		generalDownButton = (Button) findViewById(R.id.general_image_down);
		generalDownButton.setBackgroundResource(R.drawable.downarrow);
		generalDownButton.setVisibility(View.VISIBLE);
		detailUpButton = (Button) findViewById(R.id.detail_image_up);
		detailUpButton.setBackgroundResource(R.drawable.uparrow);
		detailDownButton = (Button) findViewById(R.id.detail_image_down);
		detailDownButton.setBackgroundResource(R.drawable.downarrow);
		detailDownButton.setVisibility(View.VISIBLE);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		trimView = (TextView) findViewById(R.id.trim);
		interiorColorView = (TextView) findViewById(R.id.interior_color);
		driveView = (TextView) findViewById(R.id.drive);
		engineSizeView = (TextView) findViewById(R.id.enginesize);
		transmissionView = (TextView) findViewById(R.id.transmission);
		doorsView = (TextView) findViewById(R.id.door);
		bodyView = (TextView) findViewById(R.id.body);
		detailsView = (TextView) findViewById(R.id.details);
		generalInfoLayout = (LinearLayout) findViewById(R.id.general_info);
		detailInfoLayout = (LinearLayout) findViewById(R.id.detail_info);
		scheduleButton = (Button) findViewById(R.id.scheduleInfo);
		scheduleButton.setOnClickListener(this);
		intent = getIntent();
		generalLayout = (RelativeLayout) findViewById(R.id.general_layout);
		detailsLayout = (RelativeLayout) findViewById(R.id.details_layout);
		callSellerView = (LinearLayout) findViewById(R.id.call_seller_view);
		generalUpButton.setOnClickListener(this);
		generalDownButton.setOnClickListener(this);
		generalLayout.setOnClickListener(this);
		detailsLayout.setOnClickListener(this);
		detailDownButton.setOnClickListener(this);
		detailUpButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		headerLayout
				.setBackgroundResource(R.drawable.top_bg_inv);
		app.applyFontToTextViews(new TextView[] { titleView });
		prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		// A missing key yields null, which both request handlers treat as having no profile.
		userId = prefs.getString("user_id", null);
		// Gets its touches from onTouchEvent at the end of this class and calls back onFling.
		gestureDetector = new GestureDetector(this);
		imageFlipper = (ViewFlipper) findViewById(R.id.flipper);
		imageFlipper.setDrawingCacheEnabled(true);
		imageFlipper.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
		priceView = (TextView) findViewById(R.id.price);
		colorView = (TextView) findViewById(R.id.color);
		mileageView = (TextView) findViewById(R.id.mileage);
		stockIdView = (TextView) findViewById(R.id.stockId);
		vinView = (TextView) findViewById(R.id.vin);
		callSellerButton = (Button) findViewById(R.id.callSeller);
		requestInfoButton = (Button) findViewById(R.id.requestInfo);
		leftArrow = (ImageView) findViewById(R.id.leftArrow);
		rightArrow = (ImageView) findViewById(R.id.rightArrow);
		zoomImage = (ImageView) findViewById(R.id.zoom);
		// The first image is on screen at start, so there is nothing to go back to; showNextImage
		// makes this arrow visible.
		leftArrow.setVisibility(View.GONE);
		final JSONObject jsonObject = new JSONObject();
		stockNo = intent.getStringExtra("stockNo");
		try {
			jsonObject.put("webservice", "GetInventoryByStockValue");
			jsonObject.put("StockNo", stockNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This lookup is sent before the intent data is parsed, and its reply reaches
		// onResponse to fill the detail fields. The request-info and test-drive posts use
		// this same listener, so every reply goes through populateDetails.
		new WebServiceTask(this, this).execute(jsonObject.toString());
		// Without a "data" extra, the flipper stays empty, vehicleJson stays null and the header
		// fields keep their layout text.
		if (intent.hasExtra("data")) {
			dataJson = intent.getStringExtra("data");
			try {
				vehicleJson = new JSONObject(dataJson);
				imageAddressesJson = vehicleJson.getString("imageaddresses");
				imageArray = new JSONArray(imageAddressesJson);
				imageCount = imageArray.length();
				if (imageCount != 0) {
					// Each entry adds exactly one flipper page, so page i matches array index i;
					// the zoom handler relies on this when it reads imageArray at
					// currentImageIndex.
					for (int i = 0; i < imageArray.length(); i++) {
						JSONObject imageJson = new JSONObject(
								imageArray.getString(i));
						currentImageUrl = imageJson.getString("imageURL");
						if (currentImageUrl != null) {
							if (!currentImageUrl.equalsIgnoreCase("null")) {
								imageFlipper
										.addView(createImageView(currentImageUrl));
							} else {
								// A URL given as the text "null" is replaced by the bundled
								// inventory_detail resource URI, and the right arrow is hidden.
								currentImageUrl = "android.resource://"
										+ getPackageName()
										+ "/drawable/inventory_detail.png";
								imageFlipper.addView(createImageView(currentImageUrl));
								rightArrow.setVisibility(View.GONE);
							}
						} else {
							currentImageUrl = "android.resource://"
									+ getPackageName()
									+ "/drawable/inventory_detail.png";
							imageFlipper.addView(createImageView(currentImageUrl));
							rightArrow.setVisibility(View.GONE);
						}

					}
				} else {
					// An empty array gets one fallback page, but imageCount stays 0, so
					// showNextImage never advances.
					currentImageUrl = "android.resource://"
							+ getPackageName()
							+ "/drawable/inventory_detail.png";
					imageFlipper.addView(createImageView(currentImageUrl));
					rightArrow.setVisibility(View.GONE);
				}
				// With one image there is nothing to the right; with two or more, the arrow keeps
				// its layout visibility unless a fallback entry hid it.
				if (imageCount == 1)
					rightArrow.setVisibility(View.GONE);
				if (vehicleJson.getString("list") != null) {
					// Commas are stripped and whitespace trimmed before formatting, so a list
					// value of " 12,500 " reaches formatNumber as "12500", and the result is shown
					// after a dollar sign.
					priceView
							.setText("$"
									+ numberFormatter.formatNumber((vehicleJson
											.getString("list").replace(",", "")
											.trim())));
				}
				// Mileage goes through the same comma strip and trim before formatting.
				mileageView
						.setText(getResources().getString(R.string.mileage_inv)
								+ " : "
								+ numberFormatter
										.formatNumber((vehicleJson.getString(
												"miles").replace(",", ""))
												.trim()));
				stockIdView.setText(getResources().getString(R.string.stock_id)
						+ " : " + vehicleJson.getString("stock_number"));
				colorView.setText(getResources().getString(R.string.color)
						+ " : " + vehicleJson.getString("color"));
				vinView.setText(getResources().getString(R.string.vin_inv)
						+ " : " + vehicleJson.getString("vin"));
				// The title is year, make and model separated by spaces; at 25 characters or more,
				// the text size is set from inv_title_text in pixels. For example, a 4-digit year,
				// a 9-letter make and an 11-letter model give 4 + 1 + 9 + 1 + 11 = 26 characters.
				// The text itself is then set again for every length.
				final String title = vehicleJson.getString("year") + " "
						+ vehicleJson.getString("c_make") + " "
						+ vehicleJson.getString("s_model");
				if (title.length() >= 25) {
					titleView.setText(title);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
							R.dimen.inv_title_text));
				}
				titleView.setText(vehicleJson.getString("year") + " "
						+ vehicleJson.getString("c_make") + " "
						+ vehicleJson.getString("s_model"));
			} catch (JSONException e) {
				// A missing key stops parsing at that point, so fields already set stay filled and
				// later ones keep their layout text.
				e.printStackTrace();
			}

		}

		// The call row appears only for a sales number that is non-null, non-empty and not the
		// text "null".
		salesNo = DealerDatabaseHelper.getDealerSetting("sales_no");
		if (salesNo != null && !TextUtils.isEmpty(salesNo)
				&& !salesNo.equalsIgnoreCase("null")) {
			callSellerView.setVisibility(View.VISIBLE);
		} else {
			callSellerView.setVisibility(View.GONE);
		}
		callSellerButton.setOnClickListener(this);
		requestInfoButton.setOnClickListener(this);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		zoomImage.setOnClickListener(this);
	}

	/**
	 * The thank-you dialog after a test-drive post cannot be cancelled with back; only its OK
	 * button, handled by InventoryDetailsDismissListener, closes it.
	 */
	private void showThankYouDialog() {
		final AlertDialog.Builder thankYouDialog = new AlertDialog.Builder(this);
		thankYouDialog.setTitle(getResources().getString(R.string.thankyou));
		thankYouDialog.setCancelable(false);
		thankYouDialog.setMessage(getResources().getString(
				R.string.inventory_thankyou));
		thankYouDialog.setPositiveButton(
				getResources().getString(R.string.ok),
				new InventoryDetailsDismissListener(this));
		final AlertDialog alertDialog = thankYouDialog.create();
		alertDialog.show();
	}

	/**
	 * Image view creation method
	 * 
	 * @param imageAddr
	 *            - address of the image to load
	 * @return - image view
	 */
	private View createImageView(final String imageAddr) {
		// Loads imageAddr through ImageLoader into a new page. As a side effect it sets the zoom
		// icon's visibility, so after initViews the icon reflects the last page built and is
		// hidden only if that address was empty.
		final ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.shape_img_bg);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Padding is in pixels, eight on each side, so the background drawable shows around the
		// scaled image.
		imageView.setPadding(8, 8, 8, 8);
		if (imageAddr.length() == 0)
			zoomImage.setVisibility(View.GONE);
		else
			zoomImage.setVisibility(View.VISIBLE);
		imageLoader
				.displayImage(imageAddr,
						R.drawable.inventory_detail, imageView,
						800);

		return imageView;
	}

	/**
	 * Same non-cancelable pattern for request-info, with InventoryDetailsRequestInfoListener on
	 * OK.
	 */
	private void showRequestInfoDialog() {
		final AlertDialog.Builder thankYouDialog = new AlertDialog.Builder(this);
		thankYouDialog.setTitle(getResources().getString(R.string.thankyou));
		thankYouDialog.setCancelable(false);
		thankYouDialog.setMessage(getResources().getString(
				R.string.thankyou_requestinfo));
		thankYouDialog.setPositiveButton(
				getResources().getString(R.string.ok),
				new InventoryDetailsRequestInfoListener(this));
		final AlertDialog alertDialog = thankYouDialog.create();
		alertDialog.show();
	}

	/**
	 * Shown when no user id is stored; InventoryDetailsProfileListener handles the positive button
	 * and InventoryDetailsCancelListener the negative one.
	 */
	private void showLoginDialog(final String text) {
		final AlertDialog.Builder loginDialog = new AlertDialog.Builder(this);
		loginDialog.setTitle(getResources().getString(R.string.welcome));
		loginDialog.setCancelable(false);
		loginDialog.setMessage(text);
		loginDialog.setPositiveButton(
				getResources().getString(R.string.create_now),
				new InventoryDetailsProfileListener(this));
		loginDialog.setNegativeButton(getResources().getString(
				R.string.cancel), new InventoryDetailsCancelListener(this));
		final AlertDialog alertDialog = loginDialog.create();
		alertDialog.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * app.dealer.WebServiceTask.ResponseListener#onResponse(java.lang.String)
	 */
	@Override
	public void onResponse(final String result) {
		// Null and empty replies are dropped here rather than parsed.
		if (result != null && !TextUtils.isEmpty(result)) {
			populateDetails(result);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which finds every view by id in it.
		setContentView(R.layout.inventory_car_details);
		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.central_bg));
		initViews();

	}

	public void showNextImage() {
		// Advances only while a later image exists. With 3 images and index 0, the first call
		// shows image 1 and reveals the left arrow; the second shows image 2 and, since 2 equals
		// imageCount - 1, hides the right arrow; a third call changes nothing. Animations are set
		// on every call because showPreviousImage installs the other pair.
		imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_in));
		imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_out));
		if (imageCount - 1 > currentImageIndex) {
			imageFlipper.showNext();
			currentImageIndex++;
		}
		if (currentImageIndex != 0)
			leftArrow.setVisibility(View.VISIBLE);
		if ((imageCount - 1) == currentImageIndex) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the previous image in the flipper
	 */
	public void showPreviousImage() {
		imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.right_in));
		imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.right_out));
		// check whether we are already at the first image
		if (currentImageIndex != 0) {
			imageFlipper.showPrevious();
			currentImageIndex--;
		}
		// The right arrow is made visible on every call, and the left arrow is hidden once the
		// index is back at 0.
		rightArrow.setVisibility(View.VISIBLE);
		if (currentImageIndex == 0)
			leftArrow.setVisibility(View.GONE);
	}

	/**
	 * Reads only the first object of the reply's "inventory" array and copies seven string fields
	 * into their views. A reply without that array, or an object missing a key, throws and is
	 * caught, and views already set stay as they are. The Details block is shown only for text
	 * that is non-empty and not "null", and hidden otherwise.
	 */
	public void populateDetails(final String response) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(response).getJSONArray("inventory")
					.getJSONObject(0);
			trim = jsonObj.getString("Trim");
			trimView.setText(trim);
			interiorColor = jsonObj.getString("Interiorcolor");
			interiorColorView.setText(interiorColor);
			drive = jsonObj.getString("Drive");
			driveView.setText(drive);
			engineSize = jsonObj.getString("EngineSize");
			engineSizeView.setText(engineSize);
			transmission = jsonObj.getString("Transmission");
			transmissionView.setText(transmission);
			doors = jsonObj.getString("Doors");
			doorsView.setText(doors);
			bodyType = jsonObj.getString("BodyType");
			bodyView.setText(bodyType);
			details = jsonObj.getString("Details");
			if (details != null
					&& (!TextUtils.isEmpty(details) && !"null"
							.equalsIgnoreCase(details))) {
				detailsLayout.setVisibility(View.VISIBLE);
				detailsView.setText(details);
			} else {
				detailsLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code used when opening ImageViewer from the zoom button, 102 the one
		// for the profile screen. An OK result from either closes this screen too and passes OK on.
		if (requestCode == 111 || requestCode == 102) {
			// Other result codes leave this screen open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Clears the custom dimension set in initViews before the activity finishes.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view
	 * .View)
	 */
	@Override
	public void onClick(final View v) {
		// The general header and its up and down buttons share one toggle, and the details header
		// and its two buttons share another. Each toggle reads its flag, shows or hides the
		// section, swaps the arrows and then flips the flag between 0 and 1.
		switch (v.getId()) {
		case R.id.general_image_down:
		case R.id.general_image_up:
			// With the flag at 0, the layout and up arrow are shown, the down arrow is hidden and
			// the flag becomes 1; the next tap reverses all three and sets it back to 0.
			if (generalInfoExpanded == 0) {
				generalInfoLayout.setVisibility(View.VISIBLE);
				generalUpButton.setVisibility(View.VISIBLE);
				generalDownButton.setVisibility(View.GONE);
			} else if (generalInfoExpanded == 1) {
				generalInfoLayout.setVisibility(View.GONE);
				generalUpButton.setVisibility(View.GONE);
				generalDownButton.setVisibility(View.VISIBLE);
			}
			if (generalInfoExpanded == 1) {
				generalInfoExpanded = 0;
			} else if (generalInfoExpanded == 0) {
				generalInfoExpanded = 1;
			}
			break;
		case R.id.detail_image_up:
			if (detailInfoExpanded == 0) {
				detailInfoLayout.setVisibility(View.VISIBLE);
				detailUpButton.setVisibility(View.VISIBLE);
				detailDownButton.setVisibility(View.GONE);
			} else if (detailInfoExpanded == 1) {
				detailInfoLayout.setVisibility(View.GONE);
				detailUpButton.setVisibility(View.GONE);
				detailDownButton.setVisibility(View.VISIBLE);
			}
			if (detailInfoExpanded == 1) {
				detailInfoExpanded = 0;
			} else if (detailInfoExpanded == 0) {
				detailInfoExpanded = 1;
			}
			break;
		case R.id.detail_image_down:
			if (detailInfoExpanded == 0) {
				detailInfoLayout.setVisibility(View.VISIBLE);
				detailUpButton.setVisibility(View.VISIBLE);
				detailDownButton.setVisibility(View.GONE);
			} else if (detailInfoExpanded == 1) {
				detailInfoLayout.setVisibility(View.GONE);
				detailUpButton.setVisibility(View.GONE);
				detailDownButton.setVisibility(View.VISIBLE);
			}
			if (detailInfoExpanded == 1) {
				detailInfoExpanded = 0;
			} else if (detailInfoExpanded == 0) {
				detailInfoExpanded = 1;
			}
			break;
		case R.id.back:
			DealershipApplication.trackEvent("Back Pressed", getResources()
					.getString(R.string.back_clicked));
			// Returns a cancelled result, unlike home, which returns OK.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.requestInfo:
			try {
				userId = prefs.getString(
						"user_id",
						null);
				// An empty id counts as no profile here, as does null.
				if (userId != null && !TextUtils.isEmpty(userId)) {
					// Without a network, only a message dialog appears and nothing is sent.
					if (DealershipApplication.isNetworkAvailable(this)) {
						final JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("webservice",
									DealershipApplication.submitRequestInfoAction);
							jsonObject.put("cMake",
									vehicleJson.getString("c_make"));
							jsonObject.put("SModel",
									vehicleJson.getString("s_model"));
							jsonObject.put("stockNo",
									vehicleJson.getString("stock_number"));
							jsonObject.put("year",
									vehicleJson.getString("year"));
							final Calendar calendar = Calendar.getInstance();
							final int currentYear = calendar
									.get(Calendar.YEAR);
							// Calendar.MONTH is zero-based, hence the + 1. The date is
							// month-day-year with no zero padding, so month index 0 and day 9 give
							// "1-9-" followed by the year.
							jsonObject.put("date",
									(calendar.get(Calendar.MONTH) + 1) + "-"
											+ calendar.get(Calendar.DATE) + "-"
											+ currentYear);
							// Profile fields come only from the first cursor row, because the
							// break ends the loop. With no row, the post goes out without user id
							// or name fields.
							userCursor = dbHelper.getUserProfile(database,
									userId);
							if (userCursor.getCount() > 0) {
								while (userCursor.moveToNext()) {
									jsonObject.put("userId", userId);
									jsonObject
											.put("firstName",
													userCursor
															.getString(userCursor
																	.getColumnIndex("fname")));
									jsonObject
											.put("lastName",
													userCursor
															.getString(userCursor
																	.getColumnIndex("lname")));
									jsonObject
											.put("phoneNumber",
													userCursor
															.getString(userCursor
																	.getColumnIndex("phone")));
									jsonObject
											.put("email",
													userCursor
															.getString(userCursor
																	.getColumnIndex("email")));

									break;
								}
							}
							jsonObject
									.put("additionalInfo",
											"Customer requested for additional info");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The post runs asynchronously, and the thank-you dialog opens at once
						// without waiting for the reply.
						new WebServiceTask(this, this).execute(jsonObject
								.toString());
						showRequestInfoDialog();

					} else {
						new MessageDialog(
								this,
								getResources().getString(
										R.string.no_internet));
					}

				} else {
					// show login alert dialog
					showLoginDialog(getResources().getString(
							R.string.dont_user_profile));
				}
			} catch (final Exception e) {
				// A non-JSON failure, such as vehicleJson being null when the intent had no data,
				// lands here, so nothing is sent and no dialog opens.
				e.printStackTrace();
			}

			break;
		case R.id.scheduleInfo:
			userId = prefs.getString(
					"user_id", null);
			// Only a null id leads to the login dialog in this case.
			if (userId != null) {
				if (DealershipApplication.isNetworkAvailable(this)) {
					// The stock number for the post is read from the intent again, not from
					// vehicleJson.
					stockNo = intent.getStringExtra("stockNo");
					// Make, model and year come from the parsed vehicle data; the launching intent
					// carries year and make only from the All tab.
					final String year = intent.getStringExtra("year");
					final String make = intent.getStringExtra("make");
					final Calendar calendar = Calendar.getInstance();
					final int currentYear = calendar.get(Calendar.YEAR);
					final String testDriveDate = (calendar
							.get(Calendar.MONTH) + 1) + "-"
							+ calendar.get(Calendar.DATE) + "-"
							+ currentYear;
					final JSONObject jsonObject = new JSONObject();
					try {
						vehicleJson.getString("s_model");
						jsonObject.put("webservice",
								"SumbitInventoryTestDrive");
						jsonObject.put("userId", userId);
						jsonObject.put("StockNo", stockNo);
						jsonObject.put("date", testDriveDate);
						jsonObject.put("cMake", vehicleJson.getString("c_make"));
						jsonObject.put("SModel",
								vehicleJson.getString("s_model"));
						jsonObject.put("year", vehicleJson.getString("year"));
						new WebServiceTask(this, this).execute(jsonObject
								.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Shown after the try, so it opens whether or not building the post threw.
					showThankYouDialog();
				} else {
					new MessageDialog(
							this,
							getResources().getString(
									R.string.no_internet));
				}
			} else {
				// show login alert dialog
				showLoginDialog(getResources().getString(
						R.string.dont_user_profile));
			}
			break;
		case R.id.leftArrow:
			// move to the previous image of the image flipper
			showPreviousImage();
			break;
		case R.id.rightArrow:
			// move to the next image of the image flipper
			showNextImage();
			break;
		case R.id.callSeller:
			// Without a SIM, only a message appears. When the permission still has to be
			// requested, this tap only asks for it and places no call; otherwise ACTION_CALL dials
			// the sales number directly, with no confirmation step.
			if (DealershipApplication.hasSimCard(this)) {
				if (shouldRequestPermission(Manifest.permission.CALL_PHONE)) {
					requestPermission(Manifest.permission.CALL_PHONE);
				} else {
					DealershipApplication.trackEvent("Call Made From Inventory Car Details", getResources()
							.getString(R.string.call_from_inventory));
					// This local Intent shadows the field of the same name inside this case.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + salesNo));
					startActivity(intent);
				}
			} else {
				new MessageDialog(this, getResources().getString(
						R.string.no_sim));
			}
			break;
		case R.id.details_layout:
			if (detailInfoExpanded == 0) {
				detailInfoLayout.setVisibility(View.VISIBLE);
				detailUpButton.setVisibility(View.VISIBLE);
				detailDownButton.setVisibility(View.GONE);
			} else if (detailInfoExpanded == 1) {
				detailInfoLayout.setVisibility(View.GONE);
				detailUpButton.setVisibility(View.GONE);
				detailDownButton.setVisibility(View.VISIBLE);
			}
			if (detailInfoExpanded == 1) {
				detailInfoExpanded = 0;
			} else if (detailInfoExpanded == 0) {
				detailInfoExpanded = 1;
			}
			break;
		case R.id.general_layout:
			if (generalInfoExpanded == 0) {
				generalInfoLayout.setVisibility(View.VISIBLE);
				generalUpButton.setVisibility(View.VISIBLE);
				generalDownButton.setVisibility(View.GONE);
			} else if (generalInfoExpanded == 1) {
				generalInfoLayout.setVisibility(View.GONE);
				generalUpButton.setVisibility(View.GONE);
				generalDownButton.setVisibility(View.VISIBLE);
			}
			if (generalInfoExpanded == 1) {
				generalInfoExpanded = 0;
			} else if (generalInfoExpanded == 0) {
				generalInfoExpanded = 1;
			}
			break;
		case R.id.zoom:
			// This local Intent also shadows the field.
			final Intent intent = new Intent(this, ImageViewer.class);
			try {
				// Page i was built from array entry i, so currentImageIndex picks the entry on
				// screen, and an unusable URL falls back to currentImageUrl. If imageArray is null
				// or parsing fails, the exception is caught and ImageViewer still starts with
				// whatever extras were already set.
				final JSONObject imageJson = new JSONObject(
						imageArray.getString(currentImageIndex));
				final String currentImage = imageJson.getString("imageURL");
				if (currentImage != null) {
					if (!currentImage
							.equalsIgnoreCase("null")) {
						intent.putExtra("image",
								imageJson.getString("imageURL"));
					} else {
						intent.putExtra("image", currentImageUrl);
					}
				} else {
					intent.putExtra("image", currentImageUrl);
				}
				intent.putExtra(
						"title",
						vehicleJson.getString("year")
								+ " "
								+ vehicleJson.getString("c_make")
								+ " "
								+ vehicleJson
										.getString("s_model"));
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// Request code 111 is one that onActivityResult checks, so an OK result from the
			// viewer also closes this screen.
			startActivityForResult(intent, 111);
			break;
		case R.id.home:
			DealershipApplication.trackEvent("Home Pressed", getResources()
					.getString(R.string.home_clicked));
			// Stores search = true in the application preferences before returning RESULT_OK to
			// the caller.
			DealershipApplication.putBooleanPreference(
					"search", true);
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Clears the dimension when the activity is destroyed by any route, not only through back.
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onDown
	 * (android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onFling(
	 * android.view.MotionEvent, android.view.MotionEvent,
	 * float, float)
	 */
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		// Horizontal travel of more than 120 pixels counts as a swipe whatever the velocity. Down
		// at x 400 and up at x 250 gives 150, which shows the next image; 250 to 400 gives -150,
		// which shows the previous one; anything within 120 either way returns false.
		if (e1.getX() - e2.getX() > 120) {
			// from right to left
			showNextImage();
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			// from left to right
			showPreviousImage();
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onLongPress
	 * (android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(final MotionEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onScroll(
	 * android.view.MotionEvent, android.view.MotionEvent,
	 * float, float)
	 */
	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onShowPress
	 * (android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(final MotionEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener
	 * #onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(final MotionEvent e) {

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The screen view is reported on every start, not only on creation.
		DealershipApplication.trackScreenView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onTouchEvent(android.view.MotionEvent
	 * )
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Every touch the activity receives goes to the gesture detector, and its result is
		// returned as the handled flag.
		return gestureDetector.onTouchEvent(event);
	}

}
