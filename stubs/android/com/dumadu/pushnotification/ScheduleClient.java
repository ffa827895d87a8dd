// Replacement for the push-notification library's schedule client, which is not served: it sets an
// AlarmManager alarm at the calendar's time, one per id, whose broadcast NotifyReceiver turns into
// a notification with the message. No service is needed for that, so binding only logs.
package com.dumadu.pushnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class ScheduleClient {
    private static final String TAG = "ScheduleClient";
    private final Context context;

    public ScheduleClient(Context context) {
        this.context = context;
    }

    public void doBindService() {
        Log.d(TAG, "bound");
    }

    public void doUnbindService() {
        Log.d(TAG, "unbound");
    }

    public void setAlarmForNotification(Calendar time, int id, String message) {
        Intent intent = new Intent(context, NotifyReceiver.class)
                .putExtra(NotifyReceiver.ID, id).putExtra(NotifyReceiver.MESSAGE, message);
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pending);
        Log.d(TAG, "alarm " + id + " at " + time.getTime() + ": " + message);
    }
}
