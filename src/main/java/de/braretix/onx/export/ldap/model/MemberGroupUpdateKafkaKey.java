/*
 * A message key that holds only an entity id. toString writes the id's string form, and parse
 * reads that form back.
 */
package de.braretix.onx.export.ldap.model;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MemberGroupUpdateKafkaKey
{
	@Nonnull
	private final EntityId _entityId;

	public MemberGroupUpdateKafkaKey(final EntityId entityId)
	{
		_entityId = entityId;
	}

	@Nonnull
	public EntityId getEntityId()
	{
		return _entityId;
	}

	@Override
	public String toString()
	{
		return _entityId.toString();
	}

	/**
	 * This never returns null: a null result from EntityId.parse becomes
	 * InvalidMemberGroupUpdateKafkaKeyException, which carries the input.
	 */
	@Nonnull
	public static MemberGroupUpdateKafkaKey parse(final String string)
	{
		final EntityId entityId = EntityId.parse(string);
		if (entityId == null)
		{
			throw new InvalidMemberGroupUpdateKafkaKeyException(string);
		}

		return new MemberGroupUpdateKafkaKey(entityId);
	}
}
