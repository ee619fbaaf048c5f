// A small replacement for the J2V8 API on Mozilla Rhino: a JavaScript array.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {
    public V8Array(V8 runtime) {
        super(runtime, runtime.cx.newArray(runtime.scope, 0));
    }

    V8Array(V8 runtime, Scriptable array) {
        super(runtime, array);
    }

    public int length() {
        return ((Number) ScriptableObject.getProperty(object, "length")).intValue();
    }

    public Object get(int index) {
        return runtime.toJava(ScriptableObject.getProperty(object, index));
    }

    private V8Array append(Object value) {
        ScriptableObject.putProperty(object, length(), runtime.toJs(value));
        return this;
    }

    public V8Array push(V8Object value) { return append(value); }
    public V8Array push(String value) { return append(value); }
    public V8Array push(int value) { return append(value); }
    public V8Array push(double value) { return append(value); }
    public V8Array push(boolean value) { return append(value); }

    public V8Array pushNull() {
        return append(null);
    }

    Object[] toJsArgs() {
        Object[] args = new Object[length()];
        for (int i = 0; i < args.length; i++) args[i] = ScriptableObject.getProperty(object, i);
        return args;
    }
}
