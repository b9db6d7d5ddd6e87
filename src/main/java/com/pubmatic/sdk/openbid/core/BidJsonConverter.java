package com.pubmatic.sdk.openbid.core;

import com.pubmatic.sdk.video.player.POBVideoPlayerView;

import org.json.JSONObject;

public class BidJsonConverter {

    static {
        // Reading this static field loads and initializes POBVideoPlayerView along with this
        // class.
        String[] strings = POBVideoPlayerView.strings;
    }

    public JSONObject toJson(BidData bidData) {
        throw null;
    }

}
