/*
 * Captures a generic type at runtime from the generic superclass of an anonymous subclass.
 */
package com.tencent.estv.http.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** The type argument of an anonymous subclass, e.g. new TypeToken<List<String>>() {}. */
public abstract class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        // Needs a direct subclass with a type argument: new TypeToken<List<String>>() {} yields
        // List<String>, while a raw subclass fails the cast.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
