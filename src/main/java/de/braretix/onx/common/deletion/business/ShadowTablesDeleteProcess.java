package de.braretix.onx.common.deletion.business;

/**
 * Purges the records of the shadow tables and the delete actions that are older than the
 * configured retention time.
 */
public interface ShadowTablesDeleteProcess {

	/**
	 * Deletes the old records; does nothing on nodes that are not the cluster master.
	 */
	void deleteOldRecords();
}
