/*
 * Object wrapper that stores properties straight into the inner Gson object; add stores the
 * value's inner element.
 */
package com.tencent.estv.http.gson;

public class JsonObject extends JsonElement {
    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    public void addProperty(String name, String value) {
        ((com.google.gson.JsonObject) element).addProperty(name, value);
    }

    public void addProperty(String name, Number value) {
        ((com.google.gson.JsonObject) element).addProperty(name, value);
    }

    /**
     * A null value stores JSON null under the name, and an existing name is replaced.
     */
    public void add(String name, JsonElement value) {
        ((com.google.gson.JsonObject) element).add(name, value == null ? null : value.element);
    }
}
