// Stand-in for the PubMatic SDK's bid data, not the SDK: only named, as BidJsonConverter's argument.
package com.pubmatic.sdk.openbid.core;

public class BidData {
}
