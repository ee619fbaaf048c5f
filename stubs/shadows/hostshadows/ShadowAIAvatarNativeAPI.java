// Stand-in for the native AI avatar engine behind com.tencent.filament.zplan.view.controller
// .AIAvatarNativeAPI (a renderer, not rebuilt): its resource load answers the callback as the
// engine does, 0 (prepared) when the resource directory exists, -1 when it does not; its other
// calls take Robolectric's defaults.
package hostshadows;

import com.tencent.filament.zplan.listener.LoadAvatarCallback;
import com.tencent.filament.zplan.view.controller.AIAvatarNativeAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(AIAvatarNativeAPI.class)
public class ShadowAIAvatarNativeAPI {
    @Implementation
    protected void nLoadAIAvatarResource(long nativeViewer, String path, int requestId, LoadAvatarCallback callback) {
        callback.onResourcePrepare(new File(path).isDirectory() ? 0 : -1);
    }
}
