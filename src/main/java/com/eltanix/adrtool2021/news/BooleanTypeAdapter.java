/*
 * Gson deserializer that checks the primitive's kind in a fixed order: boolean, then number, then
 * string. A JSON null, object or array is rejected early and gives false.
 */
package com.eltanix.adrtool2021.news;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads a Boolean sent as true/false, 1/0 or "1"/"0" (also "true"/"false"). Anything else is
 * false, so the result is never null.
 */
public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonPrimitive()) {
            return Boolean.FALSE;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Any non-zero number counts as true, so 0.5 and -1 both give true, while 0 and 0.0
            // give false.
            return primitive.getAsDouble() != 0;
        }
        String value = primitive.getAsString().trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
