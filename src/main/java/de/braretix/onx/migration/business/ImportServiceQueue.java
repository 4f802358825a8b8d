package de.braretix.onx.migration.business;

/**
 * Interface to start, inititiate import processes asynchronously. One scenario to do this is where different
 * asynchronous threads compete to start the same import.
 *
 */
public interface ImportServiceQueue {
	
	/**
	 * Starts an import.
	 */
	void startImport();
	
	/**
	 * Returns true, if an import is currently running or has been queued for execution.
	 * @return whether an import is running or queued
	 */
	boolean isRunning();

}
