package com.pelrorex.schedules.library.ads

/**
 * Base of the ad types; two ads are equal when they are of the same type and network
 */
sealed class Ad {
    /**
     * Equality uses only the concrete class and network, so impression counts do not affect it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Ad

        if (network != other.network) return false

        return true
    }

    override fun hashCode(): Int {
        return network.hashCode()
    }

    abstract val network: AdUnit

    abstract fun createAdapter(): AdAdapter

    /**
     * Remaining impressions for this ad.
     */
    abstract var impressions: Int
}
