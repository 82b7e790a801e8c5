package com.tools;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

/**
 * Torch for releases before API 23, through the legacy camera: the flash stays lit in torch mode
 * while a preview runs, so the camera is held from turnOn until turnOff.
 */
class TorchController {

	private Camera camera;

	void turnOn() {
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			// Some devices light the torch only while a preview runs, and a preview needs a target.
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
		} catch (Exception e) {
			Log.e("TorchController", String.valueOf(e));
			turnOff();
		}
	}

	void turnOff() {
		if (camera == null)
			return;
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			camera.stopPreview();
		} catch (Exception e) {
			Log.e("TorchController", String.valueOf(e));
		}
		camera.release();
		camera = null;
	}
}
