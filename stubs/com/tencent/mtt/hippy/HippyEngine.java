// Stand-in for the JS UI engine (a host that runs the pages' scripts, not rebuilt): an engine
// whose context hands out JS modules that record the calls made on them. Made on a host activity
// with view controllers (by class name), it does what a page's script asks of them: makes a
// component's view with its first props and puts it on the page, sets its props, calls its
// functions and prints what their promises resolve to.
package com.tencent.mtt.hippy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class HippyEngine {
    private final HippyEngineContext engineContext = new HippyEngineContext();
    private Activity host;
    private FrameLayout root;
    /** Controllers by component name; a later class for the same name replaces an earlier one. */
    private final Map<String, HippyViewController> controllers = new HashMap<>();
    private final Map<Integer, View> views = new HashMap<>();
    private final Map<Integer, HippyViewController> owners = new HashMap<>();
    /** What the promises resolved to, as "function=value". */
    public final List<String> resolved = new java.util.concurrent.CopyOnWriteArrayList<>();

    public HippyEngine() {
    }

    public HippyEngine(Activity host, String... controllerClasses) throws ReflectiveOperationException {
        this.host = host;
        root = new FrameLayout(host);
        host.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (String name : controllerClasses) {
            Class<?> type = Class.forName(name);
            controllers.put(type.getAnnotation(HippyController.class).name(), (HippyViewController) type.getDeclaredConstructor().newInstance());
        }
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }

    /**
     * Makes a view of the component, sets the props it is given with (name, value, ...) and then
     * puts it on the page, as the engine does; its id, by which the script names it.
     */
    public int createView(String component, String... props) throws ReflectiveOperationException {
        HippyViewController controller = controllers.get(component);
        if (controller == null) throw new IllegalArgumentException("no controller for " + component);
        View view = controller.createView(new HippyInstanceContext(host));
        int id = views.size() + 1;
        views.put(id, view);
        owners.put(id, controller);
        for (int i = 0; i + 1 < props.length; i += 2) setProp(id, props[i], props[i + 1]);
        if (view != null) root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return id;
    }

    public View getView(int id) {
        return views.get(id);
    }

    /** Sets a prop; null stands for a prop the script leaves out. */
    public void setProp(int id, String prop, String value) throws ReflectiveOperationException {
        HippyViewController controller = owners.get(id);
        for (Method method : controller.getClass().getMethods()) {
            HippyControllerProps props = method.getAnnotation(HippyControllerProps.class);
            if (props != null && props.name().equals(prop)) {
                method.invoke(controller, views.get(id), value != null ? value : props.defaultString());
                return;
            }
        }
        throw new IllegalArgumentException("no prop " + prop);
    }

    public void callFunction(int id, String function, String... args) {
        owners.get(id).dispatchFunction(views.get(id), function, new HippyArray(args));
    }

    public void callFunctionWithPromise(int id, final String function, String... args) {
        owners.get(id).dispatchFunction(views.get(id), function, new HippyArray(args), value -> {
            System.out.println("promise " + function + " resolved: " + value);
            resolved.add(function + "=" + value);
        });
    }
}
