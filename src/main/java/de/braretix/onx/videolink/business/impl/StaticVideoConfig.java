/*
 * Spring bean that builds the storage paths and URLs for videos and thumbnails from fixed
 * directory names and two injected bases: the imageServerUrl property for public URLs and
 * StorageServerConfig for internal ones. It also defines the oEmbed token format, which is the
 * prefix followed by decimal digits, and parses such tokens back into videolink ids. Player and
 * thumbnail links go through ServerUrlUtil's common resource prefix, with the numeric id added as
 * a query parameter. Sizes and the player view name are hard-coded.
 */
package de.braretix.onx.videolink.business.impl;

import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.StorageServerConfig;
import de.braretix.onx.videolink.business.VideoConfig;
import de.braretix.onx.videolink.shared.model.VideolinkId;

import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class StaticVideoConfig
        implements
        VideoConfig
{
    /**
     * The default thumbnail is resolved against both bases: the storage server for internal use
     * and the image server for public use.
     */
    private final static String DEFAULT_THUMBNAIL_STORAGE_PATH = "/images/icon/default-video-thumbnail.png";

    @Autowired
    private ServerUrlUtil _urlUtil;

    @Value("${imageServerUrl}")
    private String _imageServerUrl;

    @Autowired
    private StorageServerConfig _storageServerConfig;

    @Override
    public String getVideoStorageBasePath()
    {
        return "/videos/";
    }

    @Override
    public String getOEmbedTokenPrefix()
    {
        return "internalvideo.";
    }

    @Override
    public String getOEmbedPlaceholderToken()
    {
        // Yields "internalvideo.JUCOIDPLACEHOLDER". The suffix is not made of digits, so
        // extractVideoId does not accept this token.
        return getOEmbedTokenPrefix() + "JUCOIDPLACEHOLDER";
    }

    @Override
    public VideolinkId extractVideoId(final String url)
    {
        // strips the token prefix, leaving only the numeric id
        final String id = url.replaceFirst("^" + Pattern.quote(getOEmbedTokenPrefix()) + "(\\d*)$", "$1");
        // Pattern.quote makes the dot in the prefix literal. For "internalvideo.42", the
        // replacement leaves "42", which parses to id 42. If the input does not match,
        // replaceFirst returns it unchanged, and parseLong then throws NumberFormatException. It
        // also throws when the prefix has no digits after it, because the string is then empty.
        return new VideolinkId(Long.parseLong(id));
    }

    @Override
    public String getPublicVideoUrl(final String videoFile)
    {
        // Videos are looked up by their bare file name, with no extension added, for example
        // imageServerUrl + "/videos/" + "clip.mp4".
        return _imageServerUrl + getVideoStorageBasePath() + videoFile;
    }

    @Override
    public String getThumbnailStorageBasePath()
    {
        return "/videos/thumbnails/";
    }

    @Override
    public String getPublicThumbnailPath(final String thumbnailPath, final VideolinkId id)
    {
        // For thumbnailPath "/thumb" and id 7, the result is the common resource prefix followed
        // by "/thumb?id=7".
        return _urlUtil.getCommonResourcePrefix() + thumbnailPath + "?id=" + id.getId();
    }

    @Override
    public String getInternalThumbnailUrl(final String thumbnailFile)
    {
        // The same ".png" naming as getThumbnailStoragePath, so a file stored under that path is
        // found again here through the storage server.
        return _storageServerConfig.getUrlWithPath(getThumbnailStorageBasePath() + thumbnailFile + ".png");
    }

    @Override
    public Object getThumbnailStoragePath(final String newFilename)
    {
        return getThumbnailStorageBasePath() + newFilename + ".png";
    }

    @Override
    public String getDefaultInternalThumbnailUrl()
    {
        return _storageServerConfig.getUrlWithPath(DEFAULT_THUMBNAIL_STORAGE_PATH);
    }

    @Override
    public String getDefaultPublicThumbnailUrl()
    {
        return _imageServerUrl + DEFAULT_THUMBNAIL_STORAGE_PATH;
    }

    @Override
    public String getPublicPlayerPath(final String playerPath, final VideolinkId videoId)
    {
        return _urlUtil.getCommonResourcePrefix() + playerPath + "?id=" + videoId.getId();
    }

    @Override
    public int getThumbnailWidth()
    {
        // Thumbnail and video dimensions are constants, not configuration.
        return 64;
    }

    @Override
    public int getThumbnailHeight()
    {
        return 47;
    }

    @Override
    public int getVideoWidth()
    {
        return 500;
    }

    @Override
    public int getVideoHeight()
    {
        return 274;
    }

    @Override
    public String getPlayerView()
    {
        return "video";
    }
}
