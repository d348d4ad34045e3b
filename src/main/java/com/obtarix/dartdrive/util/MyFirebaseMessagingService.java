/*
 * Turns an incoming push message into a status-bar notification that opens MainActivity.
 * onMessageReceived checks the shared commonprocedures.inmsg flag, sets commonprocedures.showmsg,
 * and passes the notification's title and body to sendNotification, which builds the notification
 * on the "dartDriveMessage" channel.
 */
package com.obtarix.dartdrive.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obtarix.dartdrive.MainActivity;
import com.obtarix.dartdrive.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
   public void onMessageReceived (RemoteMessage remoteMessage) {
		// A message with no notification payload makes getNotification() return null; the
		// exception is caught here and nothing is posted.
		try {
			// While commonprocedures.inmsg is true the message is dropped, and showmsg is set only
			// for messages that get through.
			if (!commonprocedures.inmsg) {
				commonprocedures.showmsg = true;
				String title = remoteMessage.getNotification().getTitle();
				String msg = remoteMessage.getNotification().getBody();
				sendNotification(msg, title);
		    }
		} catch (Exception e) {
		}
	}

	// Creates notification based on title and body received
	private void sendNotification(String msg, String title) {
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already in the task, CLEAR_TOP closes the activities above it instead
		// of stacking a new copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "dartDriveMessage")
			.setSmallIcon(R.drawable.appicon1024trans)
			.setContentTitle(title)
			.setContentText(msg)
			.setAutoCancel(true)
			.setSound(defaultSoundUri)
			.setContentIntent(pendingIntent);


		NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8 and newer post a notification only on a channel that exists; the foreground
		// service's channel is silent, so messages get their own.
		notificationManager.createNotificationChannel(new NotificationChannel("dartDriveMessage", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
		// Because the id is fixed, each new message replaces the previous notification rather than
		// adding another.
		notificationManager.notify(0, notificationBuilder.build()); // 0 is the notification id
	}
}
