// Stand-in for Amazon Mobile Ads' Ad, not the SDK.
package com.amazon.device.ads;

public interface Ad {
}
