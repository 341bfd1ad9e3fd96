package model;

import parsing.JsonFields;

/**
 * A field's JSON value as given: a string, number, boolean, JSONObject or JSONArray.
 */
public final class DynamicValue {
    public static final Companion Companion = new Companion();
    private final Object value;

    public DynamicValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Takes any present value.
         */
        public JsonFields.Creator<DynamicValue> getCreator() {
            return (env, value) -> new DynamicValue(value);
        }
    }
}
