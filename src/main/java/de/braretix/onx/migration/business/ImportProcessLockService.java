package de.braretix.onx.migration.business;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Interface to lock and release an import based on other
 * {@link ImportServiceQueue} to avoid concurrent operations.
 * 
 */
public interface ImportProcessLockService {
	/**
	 * Acquires a process lock, takes an operation and runs it. After the run
	 * has completed (not necessary successful), the acquired process lock is
	 * released.
	 * 
	 * @param action
	 *            to execute in between locking and releasing
	 * @return the (non-null) result of the operation
	 * @throws ImportException
	 *             if the lock can't be acquired or released
	 */
	@SuppressWarnings("javadoc")
	@Nonnull
	<R> R acquireAndExecute(Supplier<R> action) throws ImportException;
}
