package de.braretix.onx.thumbor.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import java.net.MalformedURLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.client.RestClientException;

/**
 * Both URL builders throw MalformedURLException when the source URL cannot be parsed. A null
 * result means no thumbor URL could be built.
 */
@ParametersAreNonnullByDefault
public interface ThumborService
{

    /**
     * Will check if given contentType is supported.
     *
     * @param imageURL
     * @param contentType
     * @param width
     * @param height
     * @return thumbor url on success. null otherwise.
     */
    @CheckForNull
    String getThumbnailUrl( String imageURL,
        String contentType,
        int width,
        int height )
        throws MalformedURLException;

    /**
     * Builds a thumbor url that renders the svg image as png
     *
     * @param svgUrl The url to the svg image
     * @param width The desired target width
     * @param height The desired target height
     * @return thumborUrl on success. null otherwise
     */
    @CheckForNull
    String getPngForSvgUrl( String svgUrl,
        int width,
        int height )
        throws MalformedURLException;

    /**
     * Will check if given contentType is a video or one of the image types supported by thumbor
     *
     * @param contentType
     * @return true on success. false otherwise
     */
    boolean thumbnailAvailable( String contentType );

    /**
     * These are the image content types, lowercase and without parameters, that thumbnailAvailable
     * accepts. Video types are not listed here, yet thumbnailAvailable accepts them too.
     */
    @Nonnull
    ImmutableSet<String> supportedImageTypes();

    /**
     * Check whether the image service is alive and kicking.
     *
     * @throws RestClientException on connection errors
     * @throws ServiceException on non-working status
     */
    void checkHealth()
        throws RestClientException, ServiceException;
}
