/*
 * Writes a PushRegistrationId as the text String.valueOf gives for its id, which the
 * deserializer's getFromText parses back. The static getTextFromValue yields the same text outside
 * Jackson.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.braretix.onx.push.shared.model.PushRegistrationId;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PushNotificationDeviceRegistrationIdSerializer extends
    StdSerializer<PushRegistrationId> {

  private static final long serialVersionUID = 1L;

  public PushNotificationDeviceRegistrationIdSerializer() {
    super(PushRegistrationId.class);
  }

  @Override
  public void serialize(PushRegistrationId value, JsonGenerator jgen, SerializerProvider provider)
      throws IOException, JsonGenerationException {
    jgen.writeString(getTextFromValue(value));
  }

  @Nonnull
  public static String getTextFromValue(PushRegistrationId value) {
    // Example: an id of 42 becomes "42" and is then written as a quoted JSON string, not as a JSON
    // number.
    return String.valueOf(value.getId());
  }
}
