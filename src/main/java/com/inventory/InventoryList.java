/*
 * Shows one filtered list of vehicles parsed from a JSON inventory array passed in the launching
 * intent. onCreate reads the "type" extra (1 all, 2 new, 3 used) and the "data" extra, then walks
 * every array element and builds a Car for each record whose stock number is usable. Cars of the
 * requested type are appended to cars, and the record's raw JSON goes into the matching per-type
 * list at the same index. CarAdapter draws rows from cars using the ImageLoader and options that
 * onCreate sets up before it creates the adapter. A returning request 111 with RESULT_OK closes
 * this screen with RESULT_OK too.
 */
package com.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.dealer.CrashHandler;

import com.dorrarel.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryList extends BaseActivity {

	private ListView carList;
	private TextView noDataView;
	/**
	 * Backing list of the adapter; each element is one shown row, in input order.
	 */
	private ArrayList<Car> cars;
	private Intent requestIntent;
	/**
	 * Stays 0 when the "type" extra is absent, and then no record matches any branch, so the list
	 * is empty.
	 */
	int listType;
	private JSONArray inventoryArray;

	/**
	 * Only the list for the current listType receives entries; years, makes and modelTypes grow in
	 * step with it, so index k in each describes the k-th stock number.
	 */
	ArrayList<String> allStockNumbers;
	ArrayList<String> newStockNumbers;
	ArrayList<String> usedStockNumbers;
	ArrayList<String> years;
	ArrayList<String> modelTypes;
	ArrayList<String> makes;

	/**
	 * Raw JSON text of each shown record, stored at the same index as its Car in cars; only the
	 * list for the current listType is filled.
	 */
	ArrayList<String> usedJsonItems;
	ArrayList<String> newJsonItems;
	ArrayList<String> allJsonItems;

	private JSONObject imageJson;

	public String[] unusedStringArrayD = null;
	public String[] unusedStringArrayE = null;
	public String[] unusedStringArrayF = null;
	public String[] unusedStringArrayG = null;
	public String[] unusedStringArrayH = null;
	private CarAdapter carAdapter;
	private ImageLoader imageLoader;

	private DisplayImageOptions imageOptions;

	private CrashHandler crashHandler;

	/**
	 * Stays the empty string when the intent has no "data" extra, and parsing is then skipped.
	 */
	private String dataJson = "";

	public class Car implements Parcelable {
		private String year;
		private String make;
		private String subModel;
		private String price;
		private String imageUrl;
		private String modelType;

		public Car(String year, String make, String subModel, String price,
				String imageUrl, String modelType) {
			this.year = year;
			this.make = make;
			this.subModel = subModel;
			this.price = price;
			this.imageUrl = imageUrl;
			this.modelType = modelType;

		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getMake() {
			return make;
		}

		public String getSubModel() {
			return subModel;
		}

		public String getModelType() {
			return modelType;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getPrice() {
			return price;
		}

		public String getYear() {
			return year;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}

	/**
	 * Rows use R.layout.car_listitem; getView inflates a new row on each call and fills it from
	 * the Car at that position.
	 */
	public class CarAdapter extends ArrayAdapter<Car> {
		private final Context context;
		/**
		 * Car of the row most recently built by getView; overwritten on every call.
		 */
		Car currentCar;

		public CarAdapter(Context context, List<Car> cars) {
			super(context, R.layout.car_listitem, cars);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			currentCar = getItem(position);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.car_listitem, parent,
					false);

			// Set Name
			TextView nameTextView = (TextView) rowView
					.findViewById(R.id.carName);

			TextView modelTextView = (TextView) rowView
					.findViewById(R.id.carModel);

			// Set Price
			TextView priceTextView = (TextView) rowView
					.findViewById(R.id.carPrice);
			// Set Image
			ImageView iconImageView = (ImageView) rowView
					.findViewById(R.id.carImage);

			// Title is year, make and sub-model joined by spaces, e.g. "2015 Ford Focus SE".
			String name = currentCar.getYear() + " " + currentCar.getMake()
					+ " " + currentCar.getSubModel();
			nameTextView.setText(name);

			modelTextView.setText(currentCar.getModelType());
			String price = currentCar.getPrice();
			// Commas are stripped before the dollar sign is added, e.g. "12,500 " is shown as
			// "$12500".
			price = price.replace(",", "").trim();
			priceTextView.setText("$" + price);

			String imgUrl = currentCar.getImageUrl();
			// With no URL the ImageView is left as inflated; a literal "null" URL was already
			// turned into null by onCreate, and an empty one is skipped here as well.
			if ((imgUrl != null) && !TextUtils.isEmpty(imgUrl)) {
				imageLoader.displayImage(currentCar.getImageUrl(),
						iconImageView, imageOptions);
			}
			return rowView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a screen started with request code 111 returns RESULT_OK, this screen also finishes
		// with RESULT_OK, passing the result to its own caller.
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_list);

		allStockNumbers = new ArrayList<String>();
		newStockNumbers = new ArrayList<String>();
		usedStockNumbers = new ArrayList<String>();

		years = new ArrayList<String>();
		modelTypes = new ArrayList<String>();
		makes = new ArrayList<String>();

		// The shared loader is initialised here, before the adapter can call displayImage.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// While an image loads, the row shows launch_icon; the view is reset first, and results
		// are cached in memory and on disk.
		builder.showImageOnLoading(R.drawable.launch_icon);
		builder.resetViewBeforeLoading(true);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		imageOptions = builder.build();

		// Replaces the process-wide default handler, so an uncaught exception on any thread goes
		// to CrashHandler.
		crashHandler = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		carList = (ListView) findViewById(R.id.carList);
		noDataView = (TextView) findViewById(R.id.noData);
		requestIntent = getIntent();
		if (requestIntent.hasExtra("type")) {
			listType = requestIntent.getIntExtra("type", 0);
		}

		cars = new ArrayList<Car>();
		allJsonItems = new ArrayList<String>();
		newJsonItems = new ArrayList<String>();
		usedJsonItems = new ArrayList<String>();
		if (requestIntent.hasExtra("data")) {
			dataJson = requestIntent.getStringExtra("data");
			try {
				// A JSONException anywhere, such as a missing "imageaddresses" or "list" key, ends
				// the whole loop; cars added before it are still shown.
				inventoryArray = new JSONArray(dataJson);
				int usedCount = 0;
				int newCount = 0;
				int allCount = 0;
				for (int i = 0; i < inventoryArray.length(); i++) {
					// Each element is read as a string and parsed again, so it may be an object or
					// a string holding object text.
					JSONObject invItem = new JSONObject(
							inventoryArray.getString(i));

					String stockType = invItem.getString("stock_type")
							.toUpperCase();
					String stockNumber = invItem.getString("stock_number");
					String year = invItem.getString("year");
					String maker = invItem.getString("c_make");
					String modelType = invItem.getString("model_type");

					if ((stockNumber != null) && (year != null)
							&& (maker != null) && (modelType != null)) {
						// Records whose stock number is blank or the literal text "null" are
						// skipped entirely and never become rows.
						if (!TextUtils.isEmpty(stockNumber)
								&& !stockNumber.equalsIgnoreCase("null")) {
							if (listType == 1) {

								allStockNumbers.add(invItem
										.getString("stock_number"));
								years.add(invItem.getString("year"));
								makes.add(invItem.getString("c_make"));
								modelTypes
										.add(invItem.getString("model_type"));

							} else if ((listType == 2)
									&& (stockType.equalsIgnoreCase("New") || stockType
											.equalsIgnoreCase("N"))) {

								newStockNumbers.add(invItem
										.getString("stock_number"));
								years.add(invItem.getString("year"));
								makes.add(invItem.getString("c_make"));
								modelTypes
										.add(invItem.getString("model_type"));

							} else if ((listType == 3)
									&& (stockType.equalsIgnoreCase("Used") || stockType
											.equalsIgnoreCase("U"))) {
								usedStockNumbers.add(invItem
										.getString("stock_number"));
								years.add(invItem.getString("year"));
								makes.add(invItem.getString("c_make"));
								modelTypes
										.add(invItem.getString("model_type"));

							}

							// The URL comes from the first entry of "imageaddresses", which is
							// itself JSON text; an empty array leaves "" and a literal "null"
							// becomes null, and the adapter skips both.
							String imageURL = "";
							JSONArray images = new JSONArray(
									invItem.getString("imageaddresses"));
							if (images.length() != 0) {
								imageJson = new JSONObject(
										images.getString(0));
								imageURL = imageJson.getString("imageURL");
								if (imageURL.equalsIgnoreCase("null")) {
									imageURL = null;
								}
							}

							Car car = new Car(invItem.getString("year"),
									invItem.getString("c_make"),
									invItem.getString("s_model"),
									invItem.getString("list"),
									imageURL,
									invItem.getString("model_type"));

							// The Car and its raw JSON are appended together under the same type
							// test as above, keeping cars and the per-type JSON list
							// index-aligned.
							if (listType == 1) {
								cars.add(car);
								allJsonItems.add(allCount,
										inventoryArray.getString(i));
								allCount++;

							} else if ((listType == 2)
									&& (invItem.getString("stock_type").toUpperCase()
											.equals("NEW") || invItem
											.getString("stock_type")
											.toUpperCase().equals("N"))) {
								cars.add(car);
								newJsonItems.add(newCount,
										inventoryArray.getString(i));
								newCount++;
							}

							else if ((listType == 3)
									&& (invItem.getString("stock_type")
											.toUpperCase().equals("USED") || invItem
											.getString("stock_type")
											.toUpperCase().equals("U"))) {
								cars.add(car);
								usedJsonItems.add(usedCount,
										inventoryArray.getString(i));
								usedCount++;
							}

						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The no-data view is hidden only when at least one car was added; otherwise it keeps its
		// layout visibility.
		if ((cars != null) && (cars.size() > 0)) {
			noDataView.setVisibility(View.GONE);
		}

		// The adapter wraps this same cars list, which is fully built at this point.
		carAdapter = new CarAdapter(this, cars);
		carList.setAdapter(carAdapter);
		carAdapter.notifyDataSetChanged();

		carList.setOnItemClickListener(new InventoryListItemClickListener(this));

	}
}
