/*
 * Lists the four sports the schedules model distinguishes.
 */
package com.pelrorex.schedules.library.model

enum class Sport {
    football,
    baseball,
    basketball,
    hockey,
}
