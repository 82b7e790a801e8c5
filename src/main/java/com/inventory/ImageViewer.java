package com.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.BaseActivity;
import app.dealer.ImageLoader;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

/**
 * Full-screen view of one vehicle image, opened by the zoom button of InventoryCarDetails with the
 * "image" address and the "title" extras. Back returns RESULT_CANCELED; Home sets the "search"
 * flag and returns RESULT_OK, which unwinds the inventory screens as Home on the details screen
 * does.
 */
public class ImageViewer extends BaseActivity implements View.OnClickListener {

	private ImageView imageView;
	private TextView titleView;
	private Button backButton;
	private Button homeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		Intent intent = getIntent();

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(intent.getStringExtra("title"));
		((DealershipApplication) getApplicationContext())
				.applyFontToTextViews(new TextView[] { titleView });
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setOnClickListener(this);

		imageView = (ImageView) findViewById(R.id.image);
		// A missing or unloadable address, such as the placeholder resource address, shows the
		// placeholder image.
		new ImageLoader(getApplicationContext()).displayImage(
				intent.getStringExtra("image"), R.drawable.inventory_detail,
				imageView, 800);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			DealershipApplication.putBooleanPreference("search", true);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
