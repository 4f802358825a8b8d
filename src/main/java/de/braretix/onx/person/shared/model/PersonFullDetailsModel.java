/*
 * Mutable details model filled through setters; each getter returns the last value set. It starts
 * with an empty action set, an empty component list and all flags false, so an unfilled instance
 * permits nothing and shows nothing. isAllowedTo answers from the same set that getMay returns.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.action.Action;

/**
 * The details of a person whose profile the viewer may see.
 */
public class PersonFullDetailsModel extends PersonFullTeaserModel implements PersonDetailsModel {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so isAllowedTo returns false for every action until setMay is called.
     */
    private ImmutableSet<? extends Action> _may = ImmutableSet.of();

    private ImmutableList<ComponentModel> _components = ImmutableList.of();

    private boolean _otherUserDoNotSeeAllComponents;

    private boolean _notAllComponentIsVisibleForCurrentUser;

    /**
     * Kept apart from the action set: mayChatWith reads only this flag, never _may.
     */
    private boolean _mayChatWith;

    @Override
    public ImmutableSet<? extends Action> getMay() {
        return _may;
    }

    /**
     * Stored as given; passing null would make getMay return null and isAllowedTo throw a
     * NullPointerException.
     */
    public void setMay(final ImmutableSet<? extends Action> may) {
        _may = may;
    }

    @Override
    public boolean isAllowedTo(final Action action) {
        // Plain membership test on the set from setMay; for example, after
        // setMay(ImmutableSet.of(a)) only a yields true.
        return _may.contains(action);
    }

    @Override
    public ImmutableList<ComponentModel> getComponents() {
        return _components;
    }

    public void setComponents(final ImmutableList<ComponentModel> components) {
        _components = components;
    }

    @Override
    public boolean isOtherUserDoNotSeeAllComponents() {
        return _otherUserDoNotSeeAllComponents;
    }

    public void setOtherUserDoNotSeeAllComponents(final boolean otherUserDoNotSeeAllComponents) {
        _otherUserDoNotSeeAllComponents = otherUserDoNotSeeAllComponents;
    }

    @Override
    public boolean isNotAllComponentIsVisibleForCurrentUser() {
        return _notAllComponentIsVisibleForCurrentUser;
    }

    public void setNotAllComponentIsVisibleForCurrentUser(final boolean notAllComponentIsVisibleForCurrentUser) {
        _notAllComponentIsVisibleForCurrentUser = notAllComponentIsVisibleForCurrentUser;
    }

    @Override
    public boolean mayChatWith() {
        return _mayChatWith;
    }

    public void setMayChatWith(final boolean mayChatWith) {
        _mayChatWith = mayChatWith;
    }
}
