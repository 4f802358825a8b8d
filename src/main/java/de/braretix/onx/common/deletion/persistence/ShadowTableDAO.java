package de.braretix.onx.common.deletion.persistence;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface ShadowTableDAO {

	/**
	 * Every table returned here is purged by the delete process.
	 */
	@Nonnull
	ImmutableList<String> getShadowTableNames();

	/**
	 * Example: 60 minutes with a database time of 12:00 gives 11:00.
	 */
	@Nonnull
	DateTime getDeleteBeforeDate( int maxAgeInMinutes );

	/**
	 * Delete old records from a shadow table shadowTableName
	 * 
	 * @param shadowTableName
	 *            shadow table name
	 * @param deleteBeforeDate
	 *            delete records before this date
	 * @return number of deleted records
	 */
	int deleteOldRecords( String shadowTableName, DateTime deleteBeforeDate );
}
