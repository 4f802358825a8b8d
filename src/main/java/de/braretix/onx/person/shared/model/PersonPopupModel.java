/*
 * Carries what a person popup shows and permits: a set of allowed actions, an ordered list of
 * dynamic badge attributes, and a chat flag. It answers the permission questions of
 * PersonMayProvider from those stored values alone, with no lookups of its own. Only the
 * three-argument constructor fills the fields, so callers should build it that way before asking
 * for permissions.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.action.Action;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PersonPopupModel implements Serializable, PersonMayProvider {
    /**
     * Stores the given collections as they are; because they are Guava immutable types, callers
     * cannot change them later through this object.
     */
    public PersonPopupModel(
            ImmutableSet<? extends Action> actions,
            ImmutableList<BadgeField> visibleDynamicAttributes,
            boolean mayChatWith) {
        super();
        this._actions = actions;
        this._visibleDynamicAttributes = visibleDynamicAttributes;
        this._mayChatWith = mayChatWith;
    }

    /**
     * Leaves every field unset, so getActions, getVisibleDynamicAttributes and isAllowedTo need an
     * instance made by the three-argument constructor.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public PersonPopupModel() {
        super();
    }

    private static final long serialVersionUID = 1L;

    private ImmutableSet<? extends Action> _actions;
    private ImmutableList<BadgeField> _visibleDynamicAttributes;
    private boolean _mayChatWith;

    @Nonnull
    public ImmutableSet<? extends Action> getActions() {
        return _actions;
    }

    @Nonnull
    public ImmutableList<BadgeField> getVisibleDynamicAttributes() {
        return _visibleDynamicAttributes;
    }

    @Override
    public boolean isAllowedTo(Action action) {
        return _actions.contains(action);
    }

    @Override
    public boolean mayChatWith() {
        return _mayChatWith;
    }

    @Override
    public String toString() {
        return "PersonPopupModel ["
                + "actions=" + _actions
                + ", visibleDynamicAttributes=" + _visibleDynamicAttributes
                + ", mayChatWith=" + _mayChatWith
                + "]";
    }

}
