/*
 * Read-only view of a delete action, shared by the immutable DeleteAction and the mutable
 * DBDeleteAction mapping class; every getter but isArchiveData is marked non-null.
 */
package de.braretix.onx.common.deletion.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public interface IDeleteAction {

	@Nonnull
	PersonId getPersonId();

	@Nonnull
	DeleteActionId getId();

	@Nonnull
	ItemId getItemId();

	@Nonnull
	DeleteActionDescriptor getDescriptor();

	@Nonnull
	DateTime getDeletedAt();

	boolean isArchiveData();
}
