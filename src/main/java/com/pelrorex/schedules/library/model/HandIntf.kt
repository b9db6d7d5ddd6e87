package com.pelrorex.schedules.library.model

/**
 * A delayed action for Util.runOnUi; handle() is what runs.
 */
interface HandIntf : Runnable {
    fun handle()

    /**
     * run() only delegates, so implementers override handle, not run.
     */
    override fun run() = handle()
}
