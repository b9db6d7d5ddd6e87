/*
 * Keeps the set of favorite team ids as a process-wide singleton, loaded once from settings when
 * the object is first touched. Each add or remove changes the set, then afterUpdate saves it,
 * refreshes game notification channels, broadcasts the change and logs it, and finally the
 * matching push topic is subscribed or unsubscribed. The two bulk push methods replay
 * subscriptions for the stored ids without changing the set.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.SettingsDataSource
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.PushTopicManager

object TeamFavorites {

    private val KEY = "team_ids"

    // Public
    var teamIds = mutableSetOf<Int>()
    /**
     * The JvmName keeps this function's JVM name apart from the property's own getTeamIds getter,
     * which would otherwise clash.
     */
    @JvmName("teamIdSet") fun getTeamIds() = teamIds

    // Init

    init {
        // Stored as a comma-separated list of team ids
        val json = SettingsDataSource.instance.loadJson(KEY)
        // Non-numeric pieces are dropped and repeats collapse in the set, so "3,x,3" loads as {3};
        // a saved empty set is an empty string and stays empty.
        if (!json.isNullOrBlank()) {
            teamIds = json
                .split(",")
                .mapNotNull { it.toIntOrNull() }
                .toMutableSet()
        }
    }

    // Public

    fun isFavorite(team: Team): Boolean {
        return isFavorite(team.id)
    }

    fun isFavorite(teamId: Int): Boolean {
        return teamIds.contains(teamId)
    }

    fun toggle(team: Team) {
        if (teamIds.contains(team.id)) {
            remove(team)
        } else {
            add(team)
        }
    }

    fun add(team: Team) {
        teamIds.add(team.id)
        afterUpdate(team)

        PushTopicManager.instance.setTopicSubscribed(pushKey(team.id), true)
    }

    fun remove(team: Team) {
        teamIds.remove(team.id)
        afterUpdate(team)

        PushTopicManager.instance.setTopicSubscribed(pushKey(team.id), false)
    }

    // Misc

    private fun pushKey(teamId: Int): String {
        // Team id 12 gives the topic "team_fave_12".
        return TeamPush.Favorite.pushKey + teamId
    }

    fun initializePushNotifications() {
        for (teamId in teamIds) {
            PushTopicManager.instance.setTopicSubscribed(pushKey(teamId), true)
        }
    }

    fun removeAllPushNotifications() {
        for (teamId in teamIds) {
            PushTopicManager.instance.setTopicSubscribed(pushKey(teamId), false)
        }
    }

    fun save() {
        SettingsDataSource.instance.saveJson(KEY, teamIds.joinToString(","))
    }

    private fun afterUpdate(team: Team) {
        save()
        GameAlarmManager.updateTeamNotificationChannels(SportsApp.application)

        AppNotification.notifyTeamsUpdated()
        // Runs after the set has changed, so this logs true for add and false for remove.
        AnalyticsTracker.instance.logFavoriteTeam(team.fullName, isFavorite(team))
    }
}
