/*
 * Persistence contract for delete-action records. create stores a record and returns its generated
 * id, while getById and getCurrentDeleteAction may return null. getNumberOfRecordsToDelete and
 * deleteOldRecords take the same cutoff date; the purge process calls the count first and deletes
 * only when it is positive.
 */
package de.braretix.onx.common.deletion.persistence;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.ibatis.DBDeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface DeleteActionDAO {

	@Nonnull
	DeleteActionId create( ItemId itemToDeleteId,
			PersonId actorId,
			DeleteActionDescriptor descriptor,
			boolean archiveData );

	/**
	 * Lets the caller fix deletedAt; in the iBatis implementation the four-argument overload
	 * passes the clock's current time here.
	 */
	@Nonnull
	@VisibleForTesting
	DeleteActionId create( ItemId itemToDeleteId,
			PersonId actorId,
			DeleteActionDescriptor descriptor,
			boolean archiveData,
			DateTime deletedAt );

	@CheckForNull
	DeleteAction getById( DeleteActionId id );

	void markDeleteActionAsFinished( DeleteActionId id );

	@CheckForNull
	DeleteAction getCurrentDeleteAction();

	/**
	 * Returns the mutable mapping objects directly, unlike getById, which returns DeleteAction.
	 */
	@Nonnull
	ImmutableList<DBDeleteAction> getByItemId( ItemId itemId );

	int getNumberOfRecordsToDelete( DateTime deleteBeforeDate );

	int deleteOldRecords( DateTime deleteBeforeDate );

	void delete( DeleteActionId deleteActionId );
}
