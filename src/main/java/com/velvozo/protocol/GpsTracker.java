/*
 * Gathers location fixes and posts a completion message to the UI once enough fixes arrive or a
 * time budget runs out. startTracking registers listeners and starts this thread. updateLocation
 * stores each fix as strings and bumps fixCount, and run polls once a second. stopTracking ends
 * the loop. The volatile stopped and fixCount fields are shared between this thread and the
 * callers of stopTracking and updateLocation.
 */
package com.velvozo.protocol;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.mellefen.ui.AppState;

public final class GpsTracker extends Thread {

	private LocationListener locationListener;
	private SensorManager sensorManager;
	private Sensor magneticSensor;
	private volatile int fixCount;
	private LocationManager locationManager = null;
	private volatile boolean stopped;
	private Sensor accelSensor;
	private String provider;
	private int fixThreshold;
	private boolean usingGps;
	private AppState owner;
	private SensorEventListener sensorListener;
	private int maxLoops;
	private String latitude;
	private String longitude;
	private String altitude;
	private String gpsTime;
	private String speed;
	private String bearing;
	private String accuracy;
	private String receiveTime;

	/**
	 * maxLoops is milli minus 29, with a floor of 29. So 100 gives 71 loops and 40 gives 29, and
	 * each loop sleeps about a second.
	 */
	public GpsTracker(AppState sessionController, int milli) {
		owner = sessionController;
		fixCount = 0;
		fixThreshold = 5;
		stopped = false;
		maxLoops = milli - 29;
		if (maxLoops <= 29) {
			maxLoops = 29;
		}
	}

	/**
	 * A null location is ignored and not counted, and each non-null fix overwrites the previous
	 * values.
	 */
	final void updateLocation(Location location) {
		if (location != null) {
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
			altitude = location.getAltitude() + "";
			gpsTime = location.getTime()+"";
			speed = location.getSpeed()+"";
			bearing = location.getBearing()+"";
			accuracy = location.getAccuracy()+"";
			receiveTime = System.currentTimeMillis()+"";
			fixCount++;
		}
	}

	private static void reportGpsDone() {
		AppState.postUiMessage(AppState.newMessage(1, 10102, 0, "1"));
	}

	public final boolean startTracking() {
		locationManager = (LocationManager) AppState.currentActivity.getSystemService("location");
		sensorManager = (SensorManager) AppState.currentActivity.getSystemService("sensor");
		accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(sensorListener, accelSensor, 3);
		sensorManager.registerListener(sensorListener, magneticSensor, 3);
		// With the gps provider off, no location listener is registered, but the thread still
		// starts. In that case run posts completion after about maxLoops seconds unless stopped.
		if (locationManager.isProviderEnabled("gps")) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(true);
			criteria.setBearingRequired(true);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			provider = "gps";
			// Seeding with the last known location can count one fix before any update arrives.
			updateLocation(locationManager.getLastKnownLocation(provider));
			locationListener = new GpsLocationListener(this);
			// Updates are requested with a 2000 ms minimum interval and a 1 meter minimum
			// distance.
			locationManager.requestLocationUpdates(provider, 2000L, 1.0F,locationListener);
			start();
			usingGps = true;
		} else {
			start();
			usingGps = false;
		}
		return usingGps;
	}

	/**
	 * Listeners are removed only in gps mode, and any error while removing them is printed and not
	 * rethrown.
	 */
	public final void stopTracking() {
		stopped = true;
		try {
			if (usingGps) {
				locationManager.removeUpdates(locationListener);
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String buildXml() {
		String s = null;
		// Returns null until at least one fix has been counted. Speed and accuracy are stored but
		// not written into the XML.
		if (fixCount > 0) {
			s = "<xml version='1.0' encoding = 'gb2312'>\r\n"
					+ "<gps_data>\r\n"
					+ "<mt_time>"+receiveTime+"</mt_time>\r\n"
					+ "<time>" + gpsTime + "</time>\r\n" 
					+ "<x>" + longitude + "</x>\r\n"
					+ "<y>" + latitude + "</y>\r\n" 
					+ "<z>" + altitude + "</z>\r\n" 
					+ "<angle>" + bearing	+ "</angle>\r\n" 
					+ "</gps_data>\r\n";
		}
		return s;
	}

	@Override
	public final void run() {
		System.currentTimeMillis();
		// Poll once a second until enough fixes arrive, tracking is stopped, or the loop budget runs out.
		for (int i = 1;; i++) {
			try {
				if (stopped) {
					break;
				}
				sleep(1000L);
				if (stopped) {
					break;
				}
				// Reaching fixThreshold (5) posts the done message, while stopping breaks out
				// without posting.
				if (fixCount >= fixThreshold) {
					reportGpsDone();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (stopped) {
				break;
			}
			// Since i counts from 1, the done message is posted after maxLoops passes even when no
			// fix arrived.
			if (i >= maxLoops) {
				reportGpsDone();
				break;
			}
		}
	}

}
