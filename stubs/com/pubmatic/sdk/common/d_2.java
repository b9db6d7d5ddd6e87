// Stand-in for the PubMatic OpenBid SDK's error (obfuscated name d_2), not the SDK: an error code and
// message.
package com.pubmatic.sdk.common;

public class d_2 {

    private final int errorCode;
    private final String errorMessage;

    public d_2(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
