/*
 * Recognises YouTube long and short URLs and Vimeo URLs with case-insensitive patterns; each
 * getter compiles a fresh RegExp, and callers take the YouTube video id from the group named by
 * the ID_PARAM constants.
 */
package de.braretix.onx.videolink.shared.util;

import com.google.gwt.regexp.shared.RegExp;

import javax.annotation.Nonnull;

public class VideolinkHosters {

    public static final int LONG_YOUTUBE_URL_ID_PARAM = 3;
    /**
     * Group 2 of the short pattern, which has no www group.
     */
    public static final int SHORT_YOUTUBE_URL_ID_PARAM = 2;

    private static final String HTTP_OR_HTTPS = "(https?://)?";
    private static final String WWW = "(www\\.)?";

    private static final String LONG_YOUTUBE_URL = HTTP_OR_HTTPS + WWW + "youtube\\.com/watch\\?.*v=([^&]+).*";
    private static final String SHORT_YOUTUBE_URL = HTTP_OR_HTTPS + "youtu\\.be/([^&]*).*";

    private static final String VIMEO_URL = HTTP_OR_HTTPS + WWW + "vimeo\\.com/.*";

    public static boolean isVideoUrlSupported(@Nonnull final String videoUrl) {
        return getLongYoutubeRegExp().test(videoUrl) || getShortYoutubeRegexp().test(videoUrl)
                || getVimeoRegexp().test(videoUrl);
    }

    @Nonnull
    public static RegExp getVimeoRegexp() {
        return RegExp.compile(VIMEO_URL, "i");
    }

    @Nonnull
    public static RegExp getShortYoutubeRegexp() {
        return RegExp.compile(SHORT_YOUTUBE_URL, "i");
    }

    @Nonnull
    public static RegExp getLongYoutubeRegExp() {
        return RegExp.compile(LONG_YOUTUBE_URL, "i");
    }
}
