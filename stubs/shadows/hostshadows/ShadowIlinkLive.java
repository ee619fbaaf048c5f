// Stand-in for the native live-link engine behind com.tencent.ilinklive.interfaces.IlinkLive (a
// host with its own servers, not rebuilt): Robolectric's defaults answer its calls, except the
// page bridge script, which the engine ships and which is empty here.
package hostshadows;

import com.tencent.ilinklive.interfaces.IlinkLive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IlinkLive.class)
public class ShadowIlinkLive {
    @Implementation
    protected byte[] jniGetJsBridgeData(int type) {
        return new byte[0];
    }
}
