/*
 * Array wrapper over a Gson array; add appends the inner element, and a null value appends JSON
 * null.
 */
package com.tencent.estv.http.gson;

public class JsonArray extends JsonElement {
    public JsonArray() {
        this(new com.google.gson.JsonArray());
    }

    JsonArray(com.google.gson.JsonArray array) {
        super(array);
    }

    public void add(JsonElement value) {
        ((com.google.gson.JsonArray) element).add(value == null ? null : value.element);
    }
}
