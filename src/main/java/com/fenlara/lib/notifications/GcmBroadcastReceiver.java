/*
 * Turns each incoming push intent that carries a "message" text into a stored Message, a
 * "newMessages" flag and a system notification. The text goes through DataAdapter into the
 * database, into the message preferences flag, and into the intent that the notification hands to
 * SplashScreen. One time-based id serves as both the PendingIntent request code and the
 * notification id.
 */
package com.fenlara.lib.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenlara.lib.R;
import com.fenlara.lib.SplashScreen;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.storage.database.DataAdapter;

import java.util.Date;

/**
 * Receives push messages: stores each one, flags new messages and notifies it. The notification
 * opens SplashScreen, which shows the message.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String CHANNEL = "messages";

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra("message");
		// Intents without a message text are dropped before anything is stored or shown.
		if (text == null) {
			return;
		}
		// The message is stored as unread, stamped with the time it was received.
		DataAdapter.getInstance(context).insertMessage(new Message(intent.getStringExtra("type"), text, new Date(), false));
		// commit writes the flag synchronously, so it is saved before onReceive returns.
		context.getSharedPreferences("messagePreferences", Context.MODE_PRIVATE).edit().putBoolean("newMessages", true).commit();

		Intent open = new Intent(context, SplashScreen.class);
		open.putExtra("com.fenlara.extra.message", text);
		// Needed because the activity is started from a receiver's context, not from an activity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The current time narrowed to int differs for messages received in different
		// milliseconds. Used as both request code and notification id, it gives each notification
		// its own intent and text, so FLAG_UPDATE_CURRENT does not rewrite an earlier one.
		int id = (int) System.currentTimeMillis();
		PendingIntent pending = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 (API 26) and later require a channel before a notification can be posted.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pending)
				.setAutoCancel(true);
		// A distinct id per message adds a new notification instead of replacing the previous one.
		manager.notify(id, builder.build());
	}
}
