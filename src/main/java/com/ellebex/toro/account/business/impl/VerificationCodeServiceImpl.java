/*
 * Issues and checks HMAC-signed codes that carry a person id. Activation codes hold only the id,
 * and login codes also hold their creation time in milliseconds. Generation packs these longs into
 * a big-endian byte array, appends an HMAC under a named secret and Base64-encodes the result.
 * Verification decodes the values, rebuilds a code from them and compares it with the input, so an
 * id is returned only when the two match.
 */
package com.ellebex.toro.account.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.joda.time.DateTime;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VerificationCodeServiceImpl implements VerificationCodeService {

  /**
   * A login code is accepted up to and including this many minutes after the timestamp it carries.
   */
  protected static final int LOGIN_CODE_LIFETIME_IN_MINUTES = 60;

  /**
   * Input of any other length is rejected before decoding, so the buffer reads below run only on
   * strings of the expected size.
   */
  private static final int USER_ACTIVATION_CODE_LENGTH = 38;
  private static final int TRANSPORT_LOGIN_CODE_LENGTH = 48;

  private final Clock _clock;
  private final SecretService _secretService;

  @Autowired
  public VerificationCodeServiceImpl(final Clock clock, final SecretService secretService) {
    _clock = clock;
    _secretService = secretService;
  }

  @Override
  public String generateUserActivationCodeForId(final PersonId userId) {
    // The cast throws ClassCastException if the secret service returns a key of a different type.
    final HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.USER_ACTIVATION_SECRET);
    final byte[] toHash = ByteBuffer.allocate(8)
        .putLong(userId.getId())
        .array();
    return Base64Util.encode(HMacUtil.appendHMac(toHash, secret));
  }

  @Override
  public @Nullable PersonId verifyUserActivationCode(final String activationCode) {
    if (activationCode.length() != USER_ACTIVATION_CODE_LENGTH) {
      return null;
    }

    final ByteBuffer buffer = ByteBuffer.wrap(Base64Util.decode(activationCode));
    // This id comes from untrusted input and is returned only after the recomputed code matches.
    final PersonId id = new PersonId(buffer.getLong());

    final String expectedCode = generateUserActivationCodeForId(id);
    if (codesMatch(expectedCode, activationCode.trim())) {
      return id;
    }
    return null;
  }

  private static boolean codesMatch(final String expectedCode, final String givenCode) {
    // MessageDigest.isEqual checks every byte rather than stopping at the first mismatch, so
    // response timing does not reveal how much of a code was correct.
    return MessageDigest.isEqual(expectedCode.getBytes(StandardCharsets.UTF_8), givenCode.getBytes(StandardCharsets.UTF_8));
  }

  private String generateLoginCodeForId(final PersonId personId, final DateTime time) {
    final HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.TRANSPORT_LOGIN_SECRET);
    // The field order, id and then millis, must match the order of the reads in
    // verifyTemporaryLoginCode.
    final byte[] tohash = ByteBuffer.allocate(16)
        .putLong(personId.getId())
        .putLong(time.getMillis())
        .array();
    return Base64Util.encode(HMacUtil.appendHMac(tohash, secret));
  }

  @Override
  public String generateTemporaryLoginCodeForId(final PersonId personId) {
    return generateLoginCodeForId(personId, _clock.now());
  }

  @Override
  public @Nullable PersonId verifyTemporaryLoginCode(final String loginCode) {
    if (loginCode.length() != TRANSPORT_LOGIN_CODE_LENGTH) {
      return null;
    }

    final ByteBuffer codeBuffer = ByteBuffer.wrap(Base64Util.decode(loginCode));
    final PersonId id = new PersonId(codeBuffer.getLong());
    final DateTime timestamp = new DateTime(codeBuffer.getLong());
    final DateTime lastValidTimeStamp = timestamp.plusMinutes(LOGIN_CODE_LIFETIME_IN_MINUTES);

    // For example, a code stamped at 10:00 passes at exactly 11:00 and fails one millisecond
    // later, because isAfter is strict.
    if (_clock.now().isAfter(lastValidTimeStamp)) {
      // the login-code timestamp has expired
      return null;
    }

    // The code is rebuilt from the decoded timestamp, so any change to the id or timestamp alters
    // the HMAC and the comparison fails.
    final String expectedCode = generateLoginCodeForId(id, timestamp);
    if (!codesMatch(expectedCode, loginCode.trim())) {
      return null;
    }

    return id;
  }
}
