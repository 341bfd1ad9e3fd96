package app.template;

import model.DynamicValue;

/**
 * The values a template gives a field that is absent or unreadable.
 */
final class ElementTemplate {
    private static final DynamicValue DEFAULT_DYNAMIC_VALUE = new DynamicValue("");
    private static final TypedValue DEFAULT_TYPED_VALUE = new TypedValue("string", "");

    private ElementTemplate() {
    }

    static DynamicValue defaultDynamicValue() {
        return DEFAULT_DYNAMIC_VALUE;
    }

    static TypedValue defaultTypedValue() {
        return DEFAULT_TYPED_VALUE;
    }
}
