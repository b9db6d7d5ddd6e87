// Stand-in for the PubMatic SDK's table of drawable ids, not the SDK. The stand-in ships no art of
// its own, so the close button shows the framework's close icon.
package com.pubmatic.sdk.common;

public final class e_2 {
    public static final int ic_close_btn = android.R.drawable.ic_menu_close_clear_cancel;

    private e_2() {
    }
}
