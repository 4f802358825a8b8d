/*
 * Holds one audit header row: entry id, optional user id, timestamp, called method name and result
 * text. The logger builds it with the public constructor for inserts. The protected no-argument
 * constructor together with the setters lets the row be filled field by field, as for query
 * results. Both the constructor and setTimestamp pass the date through Dates.clone.
 */
package de.braretix.onx.auditing.integration.persistence.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.braretix.onx.auditing.server.model.AuditingEntryId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBAuditingEntry {

	private AuditingEntryId _id;
	private PersonId _userId;
	private Date _timestamp;
	private String _calledMethod;
	private String _result;

	public DBAuditingEntry(final @Nonnull AuditingEntryId id,
			final @Nullable PersonId userId,
			final @Nonnull Date timestamp, final @Nonnull String calledMethod,
			final @Nonnull String result) {
		super();
		_id = id;
		_userId = userId;
		_calledMethod = calledMethod;
		_timestamp = Dates.clone(timestamp);
		_result = result;
	}

	@Deprecated
	protected DBAuditingEntry() {
	}

	/**
	 * Throws NullPointerException when the id was never set, so an incomplete row fails on read
	 * rather than returning null.
	 */
	public @Nonnull AuditingEntryId getId() {
		return Preconditions.checkNotNull(_id);
	}

	public void setId(final @Nonnull AuditingEntryId id) {
		_id = id;
	}

	/**
	 * The user id is the one field allowed to be null, both on write and on read.
	 */
	public @CheckForNull PersonId getUserId() {
		return _userId;
	}

	public void setUserId(final @Nullable PersonId userId) {
		_userId = userId;
	}

	public @Nonnull Date getTimestamp() {
		return Preconditions.checkNotNull(_timestamp);
	}

	public void setTimestamp(final @Nonnull Date timestamp) {
		_timestamp = Dates.clone(timestamp);
	}

	public @Nonnull String getCalledMethod() {
		return Preconditions.checkNotNull(_calledMethod);
	}

	public void setCalledMethod(final @Nonnull String calledMethod) {
		_calledMethod = calledMethod;
	}

	public @Nonnull String getResult() {
		return _result;
	}

	public void setResult(final @Nonnull String result) {
		_result = result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("userId", _userId)
				.add("timestamp", _timestamp)
				.add("calledMethod", _calledMethod)
				.add("result", _result)
				.toString();
	}

}
