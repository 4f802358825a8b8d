package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.action.Action;

/**
 * A person teaser with the profile components the viewer may see and what the viewer may do with
 * the person.
 */
public interface PersonDetailsModel extends PersonTeaserModel, PersonMayProvider {

    ImmutableSet<? extends Action> getMay();

    /**
     * Never null; empty when no component is visible.
     */
    ImmutableList<ComponentModel> getComponents();

    boolean isOtherUserDoNotSeeAllComponents();

    boolean isNotAllComponentIsVisibleForCurrentUser();
}
