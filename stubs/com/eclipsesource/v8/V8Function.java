// A small replacement for the J2V8 API on Mozilla Rhino: a JavaScript function backed by Java.
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Wraps the callback only; J2V8's V8Function also offers call(receiver, parameters), which this
 * stub lacks.
 */
public class V8Function extends V8Object {
    public V8Function(V8 runtime, JavaCallback callback) {
        super(runtime, null);
        BaseFunction function = new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                V8Array parameters = new V8Array(runtime, cx.newArray(scope, args));
                return runtime.toJs(callback.invoke(new V8Object(runtime, thisObj), parameters));
            }
        };
        function.setParentScope(runtime.scope);
        function.setPrototype(org.mozilla.javascript.ScriptableObject.getFunctionPrototype(runtime.scope));
        object = function;
    }
}
