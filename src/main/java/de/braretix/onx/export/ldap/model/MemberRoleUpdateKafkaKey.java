/*
 * A message key that names a person, an entity and a member role. toString writes it as
 * "person@role,entity", and parse splits that text back into its parts, checking the separator
 * counts and both ids.
 */
package de.braretix.onx.export.ldap.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MemberRoleUpdateKafkaKey
{
	@Nonnull
	final PersonId _personId;
	@Nonnull
	final EntityId _entityId;
	@Nonnull
	final EntityMemberRole _entityMemberRole;

	public MemberRoleUpdateKafkaKey(final PersonId personId, final EntityId entityId,
	    final EntityMemberRole entityMemberRole)
	{
		_personId = personId;
		_entityId = entityId;
		_entityMemberRole = entityMemberRole;
	}

	@Nonnull
	public PersonId getPersonId()
	{
		return _personId;
	}

	@Nonnull
	public EntityId getEntityId()
	{
		return _entityId;
	}

	@Nonnull
	public EntityMemberRole getEntityMemberRole()
	{
		return _entityMemberRole;
	}

	/**
	 * For example, person id p, role name R and entity id e give "p@R,e"; parse depends on this
	 * separator layout.
	 */
	@Override
	public String toString()
	{
		return _personId.getId() + "@" + _entityMemberRole.getName() + "," + _entityId.getId();
	}

	@Nonnull
	public static MemberRoleUpdateKafkaKey parse(final String string)
	{
		// The key must contain exactly one "@". Since split drops trailing empty strings, "a@b@c"
		// gives 3 parts and "p@" gives 1, and both are rejected.
		final String[] keyParts = string.split("@");
		if (keyParts.length != 2)
		{
			throw new InvalidMemberRoleUpdateKafkaKeyException(string);
		}

		final PersonId personId = PersonId.parse(keyParts[0]);
		if (personId == null)
		{
			throw new InvalidMemberRoleUpdateKafkaKeyException(string);
		}

		// The part after "@" must hold exactly one comma, with the role before it and the entity
		// id after it.
		final String[] entityParts = keyParts[1].split(",");
		if (entityParts.length != 2)
		{
			throw new InvalidMemberRoleUpdateKafkaKeyException(string);
		}

		// The role is not null-checked like the ids are, so a round trip relies on valueOf
		// accepting the text that getName wrote in toString.
		final EntityMemberRole entityMemberRole = EntityMemberRole.valueOf(entityParts[0]);
		final EntityId entityId = EntityId.parse(entityParts[1]);
		if (entityId == null)
		{
			throw new InvalidMemberRoleUpdateKafkaKeyException(string);
		}

		return new MemberRoleUpdateKafkaKey(personId, entityId, entityMemberRole);
	}
}
