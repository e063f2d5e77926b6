/*
 * Runs one location pass per accepted start and keeps a one-shot wakeup alarm re-armed between
 * passes. onStartCommand uses the start type to decide whether to re-arm the alarm and whether to
 * queue a pass. A queued pass runs on a HandlerThread through ServiceWorkerHandler, which calls
 * onHandleServiceIteration and then posts a completion message to ServiceResultHandler on the main
 * looper. During a pass, network and GPS listeners running on the main looper append fixes to two
 * lists guarded by lockerLocationData, while the worker polls those lists, picks a best fix and
 * tests it against each stored geo-location. Static fields carry timing between service instances;
 * SharedPreferences keep the GPS usage time and the per-area flags.
 */
package com.elvato.rrtrading.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.utils.ActivityUnits;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class LocationTrackingService extends Service {
	private static final String TAG = "LocationTrackingService";

	/**
	 * onStartCommand uses these values to choose how the next alarm is set and whether a pass runs
	 * now; startIt rejects any other value with IllegalArgumentException.
	 */
	public static final int START_TYPE_MANUAL = 1;
	public static final int START_TYPE_ALARM = 2;
	public static final int START_TYPE_SCREEN_ON = 3;
	public static final int START_TYPE_SCREEN_OFF = 4;

	private static final String ARG_START_TYPE = "start_type";

	/**
	 * Alarm intervals in milliseconds: 30 s after a manual, alarm or screen-on start, and 90 s
	 * after a screen-off start.
	 */
	private static final long mLocationTrackingIntervalShort = 30000;
	private static final long mLocationTrackingIntervalLong = 90000;

	/**
	 * Holds the repeat interval of the last armed alarm. An alarm start re-arms with it, so after
	 * a screen-off start the 90 s cadence continues until a screen-on or manual start sets 30 s
	 * again.
	 */
	private static long mLastDelay = mLocationTrackingIntervalShort;

	/**
	 * Holds the wall-clock time the last pass was queued. It is zero until the first pass, so the
	 * first screen start in a process sees a very large interval and runs a pass at once.
	 */
	private static long mLastTimeServiceWasExecuted;

	/**
	 * Minimum gap between GPS uses, checked against the "last_time_gps_used" preference: 7 minutes
	 * in daytime and 20 minutes otherwise.
	 */
	private static final long mGpsProtectionIntervalDay = 420000;
	private static final long mGpsProtectionIntervalHight = 1200000;

	/** Executes on a worker thread */
	private volatile ServiceWorkerHandler mWorkerHandler;

	/** Executes on UI thread and makes callbacks */
	private volatile ServiceResultHandler mResultHandler;

	/** Looper for worker thread */
	private volatile Looper mWorkerLooper;

	/**
	 * what codes the worker posts to the result handler: relaunch only stops this start,
	 * norelaunch also cancels the alarm, and location update carries the in-area flags in
	 * arg1/arg2 and the geo-location id in obj.
	 */
	private static final int MSG_RESULT_COMPLETE_RELAUNCH = 1;
	private static final int MSG_RESULT_COMPLETE_NORELAUNCH = 2;
	private static final int MSG_RESULT_LOCATION_UPDATE = 3;

	/**
	 * Guards both sample lists: the listeners add to them on the main thread while the worker
	 * clears and reads them.
	 */
	private final Object lockerLocationData = new Object();

	private final List<Location> mNetLocations = new ArrayList<>(20);
	private final List<Location> mGpsLocations = new ArrayList<>(20);

	private SharedPreferences mPrefs;

	/**
	 * Appends every network fix under the lock, so the worker's selection never reads a list while
	 * it is being changed.
	 */
	private LocationListener mNetworkListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "-------> Location sample: " + printLocation(location));

			synchronized (lockerLocationData) {
				mNetLocations.add(location);
			}
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}
	};

	/**
	 * Same as the network listener, but fills the GPS list.
	 */
	private LocationListener mGpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "-------> Location sample: " + printLocation(location));

			synchronized (lockerLocationData) {
				mGpsLocations.add(location);
			}
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}
	};

	public static void startIt(Context context, int startType) {
		if (startType != START_TYPE_ALARM && startType != START_TYPE_MANUAL && startType != START_TYPE_SCREEN_ON
				&& startType != START_TYPE_SCREEN_OFF)
			throw new IllegalArgumentException("Bad start type argument for service");

		context.startService(new Intent(context, LocationTrackingService.class).putExtra(ARG_START_TYPE, startType));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.w(TAG, "onCreate()");

		// The pass must not run on the main looper: the listeners are registered with
		// getMainLooper(), so the 50 ms poll loop would block delivery of the fixes it is waiting
		// for.
		mResultHandler = new ServiceResultHandler(this, Looper.getMainLooper());

		HandlerThread workerThread = new HandlerThread(getClass().getSimpleName());
		workerThread.start();

		mWorkerLooper = workerThread.getLooper();
		mWorkerHandler = new ServiceWorkerHandler(mWorkerLooper);

		// Private preferences named after the class hold "ever_started_manually",
		// "last_time_gps_used" and one "was_previously_in_area<id>" flag per geo-location.
		mPrefs = getSharedPreferences(getClass().getSimpleName(), 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean startWorkerIteration = false;

		if (intent != null) {
			// Screen on/off starts do nothing until a manual start has stored this flag at least
			// once.
			final boolean isEverStartedByUserAtLeastOnce = mPrefs.getBoolean("ever_started_manually", false);

			final long intervalBetweenLaunches = System.currentTimeMillis() - mLastTimeServiceWasExecuted;

			// An intent without the extra is treated as a manual start.
			switch (intent.getIntExtra(ARG_START_TYPE, START_TYPE_MANUAL)) {
				case START_TYPE_MANUAL: {
					Log.e(TAG, "---> Start MANUALLY. timeElapsed=" + intervalBetweenLaunches);

					mPrefs.edit().putBoolean("ever_started_manually", true).commit();

					rechargeAlarmManager(mLocationTrackingIntervalShort, mLocationTrackingIntervalShort);
					startWorkerIteration = true;
				}
					break;

				case START_TYPE_ALARM: {
					Log.e(TAG, "---> Start from ALARM. timeElapsed=" + intervalBetweenLaunches);

					// The alarm is set one-shot, so each alarm start must arm the next one or the
					// chain stops.
					rechargeAlarmWithTheLastDelay();

					startWorkerIteration = true;
				}
					break;

				case START_TYPE_SCREEN_ON: {
					Log.e(TAG, "---> Start from SCREEN ON. timeElapsed=" + intervalBetweenLaunches);

					if (isEverStartedByUserAtLeastOnce) {
						// Example: a screen-on start 12 s after the last pass arms the alarm for
						// 18000 ms and runs no pass now; a start 40 s after the last pass runs a
						// pass and arms the alarm for 30 s.
						if (intervalBetweenLaunches >= mLocationTrackingIntervalShort) {
							rechargeAlarmManager(mLocationTrackingIntervalShort, mLocationTrackingIntervalShort);
							startWorkerIteration = true;
						} else {
							rechargeAlarmManager(mLocationTrackingIntervalShort - intervalBetweenLaunches, mLocationTrackingIntervalShort);
						}
					}
				}
					break;

				case START_TYPE_SCREEN_OFF: {
					Log.e(TAG, "---> Start from SCREEN OFF. timeElapsed=" + intervalBetweenLaunches);

					if (isEverStartedByUserAtLeastOnce) {
						// Example: a screen-off start 60 s after the last pass arms the alarm for
						// 30000 ms and stores the 90 s repeat for later alarm starts.
						if (intervalBetweenLaunches >= mLocationTrackingIntervalLong) {
							rechargeAlarmManager(mLocationTrackingIntervalLong, mLocationTrackingIntervalLong);
							startWorkerIteration = true;
						} else {
							rechargeAlarmManager(mLocationTrackingIntervalLong - intervalBetweenLaunches,
									mLocationTrackingIntervalLong);
						}
					}
				}
					break;
			}
		}

		// Starts that queue no pass end the service here.
		if (!startWorkerIteration)
			stopSelf();

		if (startWorkerIteration) {
			// The time is stamped when the pass is queued, so later intervals are measured from
			// the start of the pass.
			mLastTimeServiceWasExecuted = System.currentTimeMillis();

			// The startId travels in arg1 through the worker to the result handler, which passes
			// it to stopSelf(int).
			Message msg = mWorkerHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;
			mWorkerHandler.sendMessage(msg);
		}

		// The service is not restarted after being killed; the next start comes from the armed
		// alarm or a screen or manual start.
		return START_NOT_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void rechargeAlarmWithTheLastDelay() {
		rechargeAlarmManager(mLastDelay, mLastDelay);
	}

	private void rechargeAlarmManager(long delay, long repeat) {
		// Only the repeat value is remembered; delay sets just the first wait.
		mLastDelay = repeat;

		Log.d(TAG, "---> Recharge alarm. Initial del = " + delay + "  |  Repeat interval" + repeat);

		Intent contestAlarmIntent = new Intent(ActivityUnits.buildCustomIntentAction(getApplicationContext(),
				"ACTION_LOCATION_TRACKING_ALARM"));

		// This uses the same action, request code 0 and flags as the cancel in the result handler,
		// so both refer to one PendingIntent. The cancel therefore clears any pending alarm before
		// the new one is armed, and at most one is outstanding.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, contestAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		// On KitKat and later, set() may be batched by the system, so setExact keeps the exact
		// trigger time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
		else
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "onDestroy()");

		// Quitting the worker looper drops any pass message still queued.
		mWorkerLooper.quit();
	}

	private final class ServiceResultHandler extends Handler {

		private Service service;

		public ServiceResultHandler(Service service, Looper looper) {
			super(looper);
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// stopSelf(startId) stops the service only if no newer start has arrived since
				// that start.
				case MSG_RESULT_COMPLETE_RELAUNCH: {
					stopSelf(msg.arg1);
				}
					break;

				// Event window ended: canceling the matching PendingIntent means no more alarm
				// starts.
				case MSG_RESULT_COMPLETE_NORELAUNCH: {
					Log.e(TAG, "Stop relaunching because end of event!");

					PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0,
							new Intent(ActivityUnits.buildCustomIntentAction(service.getApplicationContext(),
									"ACTION_LOCATION_TRACKING_ALARM")), PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager alarmManager = (AlarmManager) service.getSystemService(ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);

					stopSelf(msg.arg1);
				}
					break;

				case MSG_RESULT_LOCATION_UPDATE: {
					// The worker encodes the flags as 0xff or 0x00 and boxes the geo-location id
					// into obj.
					boolean currInArea = msg.arg1 > 0;
					boolean prevInArea = msg.arg2 > 0;
					int geoLocationId = (int) msg.obj;

					Log.d(TAG, String.format("Result handler. currInArea=%s,  prevInArea=%s, locationId=%s", currInArea, prevInArea,
							geoLocationId));

					sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(service.getApplicationContext(),
							"ACTION_LOCATION_UPDATE")).putExtra("curr_in_range", currInArea).putExtra("prev_in_range", prevInArea)
							.putExtra("geo_location_id", geoLocationId));
				}
				break;
			}
		}
	}

	/**
	 * Just execute what is requested and allow {@link ServiceResultHandler} to use your result
	 */
	private final class ServiceWorkerHandler extends Handler {
		public ServiceWorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			final long startTime = System.currentTimeMillis();

			final boolean serviceUsageIsPermitted = onHandleServiceIteration();

			final long duration = System.currentTimeMillis() - startTime;

			// Each pass is padded to at least 35 ms before the result is posted.
			if (duration < 35)
				try {
					Thread.sleep(35 - duration);
				} catch (InterruptedException ignored) {
					ignored.printStackTrace();
				}

			mResultHandler.sendMessage(mResultHandler.obtainMessage(
					serviceUsageIsPermitted ? MSG_RESULT_COMPLETE_RELAUNCH : MSG_RESULT_COMPLETE_NORELAUNCH, msg.arg1, 0, 0));
		}
	}

	/**
	 * 
	 * @return true if further service usage is permitted (geo-location won't expired after this location update) and
	 *         false if service must be stopped due to expired time interval
	 */
	private boolean onHandleServiceIteration() {
		Log.i(TAG, "---=== Start handling ===---");

		final SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(this, SQLiteDataHelper.class);

		try {
			// The event dates in config row 0 set the window for positioning. If either date is
			// null, nothing is done and true is returned, so the alarm keeps running.
			final ConfigModel configModel = databaseHelper.getConfigDAO().queryForId(0);

			if (configModel.getEventDateStart() != null && configModel.getEventDateEnd() != null) {
				final Calendar cal1 = new GregorianCalendar();
				cal1.setTime(configModel.getEventDateStart());
				// The start is cut back to local midnight, and the end is moved to the midnight
				// after its day; an end at 15:00 on some day keeps the window open until 00:00 the
				// next day.
				cal1.set(Calendar.HOUR_OF_DAY, 0);
				cal1.set(Calendar.MINUTE, 0);
				cal1.set(Calendar.SECOND, 0);
				cal1.set(Calendar.MILLISECOND, 0);
				cal1.getTimeInMillis();

				final Calendar cal2 = new GregorianCalendar();
				cal2.setTime(configModel.getEventDateEnd());
				cal2.set(Calendar.HOUR_OF_DAY, 0);
				cal2.set(Calendar.MINUTE, 0);
				cal2.set(Calendar.SECOND, 0);
				cal2.set(Calendar.MILLISECOND, 0);
				cal2.setTimeInMillis(cal2.getTimeInMillis() + 1000 * 60 * 60 * 24);

				final Calendar nowCal = new GregorianCalendar();

				// Before the window the pass returns true and the alarm keeps running; after it,
				// false makes the result handler cancel the alarm.
				if (nowCal.before(cal1)) {
					Log.d(TAG, "Event not yet started");
				} else if (nowCal.after(cal2)) {
					Log.e(TAG, "Event has been finished");

					return false;
				} else {
					boolean performLocationPositioning = true;

						LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

						final boolean networkProviderIsEnabled = locationManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						final boolean gpsProviderIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

						final long lastTimeGpsWasUsed = mPrefs.getLong("last_time_gps_used", 0);

						boolean isGpsListenerUsed = false, isNetworkListenerUsed = false;

						// Each pass chooses from its own samples only.
						synchronized (lockerLocationData) {
							mNetLocations.clear();
							mGpsLocations.clear();
						}

						// Positioning timeout and minimal positioning time depend on the providers in use
						long maxWaitDelay = 90000;
						// When non-zero, this keeps polling after a first fix until that much time
						// has passed; it is set only when GPS joins the network provider, so that
						// GPS fixes can compete.
						long dontFinishEarlyThenDelay = 0;

						if (!networkProviderIsEnabled && !gpsProviderIsEnabled) {
							Log.e(TAG, "No location providers available");

							performLocationPositioning = false;
						} else if (networkProviderIsEnabled && !gpsProviderIsEnabled) {
							Log.d(TAG, "Only network provider");

							isNetworkListenerUsed = true;

							// Updates are asked for every 500 ms with no minimum distance and are
							// delivered on the main looper.
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, mNetworkListener,
									getMainLooper());
						} else if (gpsProviderIsEnabled && !networkProviderIsEnabled) {
							Log.d(TAG, "Only GPS provider");

							long protectionInterval;

							// Daytime means hours 9 through 19. At 14:00, a GPS use 5 minutes ago
							// blocks this pass (300000 < 420000); at 22:00 the 20-minute gap
							// applies.
							if (nowCal.get(Calendar.HOUR_OF_DAY) > 8 && nowCal.get(Calendar.HOUR_OF_DAY) < 20)
								protectionInterval = mGpsProtectionIntervalDay;
							else
								protectionInterval = mGpsProtectionIntervalHight;

							if (nowCal.getTimeInMillis() - lastTimeGpsWasUsed < protectionInterval) {

								Log.e(TAG, "GPS protection interval must be honored. Time left - "
										+ (protectionInterval - (nowCal.getTimeInMillis() - lastTimeGpsWasUsed)));

								performLocationPositioning = false;
							} else {
								maxWaitDelay = 45000;

								locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, mGpsListener,
										getMainLooper());

								// The use time is stored when GPS is requested, not when a fix
								// arrives, so the protection gap counts from the request.
								mPrefs.edit().putLong("last_time_gps_used", nowCal.getTimeInMillis()).commit();

								isGpsListenerUsed = true;
							}

						} else {
							Log.d(TAG, "Both GPS and NETWORK providers");

							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, mNetworkListener,
									getMainLooper());

							isNetworkListenerUsed = true;

							final long timeElapsedSinceLastGpsUsageMillis = nowCal.getTimeInMillis() - lastTimeGpsWasUsed;

							// With both providers the 20-minute gap applies at any hour; when it
							// blocks, only the network provider runs, with the default 90 s
							// timeout.
							if (timeElapsedSinceLastGpsUsageMillis > mGpsProtectionIntervalHight) {
								Log.d(TAG, "GPS is on");

								maxWaitDelay = 60000;

								locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, mGpsListener,
										getMainLooper());

								mPrefs.edit().putLong("last_time_gps_used", nowCal.getTimeInMillis()).commit();

								isGpsListenerUsed = true;
								dontFinishEarlyThenDelay = 25000;
							} else {
								Log.e(TAG, "GPS protection interval must be honored. Time left - "
										+ (mGpsProtectionIntervalHight - (nowCal.getTimeInMillis() - lastTimeGpsWasUsed)));
							}
						}

						if (performLocationPositioning) {

							Location bestLocation = null;

							long timeElapsed;

							// The loop polls every 50 ms; timeElapsed counts from nowCal, which
							// was taken before the updates were requested.
							do {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								synchronized (lockerLocationData) {
									if (mGpsLocations.size() > 0 || mNetLocations.size() > 0) {
										// Network only takes the first network fix. GPS only waits
										// for four fixes and then takes the best. With both
										// providers, at least one network fix is needed, and any
										// GPS fixes are merged in for the choice.
										if (networkProviderIsEnabled && !gpsProviderIsEnabled) {
											bestLocation = mNetLocations.get(0);
										} else if (!networkProviderIsEnabled && gpsProviderIsEnabled) {
											if (mGpsLocations.size() >= 4)
												bestLocation = getBestLocation(mGpsLocations);
										} else if (mNetLocations.size() > 0) {
											if (mGpsLocations.size() > 0) {
												List<Location> locations = new ArrayList<Location>(mNetLocations.size()
														+ mGpsLocations.size());
												locations.addAll(mNetLocations);
												locations.addAll(mGpsLocations);

												bestLocation = getBestLocation(locations);
											} else {
												bestLocation = mNetLocations.get(0);
											}
										}
									}
								}

								timeElapsed = System.currentTimeMillis() - nowCal.getTimeInMillis();

							} while ((bestLocation == null || bestLocation != null && timeElapsed < dontFinishEarlyThenDelay)
									&& (timeElapsed < maxWaitDelay));

							// Only the listeners that were registered in this pass are removed.
							if (isGpsListenerUsed)
								locationManager.removeUpdates(mGpsListener);
							if (isNetworkListenerUsed)
								locationManager.removeUpdates(mNetworkListener);

							if (bestLocation != null) {
								Log.i(TAG,
										"Finish positioning. Location by provider - " + bestLocation.getProvider() + ",  "
												+ "accuracy - " + Math.round(bestLocation.getAccuracy()));

								// Altitude shift
								bestLocation.setAltitude(0);

								final String[] GL_COLUMNS = { "GL._id", "latitude", "longitude", "radius" };

								final Cursor cursor = databaseHelper.getPreparedQueries().getGeoLocations(-1, GL_COLUMNS);

								try {
									if (cursor.moveToFirst()) {
										int idIndex = cursor.getColumnIndex("_id");
										int latIndex = cursor.getColumnIndex("latitude");
										int lonIndex = cursor.getColumnIndex("longitude");
										int rngIndex = cursor.getColumnIndex("radius");

										do {
											final int locationId = cursor.getInt(idIndex);
											// Each geo-location gets its own preference key built
											// from its id.
											final String key = String.format("%s%d", "was_previously_in_area", locationId);

											final Location geoLocation = new Location(LocationManager.NETWORK_PROVIDER);
											geoLocation.setAltitude(0);
											geoLocation.setLatitude(cursor.getFloat(latIndex));
											geoLocation.setLongitude(cursor.getFloat(lonIndex));
											// The radius is stored as accuracy so that
											// checkLocation can add it to the fix's accuracy.
											geoLocation.setAccuracy(cursor.getInt(rngIndex));

											// The previous flag is read before it is overwritten.
											// A message is sent for every geo-location on every
											// pass, even when the flag did not change.
											final boolean prevInArea = mPrefs.getBoolean(key, false);
											final boolean currInArea = checkLocation(bestLocation, geoLocation);

											mPrefs.edit().putBoolean(key, currInArea).commit();

											mResultHandler.sendMessage(mResultHandler.obtainMessage(MSG_RESULT_LOCATION_UPDATE,
													currInArea ? 0xff : 0x00, prevInArea ? 0xff : 0x00, locationId));
										} while (cursor.moveToNext());
									}
								} finally {
									if (cursor != null && !cursor.isClosed())
										cursor.close();
								}
							} else {
								Log.e(TAG, "No location! End by timeout.");
							}
						} // if perform positioning
				}
			}
		} finally {
			// The helper is released on every exit path, including the early return false.
			if (databaseHelper != null)
				OpenHelperManager.releaseHelper();
		}

		// true is also returned when the event has not started, no provider is usable, GPS is
		// blocked or no fix arrived.
		return true;
	}

	/**
	 * Network accuracy is scaled by 1.25 so GPS wins near ties: a network fix of 40 m counts as 50
	 * m, beating GPS at 55 m but losing to GPS at 48 m. Only a strictly smaller value replaces the
	 * current best, so the earlier of two equal fixes wins; an empty list gives null.
	 */
	private Location getBestLocation(List<Location> locations) {
		float bestAccuracy = Float.MAX_VALUE;

		Location bestLocation = null;

		for (Location location : locations) {
			float locationAccuracy;

			if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
				locationAccuracy = location.getAccuracy() * 1.25f;
			} else {
				locationAccuracy = location.getAccuracy();
			}

			if (locationAccuracy < bestAccuracy) {
				bestAccuracy = locationAccuracy;
				bestLocation = location;
			}
		}

		return bestLocation;
	}

	private boolean checkLocation(Location actual, Location stored) {
		// A fix is inside when its distance is below 0.85 times the sum of its accuracy and the
		// radius: accuracy 20 and radius 100 give 102 m, so 90 m is inside and 110 m is outside.
		final float requiredDistance = (actual.getAccuracy() + stored.getAccuracy()) * 0.85f;

		final float distance = actual.distanceTo(stored);

		return distance < requiredDistance;
	}

	private String printLocation(Location location) {
		return String.format("[provider - %1$s,  lat=%2$.6f;  lon=%3$.6f]", location.getProvider(), location.getLatitude(), location.getLongitude());
	}
}
