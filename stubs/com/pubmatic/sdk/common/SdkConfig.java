// Stand-in for the PubMatic SDK's global configuration, not the SDK: requests go over https and
// renderers get the one shared RendererConfig.
package com.pubmatic.sdk.common;

import androidx.annotation.NonNull;

public class SdkConfig {
    private final RendererConfig rendererConfig = new RendererConfig();

    public boolean isRequestSecure() {
        return true;
    }

    @NonNull
    public RendererConfig getRendererConfig() {
        return rendererConfig;
    }
}
