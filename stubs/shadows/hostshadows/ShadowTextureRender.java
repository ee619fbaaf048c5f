// Stand-in for the native capture engine behind com.tencent.wx.gamelive.render.TextureRender (a
// renderer and encoder, not rebuilt): its calls take Robolectric's defaults, except that stop
// tells its listener the engine has stopped, from the engine's own thread, as the engine does.
package hostshadows;

import com.tencent.wx.gamelive.render.TextureRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TextureRender.class)
public class ShadowTextureRender {
    @Implementation
    protected void stop(TextureRender.StopListener stopListener) {
        if (stopListener != null) new Thread(stopListener::onStopEnd, "capture-stop").start();
    }
}
