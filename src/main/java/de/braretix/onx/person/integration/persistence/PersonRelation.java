/*
 * Read-only view of a directed relation between two persons; either end may be null.
 */
package de.braretix.onx.person.integration.persistence;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;

public interface PersonRelation {

	@CheckForNull
	PersonId getFrom();

	@CheckForNull
	PersonId getTo();

	/**
	 * Maps a relation to its target person id, which may itself be null.
	 */
	Function<PersonRelation, PersonId> TO_TO = new NullPermeableFunction<PersonRelation, PersonId>() {
		@Override protected PersonId applySafe(final PersonRelation input) {
			return input.getTo();
		}
	};
}
