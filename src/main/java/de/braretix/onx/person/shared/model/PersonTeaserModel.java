/*
 * Describes a read-only summary of a person, identified by a PersonId, with names, logo, language
 * and status flags. Beside the accessors it offers shared Guava functions and predicates, so
 * callers can map or filter collections of teasers without writing their own adapters. Each one
 * wraps a single accessor, and its null handling comes from NullPermeableFunction or
 * NullIsFalsePredicate.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

public interface PersonTeaserModel extends Serializable, Identifiable<PersonId> {
    public static final Function<PersonTeaserModel, String> TO_FULL_NAME = new NullPermeableFunction<PersonTeaserModel, String>() {
        @Override
        protected String applySafe(PersonTeaserModel input) {
            return input.getFullName();
        }
    };

    public static final Function<PersonTeaserModel, String> TO_FULL_NAME_LASTNAME_FIRST = new NullPermeableFunction<PersonTeaserModel, String>() {
        @Override
        protected String applySafe(PersonTeaserModel input) {
            // skipNulls drops null parts but keeps empty strings: lastname "Doe" and firstname
            // "Jane" give "Doe, Jane", a null firstname gives "Doe", both null give "", and an
            // empty lastname gives ", Jane".
            return Joiner.on(", ").skipNulls().join(
                    input.getLastname(),
                    input.getFirstname());
        }
    };

    public static final Function<PersonTeaserModel, PersonId> TO_ID = new NullPermeableFunction<PersonTeaserModel, PersonId>() {
        @Override
        protected PersonId applySafe(PersonTeaserModel input) {
            return input.getId();
        }
    };

    public static final Predicate<PersonTeaserModel> NOT_DELETED = new NullIsFalsePredicate<PersonTeaserModel>() {
        @Override
        protected boolean applySafe(PersonTeaserModel input) {
            // Negates isDeleted, so the predicate keeps teasers that are not deleted.
            return !input.isDeleted();
        }
    };
    public static final Predicate<PersonTeaserModel> IS_VISIBLE = new NullIsFalsePredicate<PersonTeaserModel>() {
        @Override
        protected boolean applySafe(PersonTeaserModel input) {
            return input.isVisible();
        }
    };

    public abstract boolean isActive();

    public abstract String getLanguageId();

    public abstract boolean isVisible();

    public abstract String getLogo();

    public abstract String getFullName();

    public abstract String getShortName();

    public abstract boolean isBlocked();

    public abstract boolean isDeleted();

    public abstract String getLastname();

    public abstract String getFirstname();

    public abstract boolean isInvitationPending();
}
