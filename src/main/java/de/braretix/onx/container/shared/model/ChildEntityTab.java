package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * The tab that lists the child entities of one entity type. Its name is "CHILD_" followed by the type's name, which
 * EntityTabUtils.fromName reads back.
 */
public class ChildEntityTab implements EntityTab {

	private static final long serialVersionUID = 1L;

	private EntityType _childType;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public ChildEntityTab() {
	}

	public ChildEntityTab(@Nonnull final EntityType childType) {
		_childType = childType;
	}

	@Nonnull
	public EntityType getChildType() {
		return _childType;
	}

	@Override
	public String getName() {
		return DynamicEntityTabCreator.CHILD_ENTITIES.getName() + SEPARATOR + _childType.name();
	}

	@Override
	public <T> T accept(final EntityTabVisitor<T> thatVisitor) {
		return thatVisitor.visitChildEntities(_childType);
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj || obj instanceof ChildEntityTab && _childType.equals(((ChildEntityTab) obj)._childType);
	}

	@Override
	public int hashCode() {
		return _childType.hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
