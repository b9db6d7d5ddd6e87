// Stand-in for Amazon Mobile Ads' AdProperties, not the SDK.
package com.amazon.device.ads;

public class AdProperties {

    AdProperties() {
    }
}
