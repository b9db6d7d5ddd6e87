package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.peristence.AlarmDataSource

/**
 * Something an Alarm can be set on (a Game or a Team); alarmId is its compound id in the alarm
 * table, e.g. "game_42" or "team_7".
 */
interface Alarmable {
    val alarmId: String
}

/**
 * Read from the cached alarm id list, so it needs no database query.
 */
val Alarmable.hasAlarm: Boolean
    get() = Sports.hasAlarm(alarmId)

/**
 * The stored alarm, or null when none is saved for this id.
 */
fun Alarmable.getAlarm(): Alarm? = AlarmDataSource.getAlarm(alarmId)

/**
 * Without this name, the getter would compile to getAlarm and clash with the function above.
 */
@get:JvmName("alarmOf")
val Alarmable.alarm: Alarm?
    get() = getAlarm()

/**
 * Renamed because the hasAlarm getter already compiles to getHasAlarm.
 */
@JvmName("hasAlarmOf")
fun Alarmable.getHasAlarm(): Boolean = hasAlarm
