/*
 * Reads and purges shadow tables through the "ShadowTable" statement mapping. getDeleteBeforeDate
 * derives the cutoff from the database's own time rather than the application clock.
 * deleteOldRecords refuses any table whose name lacks the "sh_" prefix, and otherwise deletes that
 * table's rows older than the cutoff.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.persistence.ShadowTableDAO;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisShadowTableDAO implements ShadowTableDAO {

	private static final Logger LOG = LoggerFactory.getLogger( IbatisShadowTableDAO.class );

	private final IbatisStatementBuilder _ibatisStatementBuilder;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisShadowTableDAO(
			final StatementBuilderFactory statementBuilderFactory ) {
		_ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder( "ShadowTable" );
	}

	@Override
	public ImmutableList<String> getShadowTableNames() {
		return _ibatisStatementBuilder.select( "getShadowTableNames" ).noParam().asList();
	}

	@Override
	public DateTime getDeleteBeforeDate( int maxAgeInMinutes ) {
		// Requires getDBTime to return a row, since get() is called on the optional without a
		// check.
		DateTime now = (DateTime) _ibatisStatementBuilder.select( "getDBTime" ).noParam().asOptional().get();
		// For example, a database time of 10:00 and maxAgeInMinutes 90 give 08:30.
		return now.minusMinutes( maxAgeInMinutes );
	}

	@Override
	public int deleteOldRecords( String shadowTableName, DateTime deleteBeforeDate ) {
		// The prefix test ignores case, so "SH_ITEM" passes while "item" is logged as an error and
		// returns 0 with no delete.
		if ( !shadowTableName.toLowerCase().startsWith( "sh_" ) ) {
			LOG.error( "deleteOldRecords called with a table name that is not a shadow table!" );
			return 0;
		}
		// The table name and cutoff go in as the named parameters tableName and deleteBeforeDate.
		return _ibatisStatementBuilder.delete( "deleteOldRecords" )
				.param( "tableName", shadowTableName, "deleteBeforeDate", deleteBeforeDate )
				.intValue();
	}
}
