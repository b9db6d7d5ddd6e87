// Stand-in for Amazon Mobile Ads' AdError, not the SDK. Only the members the app calls.
package com.amazon.device.ads;

public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
