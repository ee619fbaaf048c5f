// A small replacement for the J2V8 API (a JavaScript engine binding), running the scripts on
// Mozilla Rhino: only the members its callers use. A JavaScript object of a runtime.
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Object {
    protected final V8 runtime;
    Scriptable object;

    V8Object(V8 runtime, Scriptable object) {
        this.runtime = runtime;
        this.object = object;
    }

    public V8 getRuntime() {
        return runtime;
    }

    public V8Object getObject(String key) {
        Object value = runtime.toJava(ScriptableObject.getProperty(object, key));
        return value instanceof V8Object ? (V8Object) value : null;
    }

    public V8Object add(String key, Object value) {
        ScriptableObject.putProperty(object, key, runtime.toJs(value));
        return this;
    }

    /** The result as a Java value: null, Integer, Double, Boolean, String or a V8Object. */
    public Object executeFunction(String name, V8Array parameters) {
        Object f = ScriptableObject.getProperty(object, name);
        if (!(f instanceof Function)) throw new IllegalArgumentException("not a function: " + name);
        Object[] args = parameters == null ? new Object[0] : parameters.toJsArgs();
        Object result = ((Function) f).call(runtime.cx, runtime.scope, object, args);
        runtime.cx.processMicrotasks();
        return runtime.toJava(result);
    }

    public void executeVoidFunction(String name, V8Array parameters) {
        executeFunction(name, parameters);
    }

    public String getConstructorName() {
        return object.getClassName();
    }

    /**
     * The body is empty, so closing keeps the object usable; in J2V8, close releases the object's
     * handle and later use of it throws.
     */
    public void close() {
    }
}
