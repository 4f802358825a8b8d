package com.ellebex.toro.account.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;
import de.braretix.toolbox.clock.Clock;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VerificationCodeServiceImpl implements VerificationCodeService {

  /**
   * A code stays valid until this many minutes after its embedded timestamp, and at that moment
   * itself.
   */
  protected static final int LOGIN_CODE_LIFETIME_IN_MINUTES = 60;

  /**
   * Encoded length of an 8-byte id plus its HMAC. Any other length is rejected before decoding.
   */
  private static final int USER_ACTIVATION_CODE_LENGTH = 38;

  /**
   * Encoded length of the 16-byte id and timestamp plus their HMAC.
   */
  private static final int TRANSPORT_LOGIN_CODE_LENGTH = 48;

  private final Clock _clock;

  private final SecretService _secretService;

  @Autowired
  public VerificationCodeServiceImpl(@Nonnull final Clock clock,
      @Nonnull final SecretService secretService) {
    _clock = clock;
    _secretService = secretService;
  }

  /**
   * Generates a hard to fake code for the given id. This can be used
   * to generate an activation code for a user.
   *
   * @param userId
   * @see VerificationCodeService#verifyUserActivationCode(String)
   */
  @Override
  public String generateUserActivationCodeForId(final PersonId userId) {
    final HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.USER_ACTIVATION_SECRET);

    // The code carries the id itself, so verification can read it back and regenerate the expected
    // code.
    final byte[] toHash = ByteBuffer.allocate(8).putLong(userId.getId())
      .array();
    return Base64Util.encode(HMacUtil.appendHMac(toHash, secret));
  }

  @Override
  public PersonId verifyUserActivationCode(final String activationCode) {
    // Length is checked before trim, so input with extra whitespace is rejected here.
    if (activationCode.length() != USER_ACTIVATION_CODE_LENGTH) {
      return null;
    }

    // Only the leading 8 bytes, the id, are read here. The HMAC part is checked by comparing the
    // whole regenerated code.
    final ByteBuffer buffer = ByteBuffer.wrap(Base64Util.decode(activationCode));
    final PersonId id = new PersonId(buffer.getLong());

    final String expectedCode = generateUserActivationCodeForId(id);
    if (codesMatchIgnoreCase(expectedCode, activationCode.trim())) {
      return id;
    }

    return null;
  }

  private String generateLoginCodeForId(final PersonId personId, final DateTime time) {
    final HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.TRANSPORT_LOGIN_SECRET);
    // Id first, then timestamp millis. verifyTemporaryLoginCode reads them back in this order.
    final byte[] toHash = ByteBuffer.allocate(16).putLong(personId.getId())
      .putLong(time.getMillis()).array();

    return Base64Util.encode(HMacUtil.appendHMac(toHash, secret));
  }

  /**
   * Generates a verification code for temporary login for the given user. A
   * temporary login code is valid for a given amount of time.
   * <p>
   *
   * A temporary login code can be verified by
   * {@link #verifyTemporaryLoginCode(String)}.
   *
   * @param personId
   * @return a code accepted by {@link #verifyTemporaryLoginCode(String)}.
   * @see VerificationCodeService#verifyTemporaryLoginCode(String)
   */
  @Override
  public String generateTemporaryLoginCodeForId(final PersonId personId) {
    return generateLoginCodeForId(personId, _clock.now());
  }

  /**
   * @param loginCode
   * @return the user id if the login code has not timed out and has not been
   *         faked, and {@code null} otherwise
   *
   * @see VerificationCodeService#generateTemporaryLoginCodeForId(PersonId)
   */
  @Override
  public PersonId verifyTemporaryLoginCode(final String loginCode) {
    if (loginCode.length() != TRANSPORT_LOGIN_CODE_LENGTH) {
      return null;
    }

    final ByteBuffer codeBuffer = ByteBuffer.wrap(Base64Util.decode(loginCode));

    // Id and timestamp come straight from the code. The HMAC comparison below rejects the code if
    // either was altered.
    final PersonId id = new PersonId(codeBuffer.getLong());
    final DateTime timestamp = new DateTime(codeBuffer.getLong());

    final DateTime lastValidTimeStamp = timestamp.plusMinutes(LOGIN_CODE_LIFETIME_IN_MINUTES);

    // isAfter is strict, so a code made at 10:00 still passes at exactly 11:00 and fails one
    // millisecond later.
    if (_clock.now().isAfter(lastValidTimeStamp)) {
      return null;
    }

    final String expectedCode = generateLoginCodeForId(id, timestamp);

    if (!(codesMatchIgnoreCase(expectedCode, loginCode.trim()))) {
      return null;
    }

    return id;
  }

  /**
   * Checks every character instead of stopping at the first mismatch. Each char is folded to upper
   * case, then lower case, so case differences compare equal.
   */
  private static boolean codesMatchIgnoreCase(final String expected, final String actual) {
    if (expected.length() != actual.length()) {
      return false;
    }
    int diff = 0;
    for (int i = 0; i < expected.length(); i++) {
      final char a = Character.toLowerCase(Character.toUpperCase(expected.charAt(i)));
      final char b = Character.toLowerCase(Character.toUpperCase(actual.charAt(i)));
      diff |= a ^ b;
    }
    return diff == 0;
  }

}
