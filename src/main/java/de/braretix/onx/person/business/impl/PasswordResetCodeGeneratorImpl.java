/*
 * Builds password reset codes by packing an expiry time and a person id into 16 bytes, appending
 * an HMAC under the reset-password secret and Base64-encoding the result. The same inputs and
 * secret give the same code, which lets NewPasswordServiceImpl verify a key by regenerating it.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class PasswordResetCodeGeneratorImpl implements PasswordResetCodeGenerator {

    private final SecretService _secretService;

    @Autowired
    public PasswordResetCodeGeneratorImpl(SecretService secretService) {
        _secretService = secretService;
    }

    /**
     * Reads the local time in the JVM's default zone; decoding must use the same zone to get the
     * same millis back.
     */
    static long localDateTimeToMillis(LocalDateTime time) {
        return Instant.from(time.atZone(ZoneId.systemDefault())).toEpochMilli();
    }

    @Override
    public PasswordResetRequest generatePasswordResetRequest(PersonId personId, LocalDateTime requestExpiryDate) {
        String verificationCode = createAuthenticatedResetCode(requestExpiryDate, personId);

        // The code becomes the last segment of the path that is mailed to the person.
        String resetPasswordPath = "/newPassword/" + verificationCode;
        return new PasswordResetRequest(resetPasswordPath, personId, requestExpiryDate);
    }

    @Override
    public String createAuthenticatedResetCode(LocalDateTime expirationDate, PersonId id) {
        HMacSecretKey secret = (HMacSecretKey) _secretService
                .getSecretKey(SecretKeyName.RESET_PASSWORD_SECRET);

        // Big-endian layout: bytes 0 to 7 hold the expiry in epoch millis, bytes 8 to 15 the
        // person id.
        byte[] resetCodeData = ByteBuffer.allocate(16)
                .putLong(localDateTimeToMillis(expirationDate))
                .putLong(id.getId())
                .array();
        return Base64Util.encode(HMacUtil.appendHMac(resetCodeData, secret));
    }
}
