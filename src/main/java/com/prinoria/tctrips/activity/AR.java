/*
 * onCreate loads the markers of one POI and stacks an overlay view above a camera preview surface;
 * the surface callbacks open and release the camera. While the activity is resumed, accelerometer
 * and magnetometer events keep mGravity and mGeomagnetic current. Each event rebuilds the rotation
 * matrix, takes the camera's azimuth and calls place. place fills mShown with the markers in range
 * and their screen x, then invalidates the overlay, whose onDraw draws only mShown. The last known
 * location is read again on every event, so a newer fix moves the markers without a location
 * listener.
 */
package com.prinoria.tctrips.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.prinoria.tctrips.sdata.PoiDataSource;
import com.prinoria.tctrips.ui.Marker;
import com.prinoria.tctrips.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview with the target POI drawn over it where it lies from the user: its bearing
 * from the last known location against the azimuth of the camera. "ar-mode" 1 shows a trip POI
 * ("path"), 2 a commercial POI ("_id", or "path" when "_id" is absent) unless "commerce-flag" is
 * false. Back returns "poi-post-direction" = the "poi-number" it was given.
 */
public class AR extends Activity implements SensorEventListener, SurfaceHolder.Callback {

	/** Horizontal angle of the camera's view, in degrees. */
	private static final float VIEW_ANGLE = 60f;

	private SensorManager mSensorManager;
	private LocationManager mLocationManager;
	/**
	 * Set in surfaceCreated, then released and set to null in surfaceDestroyed; it stays null if
	 * opening fails.
	 */
	private Camera mCamera;
	private View mOverlay;

	/**
	 * Both must be non-null before an azimuth can be computed, so nothing is placed until each
	 * sensor has reported once.
	 */
	private float[] mGravity;
	private float[] mGeomagnetic;

	/** Markers of the target POI. */
	List<Marker> mMarkers;
	/** Markers within Constants.ArDistance, placed on the screen. */
	List<Marker> mShown = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// A missing ar-mode counts as 1, and a missing commerce-flag counts as true, so mode 2
		// alone selects commercial POIs.
		boolean commerce = extras.getInt(Constants.AR_MODE, 1) == 2 && extras.getBoolean(Constants.COMMERCE_FLAG, true);
		Object id = commerce && extras.containsKey("_id") ? extras.get("_id") : extras.get(Constants.PATH);
		// The id may be stored in the extras as any type, so it is turned into a String before
		// parsing; an absent key gives "null" and parseLong throws NumberFormatException.
		mMarkers = new PoiDataSource(getContentResolver(), commerce, Long.parseLong(String.valueOf(id))).getMarkers();

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		mOverlay = new Overlay(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(preview);
		// The overlay is added second, so it is drawn above the preview.
		layout.addView(mOverlay);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both sensors are needed for a rotation matrix; onPause unregisters them, so no readings
		// arrive while paused.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra(Constants.POI_POS_DIRECTION, getIntent().getIntExtra(Constants.POI_NUMBER, 0));
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values array is cloned because the framework may reuse it for later events.
			mGravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = event.values.clone();
		}
		float[] r = new float[9];
		float[] cameraR = new float[9];
		// getRotationMatrix returns false when the readings give no usable matrix; then the
		// markers keep their last positions.
		if (mGravity == null || mGeomagnetic == null || !SensorManager.getRotationMatrix(r, null, mGravity, mGeomagnetic)) {
			return;
		}
		// the camera looks along the device's -Z axis: make it the Y axis the azimuth is taken of
		SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, cameraR);
		float[] orientation = new float[3];
		SensorManager.getOrientation(cameraR, orientation);
		// orientation[0] is the azimuth in radians, from -π to π, converted to degrees for place.
		place((float) Math.toDegrees(orientation[0]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void place(float azimuth) {
		// A GPS fix is preferred and a network fix is the fallback; with neither, mShown stays
		// empty and the overlay clears.
		Location user = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (user == null) {
			user = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		mShown.clear();
		if (user != null) {
			for (Marker m : mMarkers) {
				m.distance = user.distanceTo(m.location);
				if (m.distance > Constants.ArDistance) {
					continue;
				}
				// bearingTo and the azimuth both lie in -180..180, so adding 540 keeps the %
				// operand positive and the result falls in -180..180. For example, bearing 10 and
				// azimuth 350 give (200 % 360) - 180 = 20, which is 20° to the right.
				float angle = (user.bearingTo(m.location) - azimuth + 540) % 360 - 180;
				// VIEW_ANGLE degrees span the overlay's width. On 1080 px, an angle of 20 gives
				// 540 + 20/60·1080 = 900. Angles beyond ±30° give an x off the screen, but the
				// marker is still added.
				m.x = mOverlay.getWidth() / 2f + angle / VIEW_ANGLE * mOverlay.getWidth();
				mShown.add(m);
			}
		}
		// The redraw is needed even when nothing is shown, so that markers drawn before are
		// removed.
		mOverlay.invalidate();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// Rotates the preview 90 degrees clockwise on the display.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			// Any failure is only logged, so markers are still drawn over an empty surface.
			Log.e("AR", "No camera preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Draws each shown marker: a dot, its name above and its distance below. */
	private class Overlay extends View {

		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Overlay(Context context) {
			super(context);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// The text size is 18 scaled by display density; the dot radius and the text offsets
			// in onDraw all derive from it.
			mPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float y = getHeight() / 2f;
			for (Marker m : mShown) {
				mPaint.setColor(Color.BLACK);
				// The black circle is 2 px wider and drawn first, so it outlines the yellow dot.
				canvas.drawCircle(m.x, y, mPaint.getTextSize() / 2 + 2, mPaint);
				mPaint.setColor(Color.YELLOW);
				canvas.drawCircle(m.x, y, mPaint.getTextSize() / 2, mPaint);
				mPaint.setColor(Color.WHITE);
				mPaint.setShadowLayer(3, 0, 0, Color.BLACK);
				// The name sits one text size above the centre line and the distance two text
				// sizes below; the (int) cast drops the fraction of a metre.
				canvas.drawText(m.name, m.x, y - mPaint.getTextSize(), mPaint);
				canvas.drawText((int) m.distance + " m", m.x, y + 2 * mPaint.getTextSize(), mPaint);
				// Cleared so that the next marker's circles are drawn without a shadow.
				mPaint.clearShadowLayer();
			}
		}
	}
}
