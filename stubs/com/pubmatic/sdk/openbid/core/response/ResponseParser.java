// Stand-in for the PubMatic SDK's bid response parser, not the SDK. Reads an OpenRTB-style answer
// ({"seatbid":[{"bid":[{"id","impid","price","adm","w","h"}]}]}) into a map from creative size
// ("320x50") to the highest bid of that size. An answer without bids gives an empty map.
package com.pubmatic.sdk.openbid.core.response;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.request.ResultParser;
import com.pubmatic.sdk.openbid.core.Bid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ResponseParser implements ResultParser<Map<String, Bid>> {

    @NonNull
    @Override
    public Map<String, Bid> parse(@NonNull String response) throws JSONException {
        Map<String, Bid> bids = new HashMap<>();
        JSONArray seatBids = new JSONObject(response).optJSONArray("seatbid");
        if (seatBids == null) {
            return bids;
        }
        for (int i = 0; i < seatBids.length(); i++) {
            JSONArray seatBid = seatBids.getJSONObject(i).optJSONArray("bid");
            if (seatBid == null) {
                continue;
            }
            for (int j = 0; j < seatBid.length(); j++) {
                JSONObject json = seatBid.getJSONObject(j);
                Bid bid = new Bid(json.optString("id"), json.optString("impid"), json.getDouble("price"),
                        json.optString("adm"), json.optInt("w"), json.optInt("h"));
                Bid kept = bids.get(bid.getSize());
                if (kept == null || kept.getPrice() < bid.getPrice()) {
                    bids.put(bid.getSize(), bid);
                }
            }
        }
        return bids;
    }
}
