/*
 * Runs as a foreground service that streams high-accuracy location fixes and, while a trip is
 * active, posts each fix to the trip endpoint. onStartCommand builds one callback, requests
 * updates on the main looper, and promotes the service with a silent ongoing notification.
 * onDestroy removes the updates using that same callback. reportlocation reads the shared
 * commonprocedures.currenttripid and logintoken and sends each post on its own thread.
 */
package com.obtarix.dartdrive.util;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.obtarix.dartdrive.R;
import com.obtarix.dartdrive.tripdetail;

import java.util.ArrayList;

public class googlelocationservice extends Service {
    private FusedLocationProviderClient mFusedLocationClient;
	private LocationRequest mLocationRequest;
	private LocationCallback locationCallback;
	private LocationRequest locationRequest;
	Intent intent;
	public static String str_receiver = "googlelocationservice.receiver";

	
   @Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// The callback is created once and kept, so repeated start commands reuse it and onDestroy
		// can remove exactly the updates it requested.
		if (locationCallback == null) {
			locationCallback = new LocationCallback(){
			@Override
				public void onLocationResult(LocationResult locationResult) {
				
				if (locationResult == null) {
					return;
				}
				// A batched result may hold several fixes; each one is reported separately, in
				// order.
				for (Location location : locationResult.getLocations()) {
					reportlocation(location);
				   }	
			   }
			};
		}

		// Without fine-location permission no updates are requested and the service is not moved
		// to the foreground, yet START_STICKY is still returned.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {

			// Updates are wanted every 4 s, no faster than every 3 s, and may be batched for at
			// most 5 s.
			locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 4 * 1000)
				.setWaitForAccurateLocation(false)
				.setMinUpdateIntervalMillis(3000)
				.setMaxUpdateDelayMillis(5000)
				.build();

			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

			mFusedLocationClient.requestLocationUpdates(locationRequest,
					locationCallback,
					Looper.getMainLooper());	
			startInForeground();
	    } 
		// START_STICKY asks the system to recreate the service after it is killed, and
		// onStartCommand then runs again.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		intent = new Intent(str_receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The updates were requested with this callback in onStartCommand; they end with the service.
		if (mFusedLocationClient != null) mFusedLocationClient.removeLocationUpdates(locationCallback);
	}
	
	
	
	private void startInForeground() {
		Intent notificationIntent = new Intent(this, tripdetail.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,  PendingIntent.FLAG_IMMUTABLE);

		String NOTIFICATION_CHANNEL_ID = "dartDriveApp";
		String channelName = "DartDrive";
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// IMPORTANCE_NONE means notifications on this channel make no sound and are not shown in
		// the shade.
		NotificationChannel notificationChannel = new NotificationChannel(
				NOTIFICATION_CHANNEL_ID, channelName,NotificationManager.IMPORTANCE_NONE);

		notificationChannel.setLightColor(Color.BLUE);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		
		notificationManager.createNotificationChannel(notificationChannel);

		Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);

		Notification notification = notificationBuilder
			.setOngoing(true)
				.setSmallIcon(R.drawable.picture2)
			    .setContentTitle("Dart Drive running in background")
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setCategory(Notification.CATEGORY_SERVICE)
				.setContentIntent(pendingIntent)
				.build();

		// Id 2 differs from the message notification's id 0, so the two never replace each other.
		startForeground(2, notification);
	}
	
		
		private void reportlocation(Location location)
		{
			// No fix is sent unless a non-empty current trip id is set; both null and "" return
			// here.
			if (commonprocedures.currenttripid==null) return;
			if (commonprocedures.currenttripid.length()==0) return;
			ArrayList<nameValue> postBody = new ArrayList<nameValue>(4);
			// m/s -> km/h -> mph
			double speedinmph = location.getSpeed() * 3.6 / 1.6;
			postBody.add(new nameValue("token",commonprocedures.logintoken));
			postBody.add(new nameValue("manifestid",commonprocedures.currenttripid));
			postBody.add(new nameValue("action","savegps"));
			postBody.add(new nameValue("data1",String.valueOf(location.getLatitude())));
			postBody.add(new nameValue("data2",String.valueOf(location.getLongitude())));
			postBody.add(new nameValue("data3",String.valueOf(speedinmph)));
			
			// postBody is captured by the lambda and not touched again on this thread, so the
			// worker thread owns it.
			Runnable r = () -> {
				try {
					httpclient hc = new httpclient();
					String rtn = hc.post(apidata.tripurl, postBody);
					// Any reply other than "-1" logs the trip URL. Exceptions are only printed and
					// logged, and the fix is not retried.
					if (!"-1".equals(rtn)) {
						Log.e("gpsurl", apidata.tripurl);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("postposition", e.toString());
				}
			};
			// Callbacks arrive on the main looper, where network calls throw
			// NetworkOnMainThreadException, so each fix gets its own short-lived thread.
			new Thread(r).start();	 	
			
		}
		
		@Nullable
	   @Override
	   public IBinder onBind(Intent intent) {
		   return null;
		}
	}
