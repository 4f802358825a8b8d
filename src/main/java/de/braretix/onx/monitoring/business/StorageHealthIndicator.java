/*
 * Reports the storage server as up when its helper's check returns without throwing. Any runtime
 * exception becomes a down status with a fixed message, and the exception itself goes only to the
 * debug log through the shared handler.
 */
package de.braretix.onx.monitoring.business;

import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.health.contributor.Health;
import org.springframework.stereotype.Component;

@Component( StorageHealthIndicator.NAME )
public class StorageHealthIndicator extends ToroHealthIndicator {

    public static final String NAME = "storage-server";

    private final StorageServerHelper _storageServerHelper;

    @Autowired
    public StorageHealthIndicator( final StorageServerHelper storageServerHelper ) {
        this._storageServerHelper = storageServerHelper;
    }

    @Override
    protected void doHealthCheck( final Health.Builder builder ) {
        try {
            this._storageServerHelper.checkHealth();
            builder.up();
        } catch ( final RuntimeException e ) {
            handleError( builder, NAME, "error checking storage-server", e );
        }
    }
}
