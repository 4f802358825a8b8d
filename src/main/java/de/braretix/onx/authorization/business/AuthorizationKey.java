/*
 * Authorization key for an optional item, an optional person and one action, whose component type
 * is taken from the action.
 */
package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class AuthorizationKey<I extends Item<?>, A extends Action> extends BaseAuthorizationKey<I, A> {

	public AuthorizationKey(@Nullable final I item,
			@Nullable final DBPerson person,
			@Nonnull final ImmutableSet<? extends Role> defaultRolesForNullUsers, @Nonnull final A action) {
		super(item, person, defaultRolesForNullUsers, action);
	}

	public AuthorizationKey(@Nullable final I item,
			@Nullable final DBPerson person,
			@Nonnull final A action) {
		// Without explicit roles, the key uses NO_ROLES, the empty set, as the default roles for a
		// null person.
		this(item, person, BasePersonIndependentAuthorizationContext.NO_ROLES, action);
	}
	
	@Override
	public ComponentType getComponentType() {
		// Replaces the base class's null with the action's own component type.
		return getAdditional().getComponentType();
	}
}
