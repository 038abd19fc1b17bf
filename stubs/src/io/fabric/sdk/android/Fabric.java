/*
 * Stand-in for the Fabric SDK, which no package registry serves. It lets the app's crash-reporting
 * start (Fabric.with(context, new Crashlytics())) run; it reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * This ignores context and kits and starts nothing, unlike the real Fabric.with.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
