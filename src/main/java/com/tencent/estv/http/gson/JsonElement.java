/*
 * Base wrapper that holds a Gson element in a package-visible field; the adapter and the
 * subclasses read that field directly.
 */
package com.tencent.estv.http.gson;

/** A JSON value of the live module, over Gson's own. */
public abstract class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    /** Gson's object or array as the module's; other values have no wrapper here. */
    static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element instanceof com.google.gson.JsonObject) return new JsonObject((com.google.gson.JsonObject) element);
        if (element instanceof com.google.gson.JsonArray) return new JsonArray((com.google.gson.JsonArray) element);
        // Primitives and JSON null give null; for example, wrapping the number 5 returns null.
        return null;
    }

    @Override
    public String toString() {
        // Delegates to Gson's compact JSON text.
        return element.toString();
    }
}
