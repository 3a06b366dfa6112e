// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK): records the kits it is started with; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private final Kit[] kits;
    private final boolean debuggable;

    Fabric(Kit[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        // Only logs the kit count, where Fabric would start each kit.
        Log.i(TAG, "Fabric started with " + fabric.kits.length + " kit(s), debuggable=" + fabric.debuggable);
        return fabric;
    }

    public static class Builder {

        private Kit[] kits = new Kit[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
