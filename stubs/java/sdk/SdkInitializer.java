// Stand-in for the SDK set-up called at start (an unknown SDK, e.g. Firebase's app initialisation), which is not to be had here.
package sdk;

import android.content.Context;

/** The stand-ins need no set-up, so this does nothing. */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void init(Context context) {
    }
}
