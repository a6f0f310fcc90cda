/*
 * Returns orientation control to the sensor once the device is physically turned far enough from
 * its position when a capture was requested. requestOrientationCapture arms and enables the
 * listener, and the next known reading becomes the reference. A reading outside the window calls
 * releaseToSensor, which also disables the listener. unlockOrientation instead fixes sensor
 * landscape on tablets or sensor portrait elsewhere, and stops listening.
 */
package de.ixvoza.mobiletv.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Orientation listener that captures a reference orientation and hands the
 * orientation back to the sensor once the device turns more than 70 degrees
 * away from it.
 */
public class PlayerOrientationHandler extends OrientationEventListener {

	private Activity activity;
	private int currentOrientation;
	private int rangeMin;
	private int rangeMax;
	private boolean captureNextOrientation;

	public PlayerOrientationHandler(Activity activity) {
		super(activity, SensorManager.SENSOR_DELAY_NORMAL);

		this.activity = activity;
	}

	public void requestOrientationCapture() {
		captureNextOrientation = true;
		enable();
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		if (captureNextOrientation) {
			captureNextOrientation = false;

			currentOrientation = orientation;
			// Near 0/360 the window wraps and min and max swap roles. For a reference of 20,
			// rangeMax is 310 and rangeMin is 90, and the else branch below releases for readings
			// between 90 and 310.
			if (currentOrientation > 290) {
				rangeMax = (currentOrientation - 70 + 360) % 360;
				rangeMin = (currentOrientation + 70 + 360) % 360;
			} else if (currentOrientation < 70) {
				rangeMax = (currentOrientation - 70 + 360) % 360;
				rangeMin = (currentOrientation + 70 + 360) % 360;
			} else {
				rangeMin = (currentOrientation - 70) % 360;
				rangeMax = (currentOrientation + 70) % 360;
			}
		}

		if (currentOrientation >= 70 && currentOrientation <= 290) {
			if (orientation < rangeMin || orientation > rangeMax) {
				releaseToSensor();
			}
		} else {
			if (orientation > rangeMin && orientation < rangeMax) {
				releaseToSensor();
			}
		}
	}

	public void unlockOrientation() {
		activity.setRequestedOrientation(
				DimensionUtils.isTablet()
						? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		disable();
	}

	private void releaseToSensor() {
		activity.setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// reset current orientation
		currentOrientation = 0;
		disable();
	}

}
