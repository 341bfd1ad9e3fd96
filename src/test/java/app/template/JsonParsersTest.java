/*
 * Checks the two singleton JSON parsers. Each returns the field under the key, or the shared
 * default from ElementTemplate when the key is absent, and each throws on a null key. The
 * ParseContext lambda hands out a logger that collects exceptions into the logged list. That lets
 * a test see whether a failed parse was reported and the default returned, or whether nothing was
 * logged at all.
 */
package app.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parsing.ParseContext;

@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {
    private final List<Exception> logged = new ArrayList<>();
    /**
     * The context's one method returns logged::add as the logger, so every exception reported
     * while parsing lands in logged.
     */
    private final ParseContext env = () -> logged::add;

    @Test
    public void valueParserReadsFieldOrGivesDefault() throws Exception {
        JSONObject json = new JSONObject("{\"v\": \"abc\"}");
        assertEquals("abc", JsonValueParser.INSTANCE.parse("v", json, env).getValue());
        // assertSame requires the very default object to come back, not an equal copy.
        assertSame(ElementTemplate.defaultDynamicValue(), JsonValueParser.INSTANCE.parse("absent", json, env));
        assertTrue(logged.isEmpty());
    }

    @Test
    public void typedParserReadsFieldOrGivesDefault() throws Exception {
        // bad has a type but no value. That is the case the last check expects to be logged.
        JSONObject json = new JSONObject("{\"v\": {\"type\": \"integer\", \"value\": 5}, \"bad\": {\"type\": \"integer\"}}");
        TypedValue value = JsonTypedValueParser.INSTANCE.parse("v", json, env);
        assertEquals("integer", value.getType());
        assertEquals(5, value.getValue());
        assertSame(ElementTemplate.defaultTypedValue(), JsonTypedValueParser.INSTANCE.parse("absent", json, env));
        assertTrue(logged.isEmpty());

        // A value it cannot read is logged, then the default is given.
        assertSame(ElementTemplate.defaultTypedValue(), JsonTypedValueParser.INSTANCE.parse("bad", json, env));
        assertEquals(1, logged.size());
    }

    @Test
    public void nullKeyThrows() {
        JSONObject json = new JSONObject();
        // The exception must name the key argument in its message, not merely be a
        // NullPointerException.
        assertTrue(assertThrows(NullPointerException.class, () -> JsonValueParser.INSTANCE.parse(null, json, env)).getMessage().contains("key"));
        assertTrue(assertThrows(NullPointerException.class, () -> JsonTypedValueParser.INSTANCE.parse(null, json, env)).getMessage().contains("key"));
    }
}
