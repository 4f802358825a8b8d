/*
 * Implements DeleteActionDAO with a statement builder bound to the "DeleteAction" mapping, sending
 * each method to the named statement. Single-row reads are wrapped into immutable DeleteAction
 * objects, or null when no row comes back. The injected clock supplies the timestamp when a caller
 * gives none.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.toolbox.clock.Clock;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisDeleteActionDAO implements DeleteActionDAO {

	private final IbatisStatementBuilder _ibatisStatementBuilder;
	private final Clock _clock;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisDeleteActionDAO(
			final StatementBuilderFactory statementBuilderFactory,
			final Clock clock ) {
		// All statement names used below are looked up under this "DeleteAction" mapping.
		_ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder( "DeleteAction" );
		_clock = clock;
	}

	@Override
	public DeleteActionId create( final ItemId itemToDeleteId, final PersonId actorId, final DeleteActionDescriptor descriptor, final boolean archiveData ) {
		// Stamps deletedAt with the injected clock, so tests can control the time through that
		// clock.
		return create( itemToDeleteId, actorId, descriptor, archiveData, _clock.now() );
	}

	@Override
	public DeleteActionId create( ItemId itemToDeleteId, PersonId actorId, DeleteActionDescriptor descriptor, boolean archiveData, DateTime deletedAt ) {
		// The map keys must match the property names the "insert" statement refers to; archiveData
		// is boxed to Boolean.
		HashMap<String, Object> param = new HashMap<>();
		param.put( "personId", actorId );
		param.put( "itemId", itemToDeleteId );
		param.put( "descriptor", descriptor );
		param.put( "archiveData", archiveData );
		param.put( "deletedAt", deletedAt );
		// Uses the database-specific insert variant, and get() yields the generated key typed as
		// DeleteActionId.
		return _ibatisStatementBuilder.<DeleteActionId> insertDbSpecific( "insert" ).param( param ).get();
	}

	@Override
	public DeleteAction getById( final DeleteActionId id ) {
		// A missing row gives null from asObject, which toDeleteAction passes through as null.
		return toDeleteAction( _ibatisStatementBuilder.select( "selectById" ).param( id ).asObject() );
	}

	@CheckForNull
	private DeleteAction toDeleteAction( @Nullable final DBDeleteAction actionModel ) {
		return actionModel != null ? new DeleteAction( actionModel ) : null;
	}

	@Override
	public void markDeleteActionAsFinished( final DeleteActionId id ) {
		_ibatisStatementBuilder.update( "markDeleteActionAsFinished" ).param( id );
	}

	@Override
	public DeleteAction getCurrentDeleteAction() {
		// Takes no parameter; which record counts as current is decided by the database-specific
		// statement.
		return toDeleteAction( _ibatisStatementBuilder.selectDbSpecific( "getCurrentDeleteAction" ).noParam().asObject() );
	}

	@Override
	public ImmutableList<DBDeleteAction> getByItemId( final ItemId deletedItemId ) {
		// The item id is passed as its string form, and the rows are returned as mapping objects
		// without conversion.
		return _ibatisStatementBuilder.select( "selectByItemId" ).param( deletedItemId.asString() ).asList();
	}

	@Override
	public int getNumberOfRecordsToDelete( DateTime deleteBeforeDate ) {
		return _ibatisStatementBuilder.select( "getNumberOfRecordsToDelete" ).param( deleteBeforeDate ).asCount();
	}

	@Override
	public int deleteOldRecords( DateTime deleteBeforeDate ) {
		// Returns the int from the delete builder, which the purge process logs as the number of
		// delete actions removed.
		return _ibatisStatementBuilder.delete( "deleteOldRecords" ).param( deleteBeforeDate );
	}

	@Override
	public void delete( final DeleteActionId deleteActionId ) {
		_ibatisStatementBuilder.delete( "delete" ).param( deleteActionId );
	}
}
