/*
 * Stand-in for the Fabric SDK, which no package registry serves. It lets the app's crash-reporting
 * start (Fabric.with(context, new Crashlytics())) run; it keeps the kits it is given and reports
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private final List<Object> kits;

    private Fabric(Object... kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric(kits);
    }

    public List<Object> getKits() {
        return kits;
    }
}
