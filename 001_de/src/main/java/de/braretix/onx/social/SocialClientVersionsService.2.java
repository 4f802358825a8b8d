/*
 * Works out which mobile client sent an HTTP request, and how new that client is, from its
 * User-Agent header, then checks that version against a fixed minimum for each platform. Callers
 * first call the static getVersion with the request, which yields a SocialClientVersion, and then
 * pass that to checkVersion, which yields a SocialClientVersionCheckResult. Android clients send a
 * plain integer build code. iOS clients send a dotted version, which is packed into one long so
 * that a single >= test works on both platforms. When a header is missing or not recognized, the
 * client is treated as the unknown platform and always passes the check.
 */
package de.braretix.onx.social;

import com.google.common.base.MoreObjects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SocialClientVersionsService {
    /**
     * The lowest accepted Android build code, compared as a raw integer against the digits after
     * "JustSocial/".
     */
    public static final long ANDROID_MIN_APP_VERSION_CODE = 23100L;
    /**
     * The lowest accepted iOS version in the packed form iosVersion produces: 2.5.1 becomes
     * 2*1000=2002, wait no, 2*1000+5=2005, then 2005*1000+1=2005001.
     */
    public static final long IOS_MIN_APP_VERSION_CODE = 2005001L;
    private static final Logger LOG = LoggerFactory.getLogger(SocialClientVersionsService.class);

    /**
     * Captures the digit run right after "JustSocial/", and only when "(Android/" appears later in
     * the same header.
     */
    private static final Pattern ANDROID_SOCIAL_VERSION_CODE_PATTERN =
        Pattern.compile("\\bJustSocial/(\\d+)\\b.*\\(Android/.*");
    /**
     * Captures "major.minor" or "major.minor.bugfix" after "JustSocial/", but only when "
     * Build/<digits> iOS/" follows right after it.
     */
    private static final Pattern IOS_SOCIAL_VERSION_CODE_PATTERN =
        Pattern.compile("\\bJustSocial/(\\d+\\.\\d+(?:\\.\\d+)?) Build/\\d+ iOS/");
    /**
     * Splits an already captured iOS version into major, minor and optional bugfix groups, and
     * must match the whole string.
     */
    private static final Pattern IOS_SOCIAL_APP_VERSION_PATTERN =
        Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    @Nonnull
    public SocialClientVersionCheckResult checkVersion(final SocialClientVersion version) {
        switch (version.getPlatform()) {
            case ANDROID: {
                if (version.getVersionCode() >= ANDROID_MIN_APP_VERSION_CODE) {
                    return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
                }
                final String androidErrorMessage =
                    errorMessage(SocialClientVersion.Platform.ANDROID, version.getVersionCode(), ANDROID_MIN_APP_VERSION_CODE);
                return new SocialClientVersionCheckResult(true, androidErrorMessage);
            }
            case IOS: {
                if (version.getVersionCode() >= IOS_MIN_APP_VERSION_CODE) {
                    return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
                }
                final String iosErrorMessage =
                    errorMessage(SocialClientVersion.Platform.IOS, version.getVersionCode(), IOS_MIN_APP_VERSION_CODE);
                return new SocialClientVersionCheckResult(true, iosErrorMessage);
            }
            // Unrecognized clients are not blocked, so a request without a JustSocial header
            // passes the check.
            case UNKNOWN:
                return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
            default: {
                return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
            }
        }
    }

    @Nonnull
    private static String errorMessage(
        final SocialClientVersion.Platform platform,
        final long versionCode,
        final long minimumVersionCode) {
        // For example, Android build 23000 gives "Found version 23000, min version for Android is
        // 23100".
        return String.format(
            "The app version code is too low. Found version %d, min version for %s is %d",
            versionCode,
            platform.displayName(),
            minimumVersionCode);
    }

    @Nonnull
    public static SocialClientVersion getVersion(final HttpServletRequest request) {
        final String userAgent = request.getHeader("User-Agent");
        if (userAgent == null) {
            return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
        }
        final String androidVersionString = findVersionCode(userAgent, ANDROID_SOCIAL_VERSION_CODE_PATTERN);
        if (androidVersionString != null) {
            return new SocialClientVersion(SocialClientVersion.Platform.ANDROID, androidVersion(androidVersionString));
        }

        final String iosVersionString = findVersionCode(userAgent, IOS_SOCIAL_VERSION_CODE_PATTERN);
        if (iosVersionString != null) {
            return new SocialClientVersion(SocialClientVersion.Platform.IOS, iosVersion(iosVersionString));
        }
        return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
    }

    /**
     * The regex lets only digits through, so the parse fails only when the number overflows a
     * long. In that case the method logs and returns -1.
     */
    private static long androidVersion(final String versionCode) {
        try {
            return Long.parseLong(versionCode);
        } catch (final NumberFormatException versionParseException) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1L;
        }
    }

    // encodes major.minor[.bugfix] as major * 1000000 + minor * 1000 + bugfix
    private static long iosVersion(final String versionCode) {
        final Matcher matcher = IOS_SOCIAL_APP_VERSION_PATTERN.matcher(versionCode);
        if (!matcher.matches() || matcher.groupCount() < 3) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1L;
        }
        final String majorVersionString = matcher.group(1);
        final String minorVersionString = matcher.group(2);
        // A missing bugfix part counts as zero, so "2.5" packs to 2005000.
        final String bugfixVersionString = MoreObjects.firstNonNull(matcher.group(3), "0");
        try {
            // Worked example: "3.1.12" gives 3, then 3000, then 3001, then 3001000, then 3001012.
            // A part that overflows a long is logged and returns -1.
            long version = Long.parseLong(majorVersionString);
            version *= 1000;
            version += Long.parseLong(minorVersionString);
            version *= 1000;
            version += Long.parseLong(bugfixVersionString);
            return version;
        } catch (final NumberFormatException versionParseException) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1L;
        }
    }

    @CheckForNull
    private static String findVersionCode(final String userAgent, final Pattern pattern) {
        final Matcher matcher = pattern.matcher(userAgent);
        final boolean found = matcher.find();
        return found ? matcher.group(1) : null;
    }

}
