/*
 * Reads the JSON field named by key as a TypedValue through its creator, logging through the
 * context, and returns the template's default typed value when the read yields null.
 */
package app.template;

import function.ParserFunction;

import runtime.ParserBase;

import org.json.JSONObject;

import parsing.ParseContext;

import runtime.Preconditions;

import parsing.JsonFields;

final class JsonTypedValueParser extends ParserBase<TypedValue> implements ParserFunction<String, JSONObject, ParseContext, TypedValue> {
    /**
     * Shared instance, so callers need not construct the parser.
     */
    public static final JsonTypedValueParser INSTANCE = new JsonTypedValueParser();

    JsonTypedValueParser() {
        super(3);
    }

    @Override
    public final TypedValue parse(String key, JSONObject json, ParseContext env) {
        // Each argument is checked before any read, so a null key, object or context fails here
        // rather than inside the JSON lookup.
        Preconditions.checkNotNull(key, "key");
        Preconditions.checkNotNull(json, "json");
        Preconditions.checkNotNull(env, "env");
        TypedValue value = JsonFields.readOptional(json, key, TypedValue.Companion.getCreator(), env.getLogger(), env);
        // Missing field falls back to the template's default value.
        return value == null ? ElementTemplate.defaultTypedValue() : value;
    }
}
