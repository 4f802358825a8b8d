/*
 * Fixed details for a person whose profile stays hidden: only the teaser values passed to the
 * constructor vary, and every details method returns a constant.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;

/**
 * The details of a person whose profile the viewer may not see: no components and no actions.
 */
public class PersonPlaceholderDetailsModel extends PersonPlaceholderTeaserModel implements PersonDetailsModel {

    private static final long serialVersionUID = 1L;

    /**
     * Passes all five values straight to the placeholder teaser; this class stores nothing of its
     * own.
     */
    public PersonPlaceholderDetailsModel(final PersonId personId, final String secretProfile, final boolean deleted,
                                         final boolean active, final boolean blocked) {
        super(personId, secretProfile, deleted, active, blocked);
    }

    @Override
    public ImmutableSet<? extends Action> getMay() {
        return ImmutableSet.of();
    }

    @Override
    public boolean isAllowedTo(final Action action) {
        // Matches the empty getMay: no action is ever permitted.
        return false;
    }

    @Override
    public ImmutableList<ComponentModel> getComponents() {
        return ImmutableList.of();
    }

    /**
     * The viewer sees none of the components.
     */
    @Override
    public boolean isOtherUserDoNotSeeAllComponents() {
        return true;
    }

    @Override
    public boolean isNotAllComponentIsVisibleForCurrentUser() {
        // Always true, like isOtherUserDoNotSeeAllComponents, because getComponents is always
        // empty.
        return true;
    }

    @Override
    public boolean mayChatWith() {
        // Chat is refused no matter which actions exist, in line with isAllowedTo.
        return false;
    }
}
