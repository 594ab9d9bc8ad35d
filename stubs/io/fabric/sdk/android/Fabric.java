/*
 * with has an empty body here, whereas the real Fabric.with starts the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-reporting service's entry point, which is not served: it takes the
 * kits it is given and sends nothing anywhere.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }

}
