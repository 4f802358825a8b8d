/*
 * Turns a JSON object key into a ProfileRole so maps keyed by roles can be read; it parses the
 * text that ProfileRoleKeySerializer writes with getName.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;

import de.braretix.onx.authorization.business.ProfileRole;

import java.io.IOException;

public class ProfileRoleKeyDeserializer extends KeyDeserializer {

  @Override
  public Object deserializeKey(String key, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    return ProfileRole.parse(key);
  }
}
