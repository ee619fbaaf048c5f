// Stand-in for the JS UI engine (a host, not rebuilt): JS modules are proxies that record each
// call, as the engine would hand it to the page's script.
package com.tencent.mtt.hippy.modules;

import com.tencent.mtt.hippy.modules.javascriptmodules.JavaScriptModule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HippyModuleManager {
    /** Each call as "Module.method[args]". */
    public final List<String> calls = new ArrayList<>();

    public <T extends JavaScriptModule> T getJavaScriptModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            synchronized (calls) {
                // Only recorded here; Hippy's proxy sends the call over the bridge to the script.
                calls.add(type.getSimpleName() + "." + method.getName() + Arrays.toString(args));
            }
            return null;
        }));
    }
}
