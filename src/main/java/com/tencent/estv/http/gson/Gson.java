/*
 * Wraps a Gson instance with an extra type-adapter factory that converts this package's
 * JsonElement wrappers to and from Gson's tree types. Objects with wrapper fields therefore
 * serialize as ordinary JSON. Writing unwraps to the inner element; reading parses a Gson element
 * and then wraps it.
 */
package com.tencent.estv.http.gson;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/** The served Gson, reading and writing the module's JSON values as Gson's own. */
public class Gson {
    private static final TypeAdapterFactory WRAPPERS = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(com.google.gson.Gson gson, TypeToken<T> type) {
            // Returning null makes Gson use its own adapters for every other type.
            if (!JsonElement.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            final TypeAdapter<com.google.gson.JsonElement> elements = gson.getAdapter(com.google.gson.JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<JsonElement>() {
                @Override
                public void write(JsonWriter out, JsonElement value) throws IOException {
                    elements.write(out, value == null ? null : value.element);
                }

                @Override
                public JsonElement read(JsonReader in) throws IOException {
                    // Only objects and arrays come back wrapped, so a primitive such as 5 reads as
                    // null.
                    return JsonElement.wrap(elements.read(in));
                }
            }.nullSafe();
        }
    };

    /**
     * Built once per wrapper instance and shared by all of that instance's calls.
     */
    private final com.google.gson.Gson gson = new GsonBuilder().registerTypeAdapterFactory(WRAPPERS).create();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
