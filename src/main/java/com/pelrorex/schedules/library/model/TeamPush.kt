/*
 * Lists push topic kinds; each pushKey is the prefix of a topic name.
 */
package com.pelrorex.schedules.library.model

enum class TeamPush(val pushKey: String) {
    Favorite("team_fave_")
}
