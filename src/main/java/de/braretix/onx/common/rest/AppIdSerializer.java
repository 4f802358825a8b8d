/*
 * Writes an AppId as a bare JSON string holding its id, the form AppIdDeserializer reads back.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.appswitcher.shared.model.AppId;

import java.io.IOException;

public class AppIdSerializer extends StdSerializer<AppId> {

  private static final long serialVersionUID = 1L;

  public AppIdSerializer() {
    super(AppId.class);
  }

  @Override
  public void serialize(AppId appId, JsonGenerator jgen, SerializerProvider provider) throws IOException,
      JsonGenerationException {
    // Only the id text is emitted, so the JSON holds no wrapper object or field names for the id.
    jgen.writeString(appId.getId());
  }
}
