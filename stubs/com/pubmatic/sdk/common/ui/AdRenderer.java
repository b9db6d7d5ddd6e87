// Stand-in for the PubMatic SDK's ad renderer type, not the SDK: what a view factory hands back.
package com.pubmatic.sdk.common.ui;

public interface AdRenderer {
}
