/*
 * Immutable sub-filter holding one entity id that dispatches to visitInheritMemberSubFilter.
 * Equality and hash code depend only on that id.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class InheritMemberSubFilter implements SubFilter
{
	private static final long serialVersionUID = 1L;

	private final EntityId _entityId;

	public InheritMemberSubFilter(@Nonnull final EntityId entityId)
	{
        _entityId = entityId;
    }

	@Nonnull
	public EntityId getEntityId()
	{
		return _entityId;
	}

	@Override
	public <T> T accept(final SubFilterVisitor<T> visitor)
	{
		return visitor.visitInheritMemberSubFilter(this);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(_entityId);
	}

	/**
	 * Equal only to another InheritMemberSubFilter with the same id. An InheritAdminSubFilter
	 * holding the same id is not equal.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		return this == obj
			|| obj != null
			&& obj instanceof InheritMemberSubFilter
				&& Objects.equal(_entityId, ((InheritMemberSubFilter) obj)._entityId);
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("entityId", _entityId)
			.toString();
	}

}
