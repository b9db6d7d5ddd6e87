package com.pelrorex.schedules.library

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Receiver of the game alarms (extra "gid"). GameAlarmManager names it in the PendingIntent it
 * builds to cancel a game's alarm; the app sets no such alarm itself, so a delivery is only logged.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only logs; a missing gid shows as 0, the getIntExtra default.
        Log.i("AlarmReceiver", "onReceive, gid=${intent.getIntExtra("gid", 0)}")
    }
}
