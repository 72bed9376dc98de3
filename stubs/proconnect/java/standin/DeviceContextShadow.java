/*
 * STAND-IN part of the device: Robolectric refuses every implicit service intent, while the
 * device lets the PRO.connect SDK start its daemon and bind its sub-services by action. This
 * shadow lets those implicit intents through; every other check stays Robolectric's own.
 */
package standin;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceContextShadow extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent intent) {
        if (intent.getAction() == null || !intent.getAction().startsWith("com.obsatro.")) {
            super.validateServiceIntent(intent);
        }
    }
}
