/*
 * Holds a thread-safe failed/ok flag for the import queue that other beans can set and read; as a
 * Spring service it is one shared instance by default.
 */
package de.braretix.onx.monitoring.business;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.stereotype.Service;

/**
 * A boolean flag indicating the status of the import queue.
 */
@Service
public class ImportQueueStatusFlag {

    /**
     * Starts as not failed; AtomicBoolean makes writes from one thread visible to readers on
     * others without locking.
     */
    private final AtomicBoolean _failed = new AtomicBoolean( false );

    @VisibleForTesting
    public static ImportQueueStatusFlag isFailed( final boolean failed ) {
        final ImportQueueStatusFlag status = new ImportQueueStatusFlag();
        status.setFailed( failed );
        return status;
    }

    public boolean isFailed() {
        return this._failed.get();
    }

    public void setFailed( final boolean failed ) {
        this._failed.set( failed );
    }
}
