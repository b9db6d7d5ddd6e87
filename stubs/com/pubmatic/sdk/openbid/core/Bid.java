// Stand-in for the PubMatic SDK's bid, not the SDK: one bid of an answer, with its price, creative and size.
package com.pubmatic.sdk.openbid.core;

import androidx.annotation.NonNull;

public class Bid {
    private final String id;
    private final String impressionId;
    private final double price;
    private final String creative;
    private final int width;
    private final int height;

    public Bid(String id, String impressionId, double price, String creative, int width, int height) {
        this.id = id;
        this.impressionId = impressionId;
        this.price = price;
        this.creative = creative;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public double getPrice() {
        return price;
    }

    public String getCreative() {
        return creative;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The creative size, "WIDTHxHEIGHT", by which bids are keyed. */
    @NonNull
    public String getSize() {
        return width + "x" + height;
    }
}
