/*
 * Gson adapter that turns a Quill op's attributes object into InsertAttributes by reading it as a
 * flat map from names to string values.
 */
package de.braretix.onx.util.server.quill;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class InsertDeserializer implements JsonDeserializer<InsertAttributes> {

    @Override
    public InsertAttributes deserialize( JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context ) throws JsonParseException {

        // Any non-object element yields null instead of an exception, so that op reports no
        // attributes.
        if( !json.isJsonObject() ) {
            return null;
        }

        JsonObject attributesElement = json.getAsJsonObject();
        if( attributesElement == null ) {
            return null;
        }

        // Uses a separate plain Gson instance, so this adapter is not re-entered while reading the
        // map.
        Map<String, String> mention = new Gson().fromJson( attributesElement, new TypeToken<Map<String, String>>() {
        }.getType() );

        if( mention != null ) {
            return new InsertAttributes( mention );
        }

        return null;
    }

}
