package app.template;

import org.json.JSONException;
import org.json.JSONObject;

import parsing.JsonFields;

/**
 * A value with its type name, read from {"type": ..., "value": ...}.
 */
public final class TypedValue {
    public static final Companion Companion = new Companion();
    private final String type;
    private final Object value;

    public TypedValue(String type, Object value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Throws JSONException when the value is not an object holding both "type" and "value".
         */
        public JsonFields.Creator<TypedValue> getCreator() {
            return (env, value) -> {
                if (!(value instanceof JSONObject)) {
                    throw new JSONException("Not a typed value: " + value);
                }
                JSONObject json = (JSONObject) value;
                return new TypedValue(json.getString("type"), json.get("value"));
            };
        }
    }
}
