/*
 * Turns the bid held by a BidData into a flat JSON object carrying its id, impression id, price,
 * width and height.
 */
package com.pubmatic.sdk.openbid.core;

import com.pubmatic.sdk.video.player.POBVideoPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

public class BidJsonConverter {

    static {
        String[] strings = POBVideoPlayerView.strings;
    }

    public JSONObject toJson(BidData bidData) {
        Bid bid = bidData.getBid();
        try {
            return new JSONObject().put("id", bid.getId()).put("impid", bid.getImpressionId())
                    .put("price", bid.getPrice()).put("w", bid.getWidth()).put("h", bid.getHeight());
        } catch (JSONException e) {
            // A failed put returns null instead of a partial object, so callers must check the
            // result for null.
            return null;
        }
    }

}
