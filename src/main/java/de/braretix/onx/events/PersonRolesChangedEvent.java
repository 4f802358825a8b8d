/*
 * Records a person's role sets from before and after a change as a server event. The constructor
 * hands all three values to the immutable-equals base class, then keeps its own ImmutableSet
 * copies for the getters, so changing the caller's sets afterwards does not alter what the getters
 * return.
 */
package de.braretix.onx.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import java.util.Set;

/**
 * Event published after the roles of a person were changed
 */
public class PersonRolesChangedEvent extends AbstractImmutableEqualsObject implements ServerEvent {

    private final PersonId _personId;
    private final ImmutableSet<PersonRole> _oldRoles;
    private final ImmutableSet<PersonRole> _newRoles;

    public PersonRolesChangedEvent(final PersonId personId, final Set<PersonRole> oldRoles, final Set<PersonRole> newRoles) {
        super(personId, oldRoles, newRoles);

        _personId = personId;
        // ImmutableSet.copyOf throws a NullPointerException for a null set or a null element, so
        // both role sets must be non-null and hold no nulls.
        _oldRoles = ImmutableSet.copyOf(oldRoles);
        _newRoles = ImmutableSet.copyOf(newRoles);
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public ImmutableSet<PersonRole> getOldRoles() {
        return _oldRoles;
    }

    public ImmutableSet<PersonRole> getNewRoles() {
        return _newRoles;
    }
}
