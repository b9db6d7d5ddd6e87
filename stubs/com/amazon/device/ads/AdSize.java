// Stand-in for Amazon Mobile Ads' AdSize, not the SDK. Only the members the app calls.
package com.amazon.device.ads;

public class AdSize {

    /** Height 0 stands for "as the SDK chooses" (the stand-in fills its parent). */
    public static final AdSize SIZE_AUTO = new AdSize(0, 0);
    public static final AdSize SIZE_728x90 = new AdSize(728, 90);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getHeight() {
        return height;
    }
}
