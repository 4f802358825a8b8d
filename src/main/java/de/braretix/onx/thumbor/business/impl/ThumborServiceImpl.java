/*
 * Builds Thumbor URLs for thumbnails and for PNG renderings of SVGs, but only while the most
 * recent health check found the Thumbor server healthy. Spring runs a first check at startup; each
 * check then schedules the next on a single background thread and stores its outcome in a volatile
 * flag. The URL methods only read that flag, so they never block on the server. Shutdown stops the
 * scheduler.
 */
package de.braretix.onx.thumbor.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.thumbor.business.ThumborService;
import de.braretix.onx.thumbor.util.ThumborURLBuilder;
import de.braretix.onx.util.server.RequestBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class ThumborServiceImpl implements ThumborService
{
    private static final Logger LOG = LoggerFactory.getLogger( ThumborServiceImpl.class );

    /**
     * Shortest delay between health checks: used just after Thumbor turns unavailable, and as the
     * starting value for the backoff.
     */
    private static final long MIN_HEALTHCHECK_DELAY_SECONDS = 5;

    /**
     * Longest delay (300 seconds): used while Thumbor is healthy, and the cap for the doubling
     * backoff.
     */
    private static final long MAX_HEALTHCHECK_DELAY_SECONDS = 5 * 60;

    private static final String GIF_CONTENT_TYPE = "image/gif";

    /**
     * Compared against normalized content types (lowercase, with parameters after ";" cut off).
     */
    private static final ImmutableSet<String> SUPPORTED_IMAGE_TYPES
        = ImmutableSet.of(
            "image/bmp",
            GIF_CONTENT_TYPE,
            "image/jpeg",
            "image/png",
            "image/x-png",
            "image/tiff", "image/webp" );

    private final String _thumborHostname;

    private final int _thumborPort;

    private final RestOperations _restOperations;

    private final String _thumborHealthUrl;

    /**
     * With one thread, checks never overlap, and each run schedules the next one.
     */
    private final ScheduledExecutorService _healthCheckExecutorService
        = Executors.newScheduledThreadPool( 1 );

    /**
     * Stays false until a check succeeds, so the URL methods return null before then. It is
     * volatile because the scheduler thread writes it and request threads read it.
     */
    private volatile boolean _thumborIsAvailable = false;

    @Autowired
    public ThumborServiceImpl(
        @Value( "${just-thumbor.host:localhost}" ) final String thumborHostname,
        @Value( "${just-thumbor.port:8888}" ) final int thumborPort,
        @Qualifier( "defaultRestTemplate" ) final RestOperations restOperations )
    {
        _thumborHostname = thumborHostname;
        _thumborPort = thumborPort;
        _restOperations = restOperations;

        // The port is passed as a String because MessageFormat would otherwise format the number
        // with locale grouping, turning 8888 into "8,888".
        _thumborHealthUrl = MessageFormat.format(
            "http://{0}:{1}/healthcheck",
            _thumborHostname,
            String.valueOf( _thumborPort ) );
    }



    @Override
    public String getThumbnailUrl( final String imageURL,
        final String contentType,
        final int width,
        final int height )
        throws MalformedURLException
    {
        // Any video type passes the type check. The image URL is only parsed (and can only throw)
        // once both checks pass.
        if ( thumbnailAvailable( contentType ) && isThumborAvailable() )
        {
            final ThumborURLBuilder urlBuilder = createThumborURLBuilder( new URL( imageURL ) )
                .withWidth( width )
                .withHeight( height );

            return isGifImage( contentType ) // no smart crop for gifs, only "cover filter" works
                ? urlBuilder.withExtractCoverFilter().build() // fits gif into given width & height, WITHOUT smart crop
                : urlBuilder.withSmart( true ).build();
        }
        return null;
    }

    @Override
    public String getPngForSvgUrl( final String svgUrl,
        final int width,
        final int height )
        throws MalformedURLException
    {
        // No content-type check here; any URL is accepted while Thumbor is healthy.
        if ( !isThumborAvailable() )
        {
            return null;
        }

        return createThumborURLBuilder( new URL( svgUrl ) )
            .withWidth( width )
            .withHeight( height )
            .withFitIn( true )
            .build();
    }

    @Override
    public boolean thumbnailAvailable( final String contentType )
    {
        // Example: "Image/PNG; charset=x" normalizes to "image/png", which is in the set, so the
        // result is true. "video/mp4" is true without any set lookup.
        final String contentTypeNormalized = normalizeContentType( contentType );
        final boolean isImage = contentTypeNormalized.startsWith( "image/" );
        final boolean isVideo = contentTypeNormalized.startsWith( "video/" );
        return isVideo || (isImage && SUPPORTED_IMAGE_TYPES.contains( contentTypeNormalized ));
    }

    @Override
    public ImmutableSet<String> supportedImageTypes()
    {
        return SUPPORTED_IMAGE_TYPES;
    }

    @Nonnull
    private ThumborURLBuilder createThumborURLBuilder( final URL imageURL )
    {
        return new ThumborURLBuilder( _thumborHostname, _thumborPort, imageURL );
    }

    private boolean isGifImage( final String contentType )
    {
        return Objects.equals( normalizeContentType( contentType ), GIF_CONTENT_TYPE );
    }

    private boolean isThumborAvailable()
    {
        return _thumborIsAvailable;
    }

    @Nonnull
    private String normalizeContentType( final String contentType )
    {
        // The test is semi > 0, so a ";" at index 0 is not cut and the whole string is only
        // lowercased. Example: in "image/gif;x" the ";" is at index 9, giving "image/gif".
        final int semi = contentType.indexOf( ";" );
        return semi > 0
            ? contentType
                .substring( 0, semi )
                .toLowerCase()
            : contentType.toLowerCase();
    }

    //////////////////////////////////////////////////////////////

    @Override
    public void checkHealth()
    {
        try
        {
            final ResponseEntity<String> response = new RequestBuilder<>( String.class )
                .url( _thumborHealthUrl )
                .execute( _restOperations );

            // HttpStatus.valueOf throws IllegalArgumentException for a code it does not know. That
            // is a RuntimeException, so the catch below marks Thumbor unavailable in that case
            // too.
            final HttpStatus statusCode = HttpStatus.valueOf( response.getStatusCode().value() );
            if ( statusCode != HttpStatus.OK )
            {
                throw new ServiceException( "Healthcheck request returned status: "
                    + statusCode.value() + " (" + statusCode.getReasonPhrase() + ")" );
            }

            final String result = response.getBody();
            // The body must be exactly "WORKING". A null body or one with extra whitespace counts
            // as a failure.
            if ( !"WORKING".equals( result ) )
            {
                throw new ServiceException(
                    "Unexpected result of health check request: " + result );
            }

            _thumborIsAvailable = true;
        }
        catch ( final RuntimeException e )
        {
            // Also catches the ServiceExceptions thrown above: checkHealth declares no checked
            // exceptions, so they must be unchecked. The flag is cleared first, then the exception
            // goes on to the caller.
            _thumborIsAvailable = false;
            throw e;
        }
    }

    @PostConstruct
    public void startPeriodicHealthCheck()
    {
        // This first check runs synchronously on the thread that initializes the bean. If it
        // fails, the next delay is min(5 * 2, 300) = 10 seconds.
        updateHealthStatusAndReschedule( MIN_HEALTHCHECK_DELAY_SECONDS );
    }

    @PreDestroy
    @SuppressWarnings( { "WeakerAccess", "ResultOfMethodCallIgnored" } )
    public void stopPeriodicHealthCheck()
        throws InterruptedException
    {
        LOG.info( "Thumbor health check shutting down ..." );
        // shutdownNow interrupts a running check and drops the pending next run. The result of the
        // timed wait is ignored.
        _healthCheckExecutorService.shutdownNow();
        _healthCheckExecutorService.awaitTermination( 5, TimeUnit.SECONDS );
        LOG.info( "Thumbor health check successfully shut down." );
    }

    private void updateHealthStatusAndReschedule( final long lastDelay )
    {
        // Read before the check so a change from available to unavailable can be detected below.
        final boolean wasAvailable = _thumborIsAvailable;
        updateHealthStatus();

        if ( _thumborIsAvailable )
        {
            LOG.debug( "Thumbor health check: Thumbor is available." );
        }
        else
        {
            LOG.info( "Thumbor health check: Thumbor is not available." );
        }

        final long delay;
        // when Thumbor just became unavailable, check again soon; otherwise back off up to the maximum
        if ( !_thumborIsAvailable )
        {
            // Continuous failure from startup gives delays of 10, 20, 40, 80, 160, then 300
            // seconds from then on. The first failure after a healthy state waits only 5 seconds
            // before doubling starts again.
            delay = wasAvailable ? MIN_HEALTHCHECK_DELAY_SECONDS
                : Math.min( lastDelay * 2, MAX_HEALTHCHECK_DELAY_SECONDS );
        }
        else
        {
            delay = MAX_HEALTHCHECK_DELAY_SECONDS;
        }

        // The captured delay becomes lastDelay for the next run, which drives the doubling.
        _healthCheckExecutorService.schedule( () -> updateHealthStatusAndReschedule( delay ),
            delay, TimeUnit.SECONDS );
    }

    private void updateHealthStatus()
    {
        try
        {
            checkHealth();
        }
        catch ( final RuntimeException e )
        {
            // nothing to do, checkHealth already stored this information.
        }
    }
}
