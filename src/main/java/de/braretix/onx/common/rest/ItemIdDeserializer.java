/*
 * Generic deserializer that reads a JSON string and hands it to ItemId.parse, casting the result
 * to the requested ItemId subtype; JucoObjectMapper builds one per id class through create.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class ItemIdDeserializer<T extends ItemId> extends StdDeserializer<T> {

  private static final long serialVersionUID = 1L;

  /**
   * Private, so instances come only from create, which fixes the handled class to the type
   * argument.
   */
  private ItemIdDeserializer(@Nonnull Class<T> type) {
    super(type);
  }

  @Nonnull
  public static <U extends ItemId> ItemIdDeserializer<U> create(@Nonnull Class<U> type) {
    return new ItemIdDeserializer<U>(type);
  }

  @Override
  public T deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
      JsonProcessingException {
    String value = _parseString(jp, ctxt);
    // The cast is unchecked, so the class that ItemId.parse returns is not compared against T
    // here.
    T parsed = (T) ItemId.parse(value);
    return parsed;
  }
}
