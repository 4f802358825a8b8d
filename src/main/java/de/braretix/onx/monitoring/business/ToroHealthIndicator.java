/*
 * Base for the health indicators here, offering two error handlers that log the failure and mark
 * the builder down with a message detail. The variant taking a throwable keeps the error line
 * short and writes the stack trace only at debug level.
 */
package de.braretix.onx.monitoring.business;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.health.contributor.AbstractHealthIndicator;
import org.springframework.boot.health.contributor.Health;

public abstract class ToroHealthIndicator extends AbstractHealthIndicator {

    private static final Logger LOG = LoggerFactory.getLogger( ToroHealthIndicator.class );

    /**
     * Package-private, so only classes in this package can call it; the same text appears in the
     * log and as the message detail.
     */
    void handleError( final Health.Builder builder, final String component, final String message ) {
        LOG.error( "{} health check failed! {}", component, message );
        builder.down().withDetail( "message", message );
    }

    void handleError( final Health.Builder builder, final String component, final String message, final Throwable e ) {
        LOG.error( "{} health check failed! For more details check debug log. {}", component, message );
        LOG.debug( "{} health check failed!", component, e );
        builder.down().withDetail( "message", message );
    }
}
