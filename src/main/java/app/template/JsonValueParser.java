/*
 * Reads the JSON field named by key as a DynamicValue through its creator, logging through the
 * context, and returns the template's default dynamic value when the read yields null.
 */
package app.template;

import function.ParserFunction;

import runtime.ParserBase;

import org.json.JSONObject;

import parsing.ParseContext;

import runtime.Preconditions;

import parsing.JsonFields;

import model.DynamicValue;

final class JsonValueParser extends ParserBase<DynamicValue> implements ParserFunction<String, JSONObject, ParseContext, DynamicValue> {
    /**
     * Shared instance, so callers need not construct the parser.
     */
    public static final JsonValueParser INSTANCE = new JsonValueParser();

    JsonValueParser() {
        super(3);
    }

    @Override
    public final DynamicValue parse(String key, JSONObject json, ParseContext env) {
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(json, "json");
        Preconditions.checkNotNull(env, "env");
        // Same read-then-fallback path as JsonTypedValueParser; only the creator and the default
        // differ.
        DynamicValue value = JsonFields.readOptional(json, key, DynamicValue.Companion.getCreator(), env.getLogger(), env);
        // Missing field falls back to the template's default value.
        return value == null ? ElementTemplate.defaultDynamicValue() : value;
    }
}
