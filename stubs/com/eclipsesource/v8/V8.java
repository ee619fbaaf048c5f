// A small replacement for the J2V8 API on Mozilla Rhino: a runtime, bound to the thread that
// makes it, as a V8 isolate is. Promise jobs run after each script and function call.
package com.eclipsesource.v8;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class V8 extends V8Object {
    final Context cx;
    final ScriptableObject scope;

    private V8(Context cx, ScriptableObject scope) {
        super(null, scope);
        this.cx = cx;
        this.scope = scope;
    }

    @Override
    public V8 getRuntime() {
        return this;
    }

    @Override
    public V8Object getObject(String key) {
        Object value = toJava(ScriptableObject.getProperty(scope, key));
        return value instanceof V8Object ? (V8Object) value : null;
    }

    public static V8 createV8Runtime() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return new V8(cx, cx.initStandardObjects());
    }

    public void executeVoidScript(String script) {
        cx.evaluateString(scope, script, "script", 1, null);
        cx.processMicrotasks();
    }

    @Override
    public Object executeFunction(String name, V8Array parameters) {
        Object f = ScriptableObject.getProperty(scope, name);
        Object result = ((Function) f).call(cx, scope, scope, parameters == null ? new Object[0] : parameters.toJsArgs());
        cx.processMicrotasks();
        return toJava(result);
    }

    @Override
    public V8Object add(String key, Object value) {
        ScriptableObject.putProperty(scope, key, toJs(value));
        return this;
    }

    @Override
    public void close() {
        Context.exit();
    }

    Object toJs(Object value) {
        if (value instanceof V8Object) return ((V8Object) value).object;
        return value;
    }

    Object toJava(Object value) {
        if (value == null || value instanceof Undefined) return null;
        if (value instanceof ConsString) return value.toString();
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= Integer.MAX_VALUE) return (int) d;
            return d;
        }
        if (value instanceof NativeArray) return new V8Array(this, (Scriptable) value);
        // A JavaScript function comes back here as a plain V8Object, whereas J2V8 hands back a
        // V8Function for a function value.
        if (value instanceof Function) return new V8Object(this, (Scriptable) value);
        if (value instanceof Scriptable) return new V8Object(this, (Scriptable) value);
        return value;
    }

}
