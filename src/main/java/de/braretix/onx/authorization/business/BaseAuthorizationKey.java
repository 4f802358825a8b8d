package de.braretix.onx.authorization.business;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Key that describes the authorization for a given item and action and
 * potentially specific person.
 */
public class BaseAuthorizationKey<I extends Item<?>, T> extends AbstractImmutableEqualsObject {

	/**
	 * Returns the linked item.
	 */
	public static final Function<BaseAuthorizationKey<?, ?>, Item<?>> GET_ITEM = new Function<BaseAuthorizationKey<?, ?>, Item<?>>() {
		@Override
		public Item<?> apply(final BaseAuthorizationKey<?, ?> input) {
			// A null key gives null, and so does a key without an item. GET_ITEM_ID is composed on
			// top of this function.
			return input != null ? input.getItem() : null;
		}
	};

	/**
	 * Returns the id of the linked item.
	 */
	public static final Function<BaseAuthorizationKey<?, ?>, ItemId> GET_ITEM_ID = Functions.compose(Identifiables.toId(), GET_ITEM);

	/**
	 * Item and person may be null; additional and the default roles are expected to be non-null.
	 */
	private final I _item;
	private final DBPerson _person;
	private final T _additional;
	private final ImmutableSet<? extends Role> _defaultRolesForNullUsers;

	public BaseAuthorizationKey(@Nullable final I item, @Nullable final DBPerson person,
			@Nonnull final ImmutableSet<? extends Role> defaultRolesForNullUsers, @Nonnull final T additional) {
		// The super constructor receives the ids of item and person rather than the objects, plus
		// the additional object and the default roles. A field added later is not passed along
		// unless it is added to this call.
		super(Identifiables.getIdFromNullable(item), Identifiables.getIdFromNullable(person), additional,
				defaultRolesForNullUsers);
		_item = item;
		_person = person;
		_defaultRolesForNullUsers = defaultRolesForNullUsers;
		_additional = additional;
	}

	/**
	 * @return The linked item.
	 */
	@CheckForNull
	public final I getItem() {
		return _item;
	}

	/**
	 * @return The linked person.
	 */
	@CheckForNull
	public final DBPerson getPerson() {
		return _person;
	}
	
	/**
	 * @return The {@link ComponentType} of the key, or null.
	 */
	@CheckForNull
	public ComponentType getComponentType() {
		// The base key has no component type; AuthorizationKey overrides this with the action's
		// type.
		return null;
	}

	/**
	 * @return The additional object, e.g. an {@link Action}.
	 */
	@Nonnull
	public final T getAdditional() {
		return _additional;
	}
	
	/**
	 * @return The default Roles that are assumed, when the person is null.
	 */
	@Nonnull
	public ImmutableSet<? extends Role> getDefaultRolesForNullUsers(){
		// These roles stand in for a missing person; a key with a person still carries them.
		return _defaultRolesForNullUsers;
	}
}
