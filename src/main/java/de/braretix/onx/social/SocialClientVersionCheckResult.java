/*
 * An immutable outcome of a client version check: a too-low flag plus an optional message for the
 * caller to show or log.
 */
package de.braretix.onx.social;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SocialClientVersionCheckResult {
    /**
     * The one shared passing result, which is not too low and has no message.
     */
    public static final SocialClientVersionCheckResult VALID_VERSION_CODE_CHECK_RESULT =
        new SocialClientVersionCheckResult(false, null);

    private final boolean _versionCodeTooLow;
    @Nullable
    private final String _errorMessage;

    public SocialClientVersionCheckResult(
        final boolean versionCodeTooLow,
        @Nullable final String errorMessage) {
        _versionCodeTooLow = versionCodeTooLow;
        _errorMessage = errorMessage;
    }

    public boolean isVersionCodeTooLow() {
        return _versionCodeTooLow;
    }

    /**
     * Null on the shared passing result. Too-low results built by the version service always carry
     * a message.
     */
    @CheckForNull
    public String getErrorMessage() {
        return _errorMessage;
    }
}
