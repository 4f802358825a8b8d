package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;

import java.util.function.Supplier;

/**
 * Implementation which does not actually perform the lock and runs the given supplier directly.
 */
public class NonLockingImportProcessLockService implements ImportProcessLockService {
    @Override
    public <R> R acquireAndExecute( Supplier<R> f ) throws ImportException {
        return f.get();
    }
}
