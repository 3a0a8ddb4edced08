// Stand-in for the device's EGL as libGDX probes it (AndroidGraphics.checkGL20), which Robolectric lacks: a Robolectric shadow.
package robolectricstubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL (javax.microedition.khronos.egl is loaded outside its sandbox, so it cannot be shadowed), and
 * libGDX asks EGL for an OpenGL ES 2.0 config before it makes its GLSurfaceView. This reports that such a config exists,
 * so that AndroidApplication.initialize completes. Nothing is drawn: no surface is made, so the game's frames do not run.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
