// A small replacement for the J2V8 API on Mozilla Rhino: a Java function called from JavaScript.
package com.eclipsesource.v8;

public interface JavaCallback {
    Object invoke(V8Object receiver, V8Array parameters);
}
