// Stand-in for a Play Core split-install helper, not the library: a(context) gives the
// application context, or the context itself where it has none.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public final class i {
    private i() {
    }

    public static Context a(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
