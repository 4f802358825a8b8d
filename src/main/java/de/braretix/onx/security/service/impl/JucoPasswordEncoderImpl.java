/*
 * Verifies and produces password hashes in three stored formats: plain bcrypt, a legacy salted
 * hash, and that legacy hash wrapped in bcrypt behind a prefix. New hashes from encode are always
 * bcrypt. upgradeEncoding flags every other format, so it is re-encoded at the next successful
 * login.
 */
package de.braretix.onx.security.service.impl;

import de.braretix.onx.security.service.JucoPasswordEncoder;
import de.braretix.onx.util.server.SecureRandomUtil;

import org.bouncycastle.crypto.generators.OpenBSDBCrypt;
import org.springframework.stereotype.Service;

@Service("passwordEncoder")
public class JucoPasswordEncoderImpl implements JucoPasswordEncoder {

  public static final String MD5_BCRYPT_PREFIX = "$md5bcrypt$";
  public static final String BCRYPT_PREFIX = "$2";

  @Override
  public boolean matches(CharSequence rawPassword, String encodedPassword) {
    if (encodedPassword == null || rawPassword == null) {
      return false;
    }
    if (encodedPassword.startsWith(BCRYPT_PREFIX)) {
      return OpenBSDBCrypt.checkPassword(encodedPassword, rawPassword.toString().toCharArray());
    }
    if (encodedPassword.startsWith(MD5_BCRYPT_PREFIX)) {
      return matchesMd5Bcrypt(rawPassword, encodedPassword.substring(MD5_BCRYPT_PREFIX.length()));
    }
    return Passwords.verifyPassword(rawPassword.toString(), encodedPassword);
  }

  @Override
  public String encode(CharSequence rawPassword) {
    byte[] salt = SecureRandomUtil.randomBytes(16);
    // Uses version 2b, a random 16-byte salt and cost 12, so the same password yields a different
    // hash on each call.
    return OpenBSDBCrypt.generate("2b", rawPassword.toString().toCharArray(), salt, 12);
  }

  private boolean matchesMd5Bcrypt(CharSequence rawPassword, String hashedPasswordWithoutPrefix) {
    // Example: after the prefix is stripped, abc$2b$12$... splits at index 3 into the salt abc and
    // the bcrypt part $2b$12$.... The raw password is hashed the legacy way with that salt, and
    // the result is checked against the bcrypt part.
    int dollar = hashedPasswordWithoutPrefix.indexOf('$');
    if (dollar < 0) {
      return false;
    }
    String bcrypt = hashedPasswordWithoutPrefix.substring(dollar);
    String salt = hashedPasswordWithoutPrefix.substring(0, dollar);
    String md5 = Passwords.hashPassword(rawPassword.toString(), salt);
    return matches(md5, bcrypt);
  }

  @Override
  public boolean upgradeEncoding(String encodedPassword) {
    return encodedPassword == null || !encodedPassword.startsWith(BCRYPT_PREFIX);
  }

  @Override
  public String hashMd5Password(String oldHashedPassword) {
    // Example: abc$def keeps the salt abc and returns the prefix, then abc, then bcrypt of the
    // whole abc$def, which is the layout matchesMd5Bcrypt splits apart. The input abc$ is rejected
    // because split drops the trailing empty part.
    String[] saltAndHash = oldHashedPassword.split("\\$");
    if (saltAndHash.length < 2) {
      throw new IllegalStateException("md5 hashed password does not contain $");
    }
    String salt = saltAndHash[0];
    return MD5_BCRYPT_PREFIX + salt + encode(oldHashedPassword);
  }
}
