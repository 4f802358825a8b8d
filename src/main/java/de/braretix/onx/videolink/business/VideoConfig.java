package de.braretix.onx.videolink.business;

import de.braretix.onx.videolink.shared.model.VideolinkId;

import javax.annotation.Nonnull;

public interface VideoConfig {

    String getOEmbedTokenPrefix();

    /**
     * Url parameter that is replaced with the real video source or url.
     *
     * @return the placeholder name.
     */
    @Nonnull
    String getOEmbedPlaceholderToken();

    /**
     * Always returns an id; the url parameter carries no nullness annotation.
     */
    @Nonnull
    VideolinkId extractVideoId(String url);

    @Nonnull
    String getVideoStorageBasePath();

    @Nonnull
    String getPublicVideoUrl(@Nonnull String videoFile);

    /**
     * This is the path, under which the video thumbnails get stored on the storage server.
     * @return the (non null) basepath url
     */
    @Nonnull
    String getThumbnailStorageBasePath();

    @Nonnull
    String getPublicThumbnailPath(@Nonnull String thumbnailFilename, @Nonnull VideolinkId videolinkId);

    @Nonnull
    String getInternalThumbnailUrl(@Nonnull String filename);

    /**
     * Unlike the other path getters, this returns Object and has no nullness annotation.
     */
    Object getThumbnailStoragePath(@Nonnull String newFilename);

    @Nonnull
    String getDefaultInternalThumbnailUrl();

    @Nonnull
    String getDefaultPublicThumbnailUrl();

    @Nonnull
    String getPublicPlayerPath(@Nonnull String playerPath, @Nonnull VideolinkId id);

    /**
     * Width and height are plain ints, with no unit or range stated here.
     */
    int getThumbnailWidth();

    int getThumbnailHeight();

    int getVideoWidth();

    int getVideoHeight();

    @Nonnull
    String getPlayerView();


}
