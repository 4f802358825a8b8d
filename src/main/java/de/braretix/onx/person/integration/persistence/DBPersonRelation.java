/*
 * Mutable pair of person ids for a directed relation from one person to another; either end may be
 * null.
 */
package de.braretix.onx.person.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nullable;

public class DBPersonRelation implements PersonRelation {

	private PersonId _from;

	private PersonId _to;

	/**
	 * The no-argument constructor and the setters are deprecated; the two-argument constructor
	 * sets both ends at once.
	 */
	@Deprecated
	public DBPersonRelation() {
	}

	public DBPersonRelation(@Nullable final PersonId from, @Nullable final PersonId to) {
		_from = from;
		_to = to;
	}

	@Override public PersonId getFrom() {
		return _from;
	}

	@Deprecated
	public void setFrom(@Nullable final PersonId from) {
		_from = from;
	}

	@Override public PersonId getTo() {
		return _to;
	}

	@Deprecated
	public void setTo(@Nullable final PersonId to) {
		_to = to;
	}
}
