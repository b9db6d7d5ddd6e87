// Stand-in for the PubMatic SDK's renderer settings, not the SDK. The SDK config hands it to each
// MRAID controller; the stand-in has no settings to carry.
package com.pubmatic.sdk.common;

public class RendererConfig {
}
