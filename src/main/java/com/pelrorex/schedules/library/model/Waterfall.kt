/*
 * Holds an ad waterfall read from JSON: a percent and an ordered list of ad entries, each a key
 * with an optional impression count after a colon.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.Banner
import com.pelrorex.schedules.library.ads.BannerAd
import com.pelrorex.schedules.library.ads.Native
import com.pelrorex.schedules.library.ads.NativeAd
import com.squareup.moshi.JsonClass

// Banner + Native

@JsonClass(generateAdapter = true)
class Waterfall(

    var percent: Int = 0,
    var adList: List<String> = emptyList()  // "key"(:impressions)
) {
    @Transient
    private var _ads: List<Ad> = emptyList()
    val ads: List<Ad>
        get() {
            // An empty result is not cached, so an adList with no recognized entries is parsed
            // again on each read.
            if (_ads.isEmpty()) {
                val ads: MutableList<Ad> = mutableListOf()

                for (ad in adList) {
                    val parts = ad.split(":")
                    val adUnit = AdController.findAdByKey(parts[0])

                    if (adUnit != null) {
                        // Example: "unitA:3" gives 3 impressions, while "unitA" or "unitA:x" gives
                        // Int.MAX_VALUE.
                        val impressions = if (parts.size > 1) parts[1].toIntOrNull() ?: Int.MAX_VALUE else Int.MAX_VALUE

                        ads.add(when (adUnit) {
                            is Banner -> BannerAd(adUnit, impressions)
                            is Native -> NativeAd(adUnit, impressions)
                            else -> continue
                        })
                    }
                }

                _ads = ads
            }
            return _ads
        }
}
