/*
 * Posts game notifications built from push payloads, keeps Android notification channels in step
 * with the favorite teams, and cancels game alarm broadcasts. On Android O and later,
 * createGeneralChannel must run before updateTeamNotificationChannels. That method creates
 * channels for favorites, renames the general channel and deletes any other registered channel.
 * buildChannelNotification then sends each message to a team channel when one exists. notifyDevice
 * picks a request code, builds a channel or legacy notification, posts it and clears the stored
 * alarm's game start. Both builders share the vibration pattern, the light colour and the cached
 * large icon bitmap.
 */
package com.pelrorex.schedules.library.notification

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import com.pelrorex.schedules.library.AlarmReceiver
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import java.lang.ref.WeakReference

object GameAlarmManager {

    /**
     * Android vibration pattern: wait 0 ms, vibrate 400 ms, pause 100 ms, vibrate 400 ms. It is
     * used by every channel created here and by legacy notifications alike.
     */
    private val vibrationPattern = longArrayOf(0, 400, 100, 400)
    private var lightColor = Color.GREEN

    /**
     * Both system services are fetched from SportsApp.application when this object is first
     * touched, so that must be set before any member here is used.
     */
    private val notificationManager =
        SportsApp.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val alarmManager =
        SportsApp.application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * Drawn once when the object loads, in the range 0..99999, and reused for every notification
     * without a game. Within one process, a later game-less notification therefore replaces the
     * earlier one shown under the same id.
     */
    private val randomRequestCode: Int = (Math.random() * (100000)).toInt()

    /**
     * Team 7 maps to "chn_7". The same format is used when creating, keeping and choosing team
     * channels. If it changes, updateTeamNotificationChannels deletes channels made under the old
     * format because they no longer appear in its valid list.
     */
    private fun channelId(teamId: Int) = "chn_${teamId}"

