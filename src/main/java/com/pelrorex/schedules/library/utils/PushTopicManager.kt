/*
 * Subscribes and unsubscribes this device to Firebase Cloud Messaging topics. The completion
 * listeners only log failed attempts to Crashlytics, with the topic key. Per-game topic keys come
 * from each value of the GamePushEvents and GamePushStart enums. updateTopics walks both enums and
 * unsubscribes from every key, so calling it for a game removes all of that game's topics.
 */
package com.pelrorex.schedules.library.utils

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GamePushEvents
import com.pelrorex.schedules.library.model.GamePushStart

object PushTopicManager {

    val instance get() = this

    /**
     * A failure is recorded only as a Crashlytics log line naming the key; nothing retries the
     * call.
     */
    class SubscribeListener(private val key: String) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (!task.isSuccessful) {
                Crashlytics.log("Topic subscribe failed: $key")
            }
        }
    }

    class UnsubscribeListener(private val key: String) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (!task.isSuccessful) {
                Crashlytics.log("Topic unsubscribe failed: $key")
            }
        }
    }


    fun setTopicSubscribed(key: String, enabled: Boolean) {
        Log.d("PushMgr", "updateNotification, enabled? $enabled, key= $key")

        try {
            if (enabled) {
                FirebaseMessaging.getInstance().subscribeToTopic(key).addOnCompleteListener(SubscribeListener(key))
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(key).addOnCompleteListener(UnsubscribeListener(key))
            }
        } catch (e: OutOfMemoryError) {
            Crashlytics.logException(e)
        }
    }

    fun updateGameTopics(game: Game) {
        updateTopics(game.id)
    }

    fun updateTopics(gameId: Int) {
        for (value in GamePushEvents.values()) {
            setTopicSubscribed(value.key(gameId), false)
        }
        for (value in GamePushStart.values()) {
            setTopicSubscribed(value.key(gameId), false)
        }
    }
}
