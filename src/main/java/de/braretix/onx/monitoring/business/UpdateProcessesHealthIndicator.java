/*
 * Reports whether the startup update processes have all finished, and tells pending processes
 * apart from failed ones. When they are not finished, it asks for the failed ones and reports down
 * with a waiting message or a sorted, comma-separated list of their enum names. An exception from
 * either service call is also reported as down.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.onx.server.business.JucoServerVersionService;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.health.contributor.Health;
import org.springframework.stereotype.Component;

/**
 * {@link org.springframework.boot.health.contributor.HealthIndicator} implementation that checks whether all required startup
 * update processes were finished.
 */
@Component( UpdateProcessesHealthIndicator.NAME )
public class UpdateProcessesHealthIndicator extends ToroHealthIndicator {

    public static final String NAME = "update-processes";

    private final JucoServerVersionService _jucoServerVersionService;

    @Autowired
    public UpdateProcessesHealthIndicator( final JucoServerVersionService jucoServerVersionService ) {
        this._jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    protected void doHealthCheck( final Health.Builder builder ) {
        try {
            final boolean ok = this._jucoServerVersionService.getAllUpdateProcessesFinished();
            if ( ok ) {
                builder.up();
            } else {
                // Sorting keeps the detail text stable between checks, e.g. failed constants B and
                // A yield "A, B"; an empty set joins to an empty string.
                final String failedProcesses = this._jucoServerVersionService.getFailedUpdateProcesses().stream()
                        .map( Enum::name )
                        .sorted()
                        .collect( Collectors.joining( ", " ) );

                // An empty string means nothing has failed yet, so the processes are reported as
                // still running or blocked rather than failed.
                if ( failedProcesses.isEmpty() ) {
                    handleError( builder, NAME,
                            "Heartbeat update processes not finished. Processes may still be running or waiting for preconditions." );
                } else {
                    handleError( builder, NAME,
                            "Heartbeat update processes failed. Failed processes: " + failedProcesses );
                }
            }
        } catch ( final Exception e ) {
            handleError( builder, NAME, "Heartbeat update processes failed", e );
        }
    }
}
