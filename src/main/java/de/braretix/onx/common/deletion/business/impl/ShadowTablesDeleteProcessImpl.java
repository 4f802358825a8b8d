/*
 * Purges aged rows from the shadow tables and the delete-action records, and does so only when the
 * cluster configuration reports this node as master. deleteOldRecords works out a cutoff from
 * database time minus the configured retention minutes. It then counts delete actions older than
 * that cutoff. Only when that count is positive does it load the shadow table names and run
 * deleteRecords, which clears every shadow table and then the old delete actions in one
 * transaction callback. The total of shadow rows removed is logged in a finally block.
 */
package de.braretix.onx.common.deletion.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.business.ShadowTablesDeleteProcess;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.deletion.persistence.ShadowTableDAO;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.server.business.ClusterConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service( "shadowTablesDeleteProcess" )
@ParametersAreNonnullByDefault
public class ShadowTablesDeleteProcessImpl implements ShadowTablesDeleteProcess {

	private static final Logger LOG = LoggerFactory.getLogger( ShadowTablesDeleteProcessImpl.class );

	private final Settings _settings;
	private final TransactionHelper _transactionHelper;
	private final ShadowTableDAO _shadowTableDAO;
	private final DeleteActionDAO _deleteActionDAO;
	private final ClusterConfiguration _clusterConfiguration;

	@Autowired
	public ShadowTablesDeleteProcessImpl(
			final Settings settings,
			final TransactionHelper transactionHelper,
			final ShadowTableDAO shadowTableDAO,
			final DeleteActionDAO deleteActionDAO,
			final ClusterConfiguration clusterConfiguration ) {
		_settings = settings;
		_transactionHelper = transactionHelper;
		_shadowTableDAO = shadowTableDAO;
		_deleteActionDAO = deleteActionDAO;
		_clusterConfiguration = clusterConfiguration;
	}

	@Override
	public void deleteOldRecords() {
		// Non-master nodes return here before the start message is logged, so they leave no log
		// trace at all.
		if ( !_clusterConfiguration.isMaster() ) {
			return;
		}
		LOG.info( "ShadowTablesDeleteProcess started." );
		// Starts at zero so the finally log has a value when nothing was old or when an earlier
		// step threw.
		Long totalDeleted = Long.valueOf( 0 );
		try {
			// For example, a retention of 90 minutes and a database time of 10:00 give a cutoff of
			// 08:30.
			DateTime deleteBeforeDate = _shadowTableDAO.getDeleteBeforeDate( _settings.getDataRetentionMinimumTime() );
			int numberOfOldDeleteActions = _deleteActionDAO.getNumberOfRecordsToDelete( deleteBeforeDate );
			// The count of old delete actions gates the whole purge: with zero, no shadow table is
			// touched even if it holds rows older than the cutoff.
			if ( numberOfOldDeleteActions > 0 ) {
				ImmutableList<String> shadowTableNames = _shadowTableDAO.getShadowTableNames();
				totalDeleted = deleteRecords( deleteBeforeDate, shadowTableNames );
			}
		}
		finally {
			LOG.info( "ShadowTablesDeleteProcess finished. Deleted {} records in total.", totalDeleted );
		}
	}

	@Nonnull
	private Long deleteRecords( final DateTime deleteBeforeDate, final ImmutableList<String> shadowTableNames ) {
		// Every shadow-table delete and the delete-action delete run inside the one callback
		// handed to the transaction helper, and its Long result becomes the total.
		return _transactionHelper.doInTransaction( new TransactionCallback<Long>() {

			@Override
			public Long doInTransaction( TransactionStatus status ) {
				// Summed as a long from per-table int counts, then boxed to Long on return.
				long deletedSum = 0;
				for ( String shadowTableName : shadowTableNames ) {
					int deleted = _shadowTableDAO.deleteOldRecords( shadowTableName, deleteBeforeDate );
					deletedSum += deleted;
					LOG.debug( "Deleted {} records from {}.", deleted, shadowTableName );
				}
				// Delete actions go last, with the same cutoff; their count is only logged and is
				// not part of the returned total.
				int deletedDeleteActions = _deleteActionDAO.deleteOldRecords( deleteBeforeDate );
				LOG.debug( "Deleted {} delete actions.", deletedDeleteActions );
				return deletedSum;
			}
		} );
	}
}
