/*
 * Runs the supplied work at once on the calling thread and returns its result without taking any
 * lock.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;

import java.util.function.Supplier;

public class NonLockingImportProcessLockService implements ImportProcessLockService
{

  @Override
  public <R> R acquireAndExecute(final Supplier<R> f)
    throws ImportException
  {
    return f.get();
  }

}
