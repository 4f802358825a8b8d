/*
 * Extracts the mobile client platform and a numeric version code from a request's User-Agent
 * header, and checks that code against a per-platform minimum. getVersion tries the Android
 * pattern first, then the iOS pattern, and otherwise reports an unknown platform; checkVersion
 * then compares the code and lets unknown platforms pass. Android codes are read as plain
 * integers, while iOS major.minor[.fix] versions are packed into one integer so both can be
 * compared with >=. Codes that cannot be parsed become -1, which is below both minimums.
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
   * Compared directly against the integer that follows the app token in the Android User-Agent.
   */
  public static final long ANDROID_MIN_APP_VERSION_CODE = 23100;

  /**
   * In the packed iOS form this equals version 2.5.1: (2 * 1000 + 5) * 1000 + 1 = 2005001.
   */
  public static final long IOS_MIN_APP_VERSION_CODE = 2005001;

  private static final Logger LOG = LoggerFactory.getLogger(SocialClientVersionsService.class);

  /**
   * Group 1 captures the digits after the app token; the match also needs an '(Android/' part
   * later in the header.
   */
  private static final Pattern ANDROID_SOCIAL_VERSION_CODE_PATTERN = Pattern.compile("\\bJustSocial/(\\d+)\\b.*\\(Android/.*");
  /**
   * Group 1 captures a major.minor or major.minor.fix version, which must be followed by a build
   * number and an 'iOS/' token.
   */
  private static final Pattern IOS_SOCIAL_VERSION_CODE_PATTERN = Pattern.compile("\\bJustSocial/(\\d+\\.\\d+(?:\\.\\d+)?) Build/\\d+ iOS/");

  /**
   * Applied with matches() to the captured iOS version string; group 3 is null when the fix part
   * is absent.
   */
  private static final Pattern IOS_SOCIAL_APP_VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

  @Nonnull
  public SocialClientVersionCheckResult checkVersion(SocialClientVersion version) {
    switch (version.getPlatform()) {
      case ANDROID:
      {
        // A code equal to the minimum passes; for example, 23099 yields a result built with true
        // and a message naming 23100.
        if (version.getVersionCode() >= ANDROID_MIN_APP_VERSION_CODE) {
          return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
        } else {
          final String androidErrorMessage = errorMessage(SocialClientVersion.Platform.ANDROID, version.getVersionCode(), ANDROID_MIN_APP_VERSION_CODE);
          return new SocialClientVersionCheckResult(true, androidErrorMessage);
        }
      }
      
      case IOS: {
        if (version.getVersionCode() >= IOS_MIN_APP_VERSION_CODE) {
          return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
        } else {
          final String iosErrorMessage = errorMessage(SocialClientVersion.Platform.IOS, version.getVersionCode(), IOS_MIN_APP_VERSION_CODE);
          return new SocialClientVersionCheckResult(true, iosErrorMessage);
        }
      }

      case UNKNOWN:
        // We do not check for/block other clients than mobile clients
      default:
        return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
    }
  }

  @Nonnull
  private static String errorMessage(SocialClientVersion.Platform platform, long versionCode, long minimumVersionCode) {
    return String.format("The app version code is too low. Found version %d, min version for %s is %d", versionCode, platform.displayName(), minimumVersionCode);
  }

  @Nonnull
  public static SocialClientVersion getVersion(HttpServletRequest request) {
    // A request without a User-Agent header cannot be classified and is treated like any
    // non-mobile client.
    String userAgent = request.getHeader("User-Agent");
    if (userAgent == null) {
      return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
    }

    // Android is tried first, so a header matching both patterns is classified as Android.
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
   * The regex admits digits only, so parsing fails only when the number does not fit in a long;
   * the -1 returned then fails the Android minimum.
   */
  private static long androidVersion(String versionCode) {
    try {
      return Long.parseLong(versionCode);
    } catch (NumberFormatException e) {
      LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
      return -1;
    }
  }

  /**
   * Parses iOS version codes as integers.
   * <p/>
   * iOS version codes are in <strong>maj.min</strong> or <strong>maj.min.fix</strong> format; a missing fix version
   * counts as 0.
   * <p/>
   * In order to allow for comparisons, the iOS versions will be parsed as integer Version Codes. E.g. 1.2.0 will be
   * parsed to 1002000.
   */
  private static long iosVersion(String versionCode) {
    final Matcher matcher = IOS_SOCIAL_APP_VERSION_PATTERN.matcher(versionCode);
    if (!matcher.matches() || matcher.groupCount() < 3) {
      LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
      return -1;
    }

    final String majorVersionString = matcher.group(1);
    final String minorVersionString = matcher.group(2);
    // A missing fix part counts as 0, so '2.5' packs to 2005000 and stays below the iOS minimum.
    final String bugfixVersionString = MoreObjects.firstNonNull(matcher.group(3), "0");

    // Each part occupies three decimal digits, so minor and fix values are expected below 1000; a
    // digit run too long for a long makes parseLong throw and yields -1.
    try {
      long version = Long.parseLong(majorVersionString);
      version *= 1000;
      version += Long.parseLong(minorVersionString);
      version *= 1000;
      version += Long.parseLong(bugfixVersionString);
      return version;
    } catch (NumberFormatException e) {
      LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
      return -1;
    }
  }

  @CheckForNull
  private static String findVersionCode(String userAgent, Pattern pattern) {
    final Matcher matcher = pattern.matcher(userAgent);
    final boolean found = matcher.find();
    return found ? matcher.group(1) : null;
  }
}
