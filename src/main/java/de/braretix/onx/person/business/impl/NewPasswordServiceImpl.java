/*
 * Runs the forgotten-password flow. requestNewPassword issues an HMAC-signed reset code for a
 * person found by email, mails its path and records a pending request. checkResetPasswordKey and
 * setNewPassword both validate a returned key through check, which tests in a fixed order and
 * reports the first failure through a CheckResetPasswordKeyResultTransformer. Each public method
 * only maps those outcomes onto its own result enum. A key passes only if it has 48 characters,
 * regenerates to exactly itself, and its person still has an unexpired pending request.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.PasswordCheck;
import de.braretix.onx.mail.business.PasswordForgottenMailService;
import de.braretix.onx.person.business.NewPasswordService;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.model.CheckResetPasswordKeyResult;
import de.braretix.onx.person.business.model.SetNewPasswordResult;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.security.service.JucoPasswordEncoder;
import de.braretix.onx.util.server.Base64Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NewPasswordServiceImpl implements NewPasswordService {

    /**
     * Used twice: requestNewPassword adds it to the current time to get the expiry encoded in the
     * code, and passwordResetRequestIsExpired adds it again to the decoded time.
     */
    public static final Duration PASSWORD_RESET_CODE_LIFETIME = Duration.ofMinutes(30);

    private final PersonService _personService;
    private final Settings _settings;
    private final PasswordForgottenMailService _passwordForgottenMailService;
    private final PersonWriteDataService _personWriteDataService;
    private final PasswordResetRequestService _passwordResetRequestService;
    private final Clock _clock;
    private final PasswordResetCodeGenerator _passwordResetCodeGenerator;
    private final JucoPasswordEncoder _passwordEncoder;

    @Autowired
    private PasswordCheck _passwordCheck;

    /**
     * Visitor over the outcomes of check. Each call of check invokes exactly one of these methods
     * and returns its value, so callers decide what each outcome means and visitSuccess may act on
     * the loaded person.
     */
    private interface CheckResetPasswordKeyResultTransformer<R> {
        @Nonnull
        R visitPasswordResetDisabled();

        @Nonnull
        R visitPersonDeletedOrInexistent();

        @Nonnull
        R visitPersonBlocked();

        @Nonnull
        R visitSuccess(@Nonnull DBPerson person);

        @Nonnull
        R visitInvalidKey();

        @Nonnull
        R visitExpired();
    }

    /**
     * Holds the fields recovered from a key whose code matched; _requestDate receives the expiry
     * time decoded from the key.
     */
    @ParametersAreNonnullByDefault
    private static class VerifiedResetKey {

        private final LocalDateTime _requestDate;
        private final PersonId _personId;

        public VerifiedResetKey(LocalDateTime requestDate, PersonId personId) {
            _requestDate = requestDate;
            _personId = personId;
        }
    }

    @Autowired
    @ParametersAreNonnullByDefault
    public NewPasswordServiceImpl(
            PersonService personService,
            Settings settings,
            PasswordForgottenMailService passwordForgottenMailService,
            PersonWriteDataService personWriteDataService,
            @Qualifier("javaTimeClock") Clock clock,
            PasswordResetCodeGenerator passwordResetCodeGenerator,
            JucoPasswordEncoder passwordEncoder,
            PasswordResetRequestService passwordResetRequestService) {
        _personService = personService;
        _settings = settings;
        _passwordForgottenMailService = passwordForgottenMailService;
        _personWriteDataService = personWriteDataService;
        _clock = clock;
        _passwordResetCodeGenerator = passwordResetCodeGenerator;
        _passwordEncoder = passwordEncoder;
        _passwordResetRequestService = passwordResetRequestService;
    }

    /**
     * Order matters. The setting is tested first, so a disabled feature gives the same answer for
     * every key. The key is verified before its person is loaded, and deleted is tested before
     * blocked. A null or blank key is invalid without any decoding.
     */
    @Nonnull
    public <R> R check(
            @Nullable String key,
            @Nonnull CheckResetPasswordKeyResultTransformer<R> transformer) {
        if (!_settings.isPasswordResetEnabled()) {
            return transformer.visitPasswordResetDisabled();
        }

        if (StringUtils.isBlank(key)) {
            return transformer.visitInvalidKey();
        }

        Optional<VerifiedResetKey> parsedKey = parseKeyIfValid(key);
        if (parsedKey.isEmpty()) {
            return transformer.visitInvalidKey();
        }

        VerifiedResetKey verifiedKey = parsedKey.get();

        if (passwordResetRequestIsExpired(verifiedKey)) {
            return transformer.visitExpired();
        }

        DBPerson person = _personService.getPersonById(verifiedKey._personId);
        if (person == null || person.isDeleted()) {
            return transformer.visitPersonDeletedOrInexistent();
        }

        if (person.isBlocked()) {
            return transformer.visitPersonBlocked();
        }

        return transformer.visitSuccess(person);
    }

    /**
     * Example: a decoded time of 10:00 is reported expired only once the clock is after 10:30;
     * exactly 10:30 still passes.
     */
    private boolean passwordResetRequestIsExpired(VerifiedResetKey verifiedKey) {
        LocalDateTime expirationDate = verifiedKey._requestDate.plus(PASSWORD_RESET_CODE_LIFETIME);
        return LocalDateTime.now(_clock).isAfter(expirationDate);
    }

    @Nonnull
    private Optional<VerifiedResetKey> parseKeyIfValid(String key) {
        // Keys of any other length are rejected before any decoding.
        if (key.length() != 48) {
            return Optional.empty();
        }

        byte[] decodedResetCode = Base64Util.decode(key);

        // The first 16 bytes are read as two big-endian longs, expiry millis then person id, the
        // layout PasswordResetCodeGeneratorImpl writes. The zone must match the one used when
        // encoding, or the regenerated code differs.
        ByteBuffer keyBuffer = ByteBuffer.wrap(decodedResetCode);
        LocalDateTime decodedExpiryTime = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(keyBuffer.getLong()),
                ZoneId.systemDefault());
        PersonId decodedPersonId = new PersonId(keyBuffer.getLong());

        // The whole code is regenerated from the decoded fields and compared with the key, so any
        // change to the encoding invalidates keys already sent. MessageDigest.isEqual does not
        // stop at the first differing byte.
        if (!MessageDigest.isEqual(
                _passwordResetCodeGenerator.createAuthenticatedResetCode(decodedExpiryTime, decodedPersonId)
                        .getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8))) {
            return Optional.empty();
        }
        // A correctly signed key still fails unless its person has an unexpired pending request;
        // setNewPassword deletes that request after a successful change.
        if (_passwordResetRequestService.getValidPendingRequest(decodedPersonId).isPresent()) {
            return Optional.of(new VerifiedResetKey(decodedExpiryTime, decodedPersonId));
        }
        return Optional.empty();
    }

    @Nonnull
    @Override
    public Optional<PersonId> parsePersonIdFromResetPasswordKey(@Nullable String key) {
        return Optional.ofNullable(key)
                .flatMap(this::parseKeyIfValid)
                .map(verifiedKey -> _personService.getPersonById(verifiedKey._personId))
                .map(DBPerson::getId);
    }

    @Override
    public void requestNewPassword(String email) {
        if (!_settings.isPasswordResetEnabled()) {
            return;
        }

        DBPerson person = _personService.getPersonByEmail(email);

        if (person == null || person.isDeleted()) {
            return;
        }
        if (person.isBlocked()) {
            return;
        }

        if (_passwordResetRequestService.getValidPendingRequest(person.getId()).isPresent()) {
            return;
        }

        // Example: a request made at 10:00 encodes an expiry of 10:30.
        LocalDateTime requestExpiry = LocalDateTime.now(_clock).plus(PASSWORD_RESET_CODE_LIFETIME);
        PasswordResetRequest resetRequest =
                _passwordResetCodeGenerator.generatePasswordResetRequest(person.getId(), requestExpiry);
        boolean mailSentSuccessfully =
                _passwordForgottenMailService.sendPasswordForgottenEmail(person, resetRequest.getResetPath());
        // The request is recorded only after the mail went out, so a failed send leaves nothing
        // pending and the person may request again at once.
        if (mailSentSuccessfully) {
            _passwordResetRequestService.registerPasswordResetRequest(resetRequest);
        }
    }

    @Override
    public CheckResetPasswordKeyResult checkResetPasswordKey(String key) {
        return check(key, new CheckResetPasswordKeyResultTransformer<>() {

            @Override
            public CheckResetPasswordKeyResult visitPasswordResetDisabled() {
                return CheckResetPasswordKeyResult.FORBIDDEN;
            }

            @Override
            public CheckResetPasswordKeyResult visitPersonDeletedOrInexistent() {
                return CheckResetPasswordKeyResult.ACCOUNT_INEXISTENT;
            }

            @Override
            public CheckResetPasswordKeyResult visitPersonBlocked() {
                return CheckResetPasswordKeyResult.ACCOUNT_BLOCKED;
            }

            @Override
            public CheckResetPasswordKeyResult visitSuccess(DBPerson person) {
                return CheckResetPasswordKeyResult.SUCCESS;
            }

            @Override
            public CheckResetPasswordKeyResult visitInvalidKey() {
                return CheckResetPasswordKeyResult.INVALID;
            }

            @Override
            public CheckResetPasswordKeyResult visitExpired() {
                return CheckResetPasswordKeyResult.EXPIRED;
            }
        });
    }

    @Override
    public SetNewPasswordResult setNewPassword(String key, String newPw) {
        return check(key, new CheckResetPasswordKeyResultTransformer<>() {
            @Override
            public SetNewPasswordResult visitPasswordResetDisabled() {
                return SetNewPasswordResult.FORBIDDEN;
            }

            @Override
            public SetNewPasswordResult visitPersonDeletedOrInexistent() {
                return SetNewPasswordResult.ACCOUNT_INEXISTENT;
            }

            @Override
            public SetNewPasswordResult visitPersonBlocked() {
                return SetNewPasswordResult.ACCOUNT_BLOCKED;
            }

            @Override
            public SetNewPasswordResult visitSuccess(DBPerson person) {
                if(!_passwordCheck.isSecure(newPw)) {
                    return SetNewPasswordResult.INSECURE;
                }

                String hashedPassword = _passwordEncoder.encode(newPw);
                _personWriteDataService.updatePassword(person.getId(), hashedPassword);
                _passwordResetRequestService.deletePendingRequest(person.getId());
                return SetNewPasswordResult.SUCCESS;
            }

            @Override
            public SetNewPasswordResult visitInvalidKey() {
                return SetNewPasswordResult.INVALID;
            }

            @Override
            public SetNewPasswordResult visitExpired() {
                return SetNewPasswordResult.EXPIRED;
            }
        });
    }
}
