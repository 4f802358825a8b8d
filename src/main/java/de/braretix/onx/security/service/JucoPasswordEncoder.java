/*
 * Password encoder that can also rehash an already stored legacy hash with bcrypt, without needing
 * the raw password.
 */
package de.braretix.onx.security.service;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.crypto.password.PasswordEncoder;

@ParametersAreNonnullByDefault
public interface JucoPasswordEncoder extends PasswordEncoder {

  @Nonnull
  String hashMd5Password(String oldHashedPassword);
}
