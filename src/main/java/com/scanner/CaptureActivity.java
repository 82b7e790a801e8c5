package com.scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.BaseActivity;

import com.dorrarel.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tools.MyWebView;

/**
 * QR scanner opened by Tools with request code 111. Preview frames of the legacy camera are
 * decoded one at a time until a QR code is read. A web address opens in MyWebView; any other
 * text is shown in a dialog. Afterwards this screen finishes with result code 1, which makes Tools
 * open a fresh scanner. Home finishes with RESULT_OK (Tools closes too), Back with
 * RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

	/** Result code that asks Tools to open the scanner again. */
	public static final int RESULT_SCAN_AGAIN = 1;

	private Camera camera;
	private SurfaceHolder previewHolder;
	private boolean resumed;
	private boolean decoding;
	private boolean done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.top_qr);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.qr_scanner));
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		Button homeButton = (Button) findViewById(R.id.home);
		homeButton.setOnClickListener(this);
		((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (previewHolder != null)
			openCamera();
	}

	@Override
	protected void onPause() {
		resumed = false;
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewHolder = holder;
		if (resumed)
			openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewHolder = null;
		closeCamera();
	}

	private void openCamera() {
		if (camera != null || done)
			return;
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(previewHolder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, getResources().getString(R.string.camera_unavailable), Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes one NV21 preview frame at a time, off the main thread. */
	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		if (decoding || done || data == null || camera == null)
			return;
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		decoding = true;
		new DecodeTask(data, size.width, size.height).execute();
	}

	private class DecodeTask extends AsyncTask<Void, Void, String> {
		private final byte[] frame;
		private final int width, height;

		DecodeTask(byte[] frame, int width, int height) {
			this.frame = frame;
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The luminance (Y) plane comes first in an NV21 frame and is all the reader needs.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
				return null;
			} catch (IllegalArgumentException e) {
				// A frame shorter than the preview size.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String text) {
			decoding = false;
			if (text == null) {
				if (camera != null)
					camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else {
				showResult(text);
			}
		}
	}

	private void showResult(String text) {
		done = true;
		closeCamera();
		String lower = text.trim().toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent webView = new Intent(getBaseContext(), MyWebView.class);
			webView.putExtra("from", "qrscanner");
			webView.putExtra("website", text.trim());
			webView.putExtra("title", getResources().getString(R.string.qr_scanner));
			startActivityForResult(webView, 111);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.qr_result))
					.setMessage(text)
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.scan_again), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_SCAN_AGAIN);
							finish();
						}
					}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			// Home in the web view closes the scanner and Tools; Back scans again.
			setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_SCAN_AGAIN);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
