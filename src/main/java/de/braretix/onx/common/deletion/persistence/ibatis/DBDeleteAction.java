/*
 * Mutable bean form of a delete action that the iBatis mapping fills and reads. The
 * package-private no-arg constructor and the setters let the mapper populate a row field by field.
 * The public constructor sets only the person, item, descriptor and archive flag, so id and
 * deletedAt stay null until a setter runs.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.model.IDeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBDeleteAction implements IDeleteAction {

	/**
	 * Fields are not final because the mapper assigns them through the setters after construction.
	 */
	private DeleteActionId _id;
	private PersonId _personId;
	private ItemId _itemId;
	private DeleteActionDescriptor _descriptor;
	private DateTime _deletedAt;
	private boolean _archiveData;

	/**
	 * id and deletedAt are left null here.
	 */
	public DBDeleteAction(
			ItemId itemToDelete,
			PersonId actorId,
			DeleteActionDescriptor descriptor,
			boolean archiveData ) {
		_personId = actorId;
		_itemId = itemToDelete;
		_descriptor = descriptor;
		_archiveData = archiveData;
	}

	/**
	 * No-arg constructor for the persistence mapping
	 */
	DBDeleteAction() {}

	@Override
	public DeleteActionId getId() {
		return _id;
	}

	public void setId( DeleteActionId id ) {
		_id = id;
	}

	@Override
	public PersonId getPersonId() {
		return _personId;
	}

	public void setPersonId( PersonId personId ) {
		_personId = personId;
	}

	@Override
	public ItemId getItemId() {
		return _itemId;
	}

	public void setItemId( ItemId itemId ) {
		_itemId = itemId;
	}

	@Override
	public DeleteActionDescriptor getDescriptor() {
		return _descriptor;
	}

	public void setDescriptor( DeleteActionDescriptor descriptor ) {
		_descriptor = descriptor;
	}

	@Override
	public DateTime getDeletedAt() {
		return _deletedAt;
	}

	public void setDeletedAt( DateTime deletedAt ) {
		_deletedAt = deletedAt;
	}

	@Override
	public boolean isArchiveData() {
		return _archiveData;
	}

	public void setArchiveData( boolean archiveData ) {
		_archiveData = archiveData;
	}
}
