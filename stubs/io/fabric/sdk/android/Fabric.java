// Stand-in for Fabric (io.fabric.sdk.android): the kits here need no start-up, so with() only takes them.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
