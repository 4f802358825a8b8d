/*
 * Holds one parameter row of an audit entry: the id of its header row, the zero-based position of
 * the parameter in the logged call, and its name and value. The logger writes one row per
 * parameter and reads the rows back to group them by entry id. The setters and the protected
 * constructor allow the row to be filled field by field.
 */
package de.braretix.onx.auditing.integration.persistence.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.braretix.onx.auditing.server.model.AuditingEntryId;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class DBAuditingParameterEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private AuditingEntryId _entryId;
	private int _position;
	private String _name;
	private String _value;

	public DBAuditingParameterEntry(final @Nonnull AuditingEntryId entryId,
			final int position, final @Nonnull String parameterName,
			final @Nonnull String parameterValue) {
		_entryId = entryId;
		_position = position;
		_name = parameterName;
		_value = parameterValue;
	}

	@Deprecated
	protected DBAuditingParameterEntry() {
	}

	public @Nonnull AuditingEntryId getEntryId() {
		// Fails with NullPointerException when the entry id is unset. Name and value are returned
		// without a check.
		Preconditions.checkNotNull(_entryId);
		return _entryId;
	}

	public void setEntryId(final @Nonnull AuditingEntryId entryId) {
		_entryId = entryId;
	}

	public int getPosition() {
		return _position;
	}

	public void setPosition(final int position) {
		_position = position;
	}

	public @Nonnull String getName() {
		return _name;
	}

	public void setName(final @Nonnull String name) {
		_name = name;
	}

	public @Nonnull String getValue() {
		return _value;
	}

	public void setValue(final @Nonnull String value) {
		_value = value;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("entryId", _entryId)
				.add("position", _position)
				.add("name", _name)
				.add("value", _value)
				.toString();
	}

}
