// Stand-in for the PubMatic SDK's video player view, not the SDK. Only its static string table is
// read (by BidJsonConverter); the stand-in's table is empty.
package com.pubmatic.sdk.video.player;

public class POBVideoPlayerView {
    public static String[] strings = new String[0];
}
