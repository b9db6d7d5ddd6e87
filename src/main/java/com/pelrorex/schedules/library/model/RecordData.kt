/*
 * Holds a JSON-mapped record of integer counts and float fields, each defaulting to zero, so an
 * empty JSON object decodes to an all-zero record.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonClass

/**
 * Moshi's code generator builds this adapter at compile time, and keys absent from the JSON fall
 * back to the constructor defaults instead of failing.
 */
@JsonClass(generateAdapter = true)
data class RecordData(
    val w: Int = 0,
    val l: Int = 0,
    val t: Int = 0,
    val wp: Float = 0f,
    val cw: Int = 0,
    val cl: Int = 0,
    val ct: Int = 0,
    val cwp: Float = 0f,
    val otw: Int = 0,
    val otl: Int = 0,
    val dw: Int = 0,
    val dl: Int = 0,
    val dt: Int = 0,
    val dwp: Float = 0f,
    val hp: Int = 0,
    val gp: Int = 0,
    val pf: Int = 0,
    val pa: Int = 0,
    val cotl: Int = 0,
    val dotl: Int = 0,
    val hw: Int = 0,
    val hl: Int = 0,
    val ht: Int = 0,
    val hotl: Int = 0,
    val aw: Int = 0,
    val al: Int = 0,
    val at: Int = 0,
    val aotl: Int = 0,
    val lgw: Int = 0,
    val lgl: Int = 0,
    val lgt: Int = 0,
    val lgotl: Int = 0
)
