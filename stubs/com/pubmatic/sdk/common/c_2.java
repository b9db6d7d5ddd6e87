// Stand-in for the PubMatic OpenBid SDK's ad size (obfuscated name c_2), not the SDK.
// Only the size the app uses: c, the 320x50 banner.
package com.pubmatic.sdk.common;

public class c_2 {

    public static final c_2 c = new c_2(320, 50);

    private final int adWidth;
    private final int adHeight;

    public c_2(int adWidth, int adHeight) {
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }
}
