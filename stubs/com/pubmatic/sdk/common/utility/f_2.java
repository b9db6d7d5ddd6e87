// Stand-in for the PubMatic SDK's unit helper, not the SDK: a(dp) gives that many dp in pixels of
// this device's screen.
package com.pubmatic.sdk.common.utility;

import android.content.res.Resources;

public final class f_2 {
    private f_2() {
    }

    public static int a(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
