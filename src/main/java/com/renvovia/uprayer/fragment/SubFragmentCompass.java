/*
 * Shows a compass that points toward a stored bearing by feeding orientation-sensor readings into
 * a CompassView. onCreateView inflates the layout and reads the bearing from the MainPrefs
 * preferences. It then registers the listener on the first orientation sensor, or shows an error
 * panel when the device has none. sensorRunning tracks whether the listener is registered:
 * onOpened removes it, onClosed adds it back, and onDetach calls onOpened only while the flag is
 * set.
 */
package com.renvovia.uprayer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovia.uprayer.R;
import com.renvovia.uprayer.extras.CompassView;
import com.renvovia.uprayer.extras.Utilities;

import java.util.List;

public class SubFragmentCompass extends Fragment {
	View v;
	private boolean sensorRunning;
	Utilities u;
	private CompassView myCompassView;
	private float qiblat;
	/**
	 * Static, so every instance of this fragment shares the same sensor manager, and each
	 * onCreateView overwrites it.
	 */
	private static SensorManager mySensorManager;
	private SensorEventListener mySensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// values[0] is the azimuth in degrees, and subtracting the stored bearing gives the
			// needle's offset; e.g. a heading of 300 with a bearing of 292.5 passes 7.5 along with
			// the raw 300.
			myCompassView.updateDirection(event.values[0] - qiblat, event.values[0]);
		}

	};
	private String mukim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Kompas Qiblat");
		v = inflater.inflate(R.layout.sub_fragment_compass, container, false);
		myCompassView = (CompassView) v.findViewById(R.id.mycompass);
		mySensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		SharedPreferences prefs = getActivity().getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
		qiblat = prefs.getFloat("lastQibla", 292.5f);
		mukim = prefs.getString("lastZone", "none");
		List<Sensor> mySensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (mySensors.size() > 0) {
			mySensorManager.registerListener(mySensorEventListener, mySensors.get(0),
					SensorManager.SENSOR_DELAY_GAME);
			// Only this branch sets the flag, so onDetach never tries to unregister on a device
			// without an orientation sensor.
			sensorRunning = true;
		} else {
			v.findViewById(R.id.pageContainer).setVisibility(View.GONE);
			v.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.errorText)).setText("Device anda tidak mempunyai sensor kompass.");
			sensorRunning = false;
		}
		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The page is gone, so the sensor it registered is released.
		if (sensorRunning) {
			onOpened();
		}
	}

	private void lockScreenRotation() {
	}

	public void onOpened() {
		List<Sensor> mySensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		mySensorManager.unregisterListener(mySensorEventListener, mySensors.get(0));

		sensorRunning = false;
	}

	public void onClosed() {
		List<Sensor> mySensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		mySensorManager.registerListener(mySensorEventListener, mySensors.get(0), SensorManager.SENSOR_DELAY_GAME);
		sensorRunning = true;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
