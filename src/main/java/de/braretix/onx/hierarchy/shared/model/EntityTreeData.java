/*
 * Serializable value object describing a hierarchy: a list of root nodes (each holding its own
 * children), the set of entity types available and a set of fixed entity ids. The full constructor
 * sets all three once, and the getters hand the same instances back. The no-arg constructor leaves
 * every field null, which is why toString checks each one for null.
 */
package de.braretix.onx.hierarchy.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Describes a hierarchy of entities and the available
 * {@link #getEntityTypes() types}.
 */
public class EntityTreeData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the top level of the tree; deeper levels are reached through each node's own child
	 * list.
	 */
	private ImmutableList<EntityTreeItemData> _childTree;
	private ImmutableSet<EntityType> _entityTypes;
	private ImmutableSet<EntityId> _fixedItems;

	
	@SuppressWarnings("unused")
	@Deprecated
	public EntityTreeData() {
	}
	
	public EntityTreeData(@Nonnull ImmutableList<EntityTreeItemData> childTree,
			@Nonnull ImmutableSet<EntityType> entityTypes, @Nonnull ImmutableSet<EntityId> fixedItems) {
		super();
		_childTree = childTree;
		_entityTypes = entityTypes;
		_fixedItems = fixedItems;
	}

	@Nonnull
	public ImmutableList<EntityTreeItemData> getChildTree() {
		return _childTree;
	}

	@Nonnull
	public ImmutableSet<EntityType> getEntityTypes() {
		return _entityTypes;
	}
	
	@Nonnull
	public ImmutableSet<EntityId> getFixedItems() {
		return _fixedItems;
	}

	@Override
	public String toString() {
		// Prints only collection sizes, e.g. "childTree=3", and prints null for fields the no-arg
		// constructor left unset.
		return MoreObjects.toStringHelper(this)
				// lists might be large
				.add("childTree", _childTree==null ? null : _childTree.size())
				.add("entityTypes", _entityTypes==null ? null : _entityTypes.size())
				.add("fixedItems", _fixedItems==null ? null : _fixedItems.size())
				.toString();
	}
	
}
