// Stand-in for the crash-report service's Fabric entry point: this build reports no crashes, so
// starting the kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
