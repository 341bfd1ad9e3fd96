package parsing;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFields {
    private JsonFields() {
    }

    /**
     * Reads one field's value into a T. Throws JSONException when the value is not a readable T.
     */
    public interface Creator<T> {
        T create(ParseContext env, Object value) throws JSONException;
    }

    /**
     * Reads the field named by key through the creator. Gives null when the field is absent or
     * JSON null. A value the creator cannot read is passed to the logger and also gives null.
     */
    public static <T> T readOptional(JSONObject json, String key, Creator<T> creator, ParsingErrorLogger logger, ParseContext env) {
        if (json.isNull(key)) {
            return null;
        }
        try {
            return creator.create(env, json.get(key));
        } catch (JSONException e) {
            logger.logError(e);
            return null;
        }
    }
}
