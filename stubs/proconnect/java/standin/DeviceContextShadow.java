/*
 * STAND-IN part of the device: Android accepts an implicit service intent (an action alone, as
 * the PRO.connect SDK uses to start its daemon and bind its sub-services) from an app that targets
 * an SDK below 21, and refuses it from any other; Robolectric refuses every one. This shadow lets
 * such intents through as the device does, and leaves every other case to Robolectric's own check.
 */
package standin;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceContextShadow extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent intent) {
        // Below 21 the intent passes silently, where Android's ContextImpl logs a warning for it.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }
}
