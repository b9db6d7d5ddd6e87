package com.pelrorex.schedules.library.ads

/**
 * Networks that fill a native slot, with their waterfall keys. AdController.findAdByKey looks at
 * the Banner keys first, so these keys differ from them.
 */
enum class Native(private val key: String) : AdUnit {
    AdMob("amn"),
    Facebook("fbn"),
    MoPub("mpn"),
    MobFox("mfn");

    /**
     * Each key is its Banner key plus "n", so none equals a Banner key.
     */
    override fun getKey(): String = key
}
