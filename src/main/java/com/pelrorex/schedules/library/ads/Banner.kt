package com.pelrorex.schedules.library.ads

/**
 * Networks that fill a banner slot, with their waterfall keys.
 */
enum class Banner(private val key: String) : AdUnit {
    AdMob("am"),
    Amazon("az"),
    Facebook("fb"),
    MoPub("mp"),
    PubMatic("pm"),
    MobFox("mf"),
    BackFill("bf");

    /**
     * Changing a key stops waterfall strings that use the old one from matching.
     */
    override fun getKey(): String = key
}
