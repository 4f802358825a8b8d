/*
 * Immutable implementation of IDeleteAction: all six fields are final and set once, either from
 * explicit values or by copying another IDeleteAction, and toString lists every field.
 */
package de.braretix.onx.common.deletion.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DeleteAction implements IDeleteAction {

	private final DeleteActionId _id;
	private final PersonId _personId;
	private final ItemId _itemId;
	private final DeleteActionDescriptor _descriptor;
	private final DateTime _deletedAt;
	private final boolean _archiveData;

	public DeleteAction(
			final DeleteActionId id,
			final PersonId personId,
			final ItemId itemId,
			final DeleteActionDescriptor descriptor,
			final DateTime deletedAt,
			final boolean archiveData ) {
		super();
		_id = id;
		_personId = personId;
		_itemId = itemId;
		_descriptor = descriptor;
		_deletedAt = deletedAt;
		_archiveData = archiveData;
	}

	/**
	 * Copies each getter's result, which is a reference for the object fields.
	 * IbatisDeleteActionDAO uses this constructor to turn mutable DBDeleteAction rows into this
	 * fixed form.
	 */
	public DeleteAction( IDeleteAction origin ) {
		_id = origin.getId();
		_personId = origin.getPersonId();
		_itemId = origin.getItemId();
		_descriptor = origin.getDescriptor();
		_deletedAt = origin.getDeletedAt();
		_archiveData = origin.isArchiveData();
	}

	@Override
	public PersonId getPersonId() {
		return _personId;
	}

	@Override
	public DeleteActionId getId() {
		return _id;
	}

	@Override
	public ItemId getItemId() {
		return _itemId;
	}

	@Override
	public DeleteActionDescriptor getDescriptor() {
		return _descriptor;
	}

	@Override
	public DateTime getDeletedAt() {
		return _deletedAt;
	}

	@Override
	public boolean isArchiveData() {
		return _archiveData;
	}

	@Override
	public String toString() {
		// Builds the text with Guava's toStringHelper, in the order id, personId, itemId,
		// descriptor, deletedAt, archiveData.
		return MoreObjects.toStringHelper( this )
				.add( "id", _id )
				.add( "personId", _personId )
				.add( "itemId", _itemId )
				.add( "descriptor", _descriptor )
				.add( "deletedAt", _deletedAt )
				.add( "archiveData", _archiveData )
				.toString();
	}
}
