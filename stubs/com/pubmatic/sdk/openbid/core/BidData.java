// Stand-in for the PubMatic SDK's bid data, not the SDK: the bid that BidJsonConverter writes out.
package com.pubmatic.sdk.openbid.core;

public class BidData {
    private final Bid bid;

    public BidData(Bid bid) {
        this.bid = bid;
    }

    public Bid getBid() {
        return bid;
    }
}
