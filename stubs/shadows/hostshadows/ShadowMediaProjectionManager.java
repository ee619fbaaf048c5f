// Stand-in for the device's screen-capture service (a device, not rebuilt): once the user has
// consented (RESULT_OK with the consent intent), getMediaProjection returns a projection over a
// plain IMediaProjection that allows video and audio; its virtual displays come from Robolectric's
// display manager.
package hostshadows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) return null;
        // Past the result check, any intent gives a projection here, because its extras are never
        // read. Android instead takes the projection binder from the intent's extras and returns
        // null when there is none.
        Context context = RuntimeEnvironment.getApplication();
        Binder binder = new Binder();
        final boolean[] valid = {true};
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        case "stop": valid[0] = false; return null;
                        case "isValid": return valid[0];
                        case "canProjectAudio":
                        case "canProjectVideo": return true;
                        case "canProjectSecureVideo": return false;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "IMediaProjection stand-in";
                        default: return null;
                    }
                });
        return new MediaProjection(context, impl);
    }
}
