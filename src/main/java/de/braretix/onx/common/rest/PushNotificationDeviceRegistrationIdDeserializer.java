/*
 * Reads a PushRegistrationId from a JSON string holding a decimal long. The parsing lives in the
 * public static getFromText, which can also be called outside Jackson and mirrors the serializer's
 * getTextFromValue.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.push.shared.model.PushRegistrationId;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PushNotificationDeviceRegistrationIdDeserializer extends
    StdDeserializer<PushRegistrationId> {

  private static final long serialVersionUID = 1L;

  public PushNotificationDeviceRegistrationIdDeserializer() {
    super(PushRegistrationId.class);
  }

  @Override
  public PushRegistrationId deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    return getFromText(_parseString(jp, ctxt));
  }

  @Nonnull
  public static PushRegistrationId getFromText(String longAsString) throws InvalidFormatException {
    // Blank text skips parsing. Blank text, and any text Long.parseLong rejects, such as "12a" or
    // a number beyond Long.MAX_VALUE, ends in the InvalidFormatException below, so this method
    // never returns null.
    if (!StringUtil.isBlank(longAsString)) {
      try {
        // Example: "42" yields a PushRegistrationId with id 42; "+42" also parses, but " 42" does
        // not.
        return new PushRegistrationId(Long.parseLong(longAsString));
      } catch (NumberFormatException ignored) {
        // falls through to the format error below
      }
    }
    // The exception carries the rejected text and the target class, which Jackson reports as a
    // format error on that value.
    throw new InvalidFormatException("Not a valid push notification device registration id",
        longAsString, PushRegistrationId.class);
  }
}
