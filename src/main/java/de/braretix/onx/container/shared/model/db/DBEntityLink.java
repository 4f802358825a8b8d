/*
 * Represents a link from one entity (_entityId) to another (_linkedEntityId), carrying two
 * inheritance flags for admins and members. Equality and hashing use all four fields, so links to
 * the same target that differ in source or in either flag are distinct. The two predicates each
 * test one flag and give false for null. CLONE_PARENT_SIDE builds a new link carrying only the
 * target and the flags.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nullable;

public final class DBEntityLink
	implements Serializable
{
	/**
	 * A null link yields false, so filtering a list that contains nulls drops them along with the
	 * links without this flag.
	 */
	public static final Predicate<DBEntityLink> INHERITS_MEMBERS = new Predicate<DBEntityLink>()
	{
		@Override
		public boolean apply(@Nullable final DBEntityLink input)
		{
			return input != null && input.isInheritsMembers();
		}
	};
	public static final Predicate<DBEntityLink> INHERITS_ADMIN = new Predicate<DBEntityLink>()
	{
		@Override
		public boolean apply(@Nullable final DBEntityLink input)
		{
			return input != null && input.isInheritsAdmins();
		}
	};
	
	/**
	 * Copies only the linked id and both flags through the three-argument constructor, leaving
	 * _entityId null on the copy. The copy therefore equals its input only when the input's
	 * _entityId was also null.
	 */
	public static final Function<DBEntityLink, DBEntityLink> CLONE_PARENT_SIDE = new NullPermeableFunction<DBEntityLink, DBEntityLink>()
	{
		@Override
		protected DBEntityLink applySafe(final DBEntityLink input)
		{
			return new DBEntityLink(input.getLinkedEntityId(), input.isInheritsAdmins(), input.isInheritsMembers());
		}
	};
	
	private static final long serialVersionUID = 1L;
	private EntityId _entityId;
	private EntityId _linkedEntityId;
	private boolean _inheritsAdmins;
	private boolean _inheritsMembers;
	
	public DBEntityLink()
	{
	}
	
	public DBEntityLink(final EntityId linkedEntityId, final boolean inheritsAdmins, final boolean inheritsMembers)
	{
		_linkedEntityId = linkedEntityId;
		_inheritsAdmins = inheritsAdmins;
		_inheritsMembers = inheritsMembers;
	}
	
	public EntityId getEntityId()
	{
		return _entityId;
	}
	
	public void setEntityId(final EntityId entityId)
	{
		_entityId = entityId;
	}
	
	public void setLinkedEntityId(final EntityId linkedEntityId)
	{
		_linkedEntityId = linkedEntityId;
	}
	
	public EntityId getLinkedEntityId()
	{
		return _linkedEntityId;
	}
	
	public boolean isInheritsAdmins()
	{
		return _inheritsAdmins;
	}
	
	public void setInheritsAdmins(final boolean inheritsAdmins)
	{
		_inheritsAdmins = inheritsAdmins;
	}
	
	public boolean isInheritsMembers()
	{
		return _inheritsMembers;
	}
	
	public void setInheritsMembers(final boolean inheritsMembers)
	{
		_inheritsMembers = inheritsMembers;
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same four fields that equals compares, so equal links always have equal hash
		// codes.
		return Objects.hashCode(_entityId, _linkedEntityId, _inheritsAdmins, _inheritsMembers);
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		// Returns true at once for the same instance. Otherwise it checks the type, then the
		// target, source and flags in that order. The instanceof test also makes a null argument
		// give false.
		return this == obj || obj instanceof DBEntityLink &&
			isSameLinkedEntity((DBEntityLink) obj) &&
			isSameChildEntity((DBEntityLink) obj) &&
			hasSameInheritance((DBEntityLink) obj);
	}
	
	/**
	 * Compares target ids with Guava's Objects.equal, so two null targets count as the same; a
	 * null other link gives false.
	 */
	public boolean isSameLinkedEntity(final DBEntityLink other)
	{
		return other != null && Objects.equal(_linkedEntityId, other._linkedEntityId);
	}
	
	public boolean isSameChildEntity(final DBEntityLink other)
	{
		return other != null && Objects.equal(_entityId, other._entityId);
	}
	
	public boolean hasSameInheritance(final DBEntityLink other)
	{
		return other != null && _inheritsAdmins == other._inheritsAdmins && _inheritsMembers == other._inheritsMembers;
	}
	
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("entityId", _entityId)
			.add("linkedEntityId", _linkedEntityId)
			.add("inheritsAdmins", _inheritsAdmins)
			.add("inheritsMembers", _inheritsMembers)
			.toString();
	}
}