    @TargetApi(Build.VERSION_CODES.O)
    fun createGeneralChannel(context: Context) {
        // Notification channels exist only from Android O, so older versions return without
        // touching the manager.
        if (!Util.isOreoOrLater()) {
            return
        }
        // Counts channels already registered: with the general channel plus one team channel the
        // size is 2, which selects the plural title.
        val title = context.getString(
            if (notificationManager.notificationChannels.size > 1)
                R.string.channel_general_multiple_name
            else
                R.string.channel_general_name
        )
        val channel = createChannel("chn_general", title)
        channel.description = context.getString(R.string.channel_general_desc)
        notificationManager.createNotificationChannel(channel)
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun updateTeamNotificationChannels(context: Context) {
        if (!Util.isOreoOrLater()) {
            return
        }
        Log.i("GameAlarmManager", "updateTeamNotificationChannels... ")
        val notificationChannels =
            notificationManager.notificationChannels.map { it.id }
        // Collects every id that should survive; any registered id absent from this list is
        // deleted below.
        val validChannels = mutableListOf<String>()
        validChannels.add("chn_general")
        TeamFavorites.teamIds.forEach {
            val channelId = channelId(it)
            if (!notificationChannels.contains(channelId)) {
                val team = Sports.instance.teamsById.get(it)
                if (team != null) {
                    val title = context.getString(
                        R.string.channel_team_name,
                        team.name
                    )
                    val channel = createChannel(channelId, title)
                    channel.description =
                        context.getString(R.string.channel_team_desc, team.name)
                    notificationManager.createNotificationChannel(channel)
                    Log.i("GameAlarmManager", "createNotificationGroups $channelId created!")
                }
            } else {
                Log.i("GameAlarmManager", "updateTeamNotificationChannels $channelId already exists")
            }
            // A favorite's id is kept even when its team is missing from teamsById and no channel
            // was created, so an existing channel for it is not deleted.
            validChannels.add(channelId)
        }

        // Example: registered [chn_general, chn_3, chn_5] with favorites {5} deletes only chn_3.
        val channelsToDelete = notificationChannels.filter { !validChannels.contains(it) }
        channelsToDelete.forEach {
            Log.e("GameAlarmManager", "updateTeamNotificationChannels $it deleted!")
            notificationManager.deleteNotificationChannel(it)
        }

        // Reads back the channel registered by createGeneralChannel. Passing an existing id to
        // createNotificationChannel updates its name instead of creating a second channel.
        val generalChannel = notificationManager.getNotificationChannel("chn_general")
        // validChannels always holds chn_general, so any favorite makes its size exceed 1 and
        // selects the plural title.
        val title = context.getString(
            if (validChannels.size > 1)
                R.string.channel_general_multiple_name
            else
                R.string.channel_general_name
        )
        generalChannel.name = title
        notificationManager.createNotificationChannel(generalChannel)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel(channelId: String, name: String): NotificationChannel {
        // High importance lets these notifications make sound and show as heads-up. Vibration and
        // lights are fixed here, at creation.
        val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH)
        channel.enableVibration(true)
        channel.vibrationPattern = vibrationPattern
        channel.enableLights(true)
        channel.lightColor = lightColor
        return channel
    }

    fun cancelGameAlarm(game: Game?) {
        if (game == null) return
        cancelGame(game)
    }

    private fun cancelAlarm(gameId: Int) {
        Log.i("GameAlarmManager", "cancel...")
        // Rebuilt with the same target class and request code so that AlarmManager.cancel matches
        // the scheduled PendingIntent; extras do not take part in that match.
        val i = createAlarmIntent(gameId)
        val pendingIntent =
            PendingIntent.getBroadcast(SportsApp.application, requestCode(gameId), i, 0)
        alarmManager.cancel(pendingIntent)
    }

    fun cancelAll() {
        // Removes every notification this app has posted, whatever its id.
        notificationManager.cancelAll()
    }

    fun notifyDevice(pushNotification: SportsMessagingService.MessagePayload) {

        Log.i("GameAlarmManager", "notifyDevice")

        val intent = Intent(SportsApp.application, SplashActivity::class.java)
        // Game notifications use requestCode(game.id) both as the PendingIntent request code and
        // as the notification id, so a new message for the same game replaces the previous one
        // instead of stacking.
        var uniqueRequestCode = randomRequestCode
        val game = pushNotification.game

        if (game != null) {
            uniqueRequestCode = requestCode(game.id)
            // The gid extra carries the tapped game's id to SplashActivity.
            intent.putExtra("gid", game.id)
            if (intent.putExtra("notificationId", requestCode(game.id)) == null) {
                uniqueRequestCode = randomRequestCode
            }
        }

        // With flags 0, an existing PendingIntent with the same request code and matching intent
        // is returned with its old extras.
        val pendingIntent = PendingIntent.getActivity(
            SportsApp.application,
            uniqueRequestCode,
            intent,
            0
        )

        val largeIcon = AppCompatResources.getDrawable(
            SportsApp.application,
            R.mipmap.appicon
        )

        // Football builds use a dedicated small icon. Other builds call
        // Initialization.instance.initialize() first and then use the app icon.
        val smallIcon = if (Util.isFootball) {
            R.drawable.icon_nfl_notif
        } else {
            Initialization.instance.initialize()
            R.mipmap.appicon
        }
        val notification = if (Util.isOreoOrLater()) {
            buildChannelNotification(
                pushNotification, largeIcon, smallIcon, pendingIntent
            )
        } else {
            buildLegacyNotification(
                pushNotification, largeIcon, smallIcon, pendingIntent
            )
        }
        // Only football game-start messages are marked with the event category.
        if (pushNotification.isGameStart() && Util.isFootball) {
            notification.category = Notification.CATEGORY_EVENT
        }
        notificationManager.notify(uniqueRequestCode, notification)
        // Clears the stored alarm's game start, which AlarmDataSource writes as -1, then marks
        // alarms stale. Game listeners are notified even when no alarm row exists.
        if (game != null) {
            val alarm = AlarmDataSource.getAlarm(game.alarmId)
            if (alarm != null) {
                alarm.gameStart = null
                AlarmDataSource.insertAlarm(alarm)
                Sports.instance.markAlarmsStale()
            }
            AppNotification.notifyGamesUpdated()
        }
    }

    private fun cancelGame(game: Game) {
        cancelAlarm(game.id)
    }

    private fun buildLegacyNotification(
        p: SportsMessagingService.MessagePayload,
        largeIcon: Drawable?,
        smallIcon: Int,
        pendingIntent: PendingIntent
    ): Notification {
        return buildCompatNotification(
            p.getTitle(),
            p.messageText,
            largeIcon,
            smallIcon,
            pendingIntent
        )
    }

    private fun createAlarmIntent(gid: Int): Intent {
        val i = Intent(SportsApp.application, AlarmReceiver::class.java)
        i.putExtra("gid", gid)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return i
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildChannelNotification(
        p: SportsMessagingService.MessagePayload,
        largeIcon: Drawable?,
        smallIcon: Int,
        pendingIntent: PendingIntent
    ): Notification {
        val channels = notificationManager.notificationChannels.map { it.id }
        // Example: home 3 and away 5, with only chn_5 registered, gives chn_5. If teamId 9 is also
        // set and chn_9 exists, the result is chn_9. With none of these channels registered it
        // stays chn_general.
        var channelId = "chn_general"

        // A team channel wins over the general one: home team first, then away team, then the explicit team
        val game = p.game
        if (game != null) {
            if (channels.contains(channelId(game.homeId))) {
                channelId = channelId(game.homeId)
            } else if (channels.contains(channelId(game.awayId))) {
                channelId = channelId(game.awayId)
            }
        }
        val teamId = p.teamId
        if (teamId != null && channels.contains(channelId(teamId))) {
            channelId = channelId(teamId)
        }
        // setSettingsText labels the link to the app's notification settings that the system shows
        // with the notification.
        val builder = Notification.Builder(SportsApp.application, channelId)
            .setContentTitle(p.getTitle())
            .setContentText(p.messageText)
            .setTicker(p.messageText)
            .setSettingsText(SportsApp.application.getString(R.string.notification_settings_text))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        try {
            val icon = toBitmap(largeIcon)
            if (icon != null) {
                builder.setLargeIcon(icon)
            }
            builder.setSmallIcon(smallIcon)
        } catch (e: Exception) {
            builder.setSmallIcon(
                SportsApp.application.applicationInfo.icon
            )
            Log.e("GameAlarmManager", "notify set images", e)
        }
        return builder.build()
    }

    private fun buildCompatNotification(
        title: String,
        text: String,
        largeIcon: Drawable?,
        smallIcon: Int,
        pendingIntent: PendingIntent
    ): Notification {

        // Used only before Android O, where NotificationCompat ignores the channel id. Priority,
        // vibration, sound and lights are therefore set on each notification rather than on a
        // channel.
        val builder = NotificationCompat.Builder(SportsApp.application, "chn_general")
        builder.setContentTitle(title)
        builder.setContentText(text)
        builder.setTicker(text)
        builder.priority = Notification.PRIORITY_HIGH
        builder.setAutoCancel(true)
        builder.setVibrate(vibrationPattern)
        builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)
        // The LED blinks 1000 ms on and 1000 ms off.
        builder.setLights(lightColor, 1000, 1000)
        builder.setContentIntent(pendingIntent)
        try {
            val icon = toBitmap(largeIcon)

            if (icon != null) {
                builder.setLargeIcon(icon)
            }
            builder.setSmallIcon(smallIcon)
        } catch (e: Exception) {
            builder.setSmallIcon(
                SportsApp.application.applicationInfo.icon
            )
            Log.e("GameAlarmManager", "notify set images", e)
        }
        return builder.build()

    }

    /**
     * Game 42 gives 42000. It is shared by that game's alarm broadcast and its activity
     * PendingIntent, which are different PendingIntent kinds and so do not collide.
     */
    private fun requestCode(gameId: Int): Int {
        return (gameId * 1000)
    }

    /**
     * Held weakly, so the bitmap can be reclaimed. Once it is reclaimed, toBitmap returns null and
     * notifications go out without a large icon.
     */
    private var cachedBitmap: WeakReference<Bitmap?>? = null

    private fun toBitmap(drawable: Drawable?): Bitmap? {
        // Only the first call reads its argument. Later calls return the cached bitmap, or null
        // after collection, whatever drawable is passed.
        if (cachedBitmap == null) {
            cachedBitmap = if (drawable is BitmapDrawable) {
                (WeakReference(drawable.bitmap))
            } else {
                WeakReference(Util.drawableToBitmap(drawable!!))
            }
        }
        return cachedBitmap?.get()
    }

}
