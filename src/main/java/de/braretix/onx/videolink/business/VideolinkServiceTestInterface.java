/*
 * Extends the videolink service contract with three steps exposed for tests: finding the video
 * hoster for a URL, building that hoster's oEmbed request URL, and adapting fetched oEmbed data
 * for the hoster.
 */
package de.braretix.onx.videolink.business;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.videolink.shared.model.OembedVideoData;
import de.braretix.onx.videolink.shared.model.VideoHoster;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface VideolinkServiceTestInterface extends VideolinkService {

    /**
     * Accepts a null URL and may return null.
     */
    @VisibleForTesting
    @CheckForNull
    VideoHoster getVideoHoster(@Nullable String url);

    @Nonnull
    @VisibleForTesting
    String getOEmbedUrl(@Nonnull String url, @Nonnull VideoHoster videoHoster);

    @VisibleForTesting
    @Nonnull
    OembedVideoData transformOembed(@Nonnull VideoHoster videoHoster, @Nonnull OembedVideoData oembedData);

}
