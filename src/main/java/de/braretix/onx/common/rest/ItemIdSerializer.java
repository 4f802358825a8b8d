/*
 * Writes any ItemId as the JSON string from asString; ItemIdDeserializer turns such strings back
 * into ids.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.IOException;

public class ItemIdSerializer extends StdSerializer<ItemId> {

  private static final long serialVersionUID = 1L;

  public ItemIdSerializer() {
    super(ItemId.class);
  }

  @Override
  public void serialize(ItemId value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
    // Registered once for ItemId, this also covers every subtype, since Jackson's simple
    // serializer lookup matches superclasses.
    jgen.writeString(value.asString());
  }
}
