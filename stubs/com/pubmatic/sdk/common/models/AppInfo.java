// Stand-in for the PubMatic SDK's app details, not the SDK: only named, as what SdkInstanceProvider
// hands to BidRequestBuilder (the stand-in sends no request body that would carry them).
package com.pubmatic.sdk.common.models;

public class AppInfo {
}
