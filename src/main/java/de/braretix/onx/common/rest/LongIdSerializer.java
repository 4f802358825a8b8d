/*
 * Serializes a LongId as a string prefixed by a configured IdType, so one class serves several
 * long-based id kinds; JucoObjectMapper creates one instance per kind.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.LongId;

import java.io.IOException;

import javax.annotation.Nonnull;

public class LongIdSerializer<T extends LongId> extends StdSerializer<T> {

  private static final long serialVersionUID = 1L;

  /**
   * Supplies the name and delimiter placed in front of every value this instance writes.
   */
  private final IdType _type;

  public LongIdSerializer(@Nonnull Class<T> clazz, @Nonnull IdType type) {
    super(clazz);
    _type = type;
  }

  @Override
  public void serialize(T value, JsonGenerator jgen, SerializerProvider provider) throws IOException,
      JsonGenerationException {
    jgen.writeString(toString(value));
  }

  /**
   * Creates a String of the type name, its delimiter and the id value.
   */
  @Nonnull
  public String toString(@Nonnull T value) {
    // The numeric part comes from the value's own toString, so the output follows however that
    // LongId subclass prints itself.
    return _type.getName() + _type.getDelimiter() + value.toString();
  }
}
