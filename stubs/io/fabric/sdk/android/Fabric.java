// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric): keeps the kits and app identifier it
// was started with and records the start to android.util.Log; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Keeps the first Fabric passed to with and hands that same instance back on every later call; the
 * kits are only logged and never initialized, unlike Fabric, which starts each kit.
 */
public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric singleton;

    private final Kit[] kits;
    private final String appIdentifier;

    Fabric(Kit[] kits, String appIdentifier) {
        this.kits = kits;
        this.appIdentifier = appIdentifier;
    }

    public static Fabric with(Context context, Kit... kits) {
        return with(new Builder(context).kits(kits).build());
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
            Log.i(TAG, "started, kits=" + Arrays.toString(fabric.kits)
                    + ", appIdentifier=" + fabric.appIdentifier);
        }
        return singleton;
    }

    public static class Builder {
        private final Context context;
        private Kit[] kits = new Kit[0];
        private String appIdentifier;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            String id = appIdentifier != null ? appIdentifier
                    : (context != null ? context.getPackageName() : null);
            return new Fabric(kits, id);
        }
    }
}
