/*
 * Spring service that rates a password as secure when it reaches the configured minimum length,
 * contains an ASCII letter and contains at least one other character; a null password fails every
 * check.
 */
package de.braretix.onx.common.shared.util;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PasswordCheck {

    /**
     * absolutely secure least password length
     */
    private static final int ABSOLUTE_MIN_LENGTH = 8;

    private static final Logger LOG = LoggerFactory.getLogger(PasswordCheck.class);

    /**
     * String.matches must match the whole string, hence the surrounding .*; this pattern needs one
     * letter a-z or A-Z anywhere.
     */
    private static final String ALPHA_REGEX = ".*[a-zA-Z].*";

    /**
     * Any character outside the ASCII letters counts, such as a digit, space, symbol or umlaut.
     */
    private static final String ADDITIONAL_CHAR_REGEX = ".*[^a-zA-Z].*";

    private final int _passwdMinLength;

    /**
     * A configured value of 6 is logged and replaced by 8, so the effective minimum never drops
     * below ABSOLUTE_MIN_LENGTH.
     */
    public PasswordCheck(@Value("${just.login.minPasswordLength}") final int passwdMinLength) {
        if (passwdMinLength < ABSOLUTE_MIN_LENGTH) {
            LOG.warn("The configured minimum pasword length of {} is shorter then {}",
                passwdMinLength, ABSOLUTE_MIN_LENGTH);
            LOG.warn("Will fall back to {}", ABSOLUTE_MIN_LENGTH);
            _passwdMinLength = ABSOLUTE_MIN_LENGTH;
        } else {
            _passwdMinLength = passwdMinLength;
        }
    }

    public boolean checkLength(@Nullable final String passwd) {
        // Length counts UTF-16 code units, not code points.
        return passwd != null && passwd.length() >= _passwdMinLength;
    }

    public boolean checkAlpha(@Nullable final String passwd) {
        if (passwd == null) {
            return false;
        }
        return passwd.matches(ALPHA_REGEX);
    }

    public boolean checkAdditionalChar(@Nullable final String passwd) {
        if (passwd == null) {
            return false;
        }
        return passwd.matches(ADDITIONAL_CHAR_REGEX);
    }

    public boolean isSecure(@Nullable final String passwd) {
        return checkLength(passwd) && checkAlpha(passwd) && checkAdditionalChar(passwd);
    }

}
