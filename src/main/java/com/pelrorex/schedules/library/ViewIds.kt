package com.pelrorex.schedules.library

/** The view ids that the layouts declare: aapt's R.id of the app package. */
typealias ViewIds = com.pelrorex.scores.football.schedule.buffalo.bills.R.id
