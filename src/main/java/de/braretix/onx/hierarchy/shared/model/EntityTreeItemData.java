package de.braretix.onx.hierarchy.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import de.braretix.onx.container.shared.model.EntityInfo;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Describes a node in the tree, connecting an {@link EntityInfo} with a list of
 * child nodes.
 */
public class EntityTreeItemData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private EntityInfo _entity;

	private boolean _isAdmin;
	private boolean _isMember;
	/**
	 * Passed in separately and never derived from _childs, so it can differ from
	 * getChilds().size().
	 */
	private int _childCount;
	private List<EntityTreeItemData> _childs;

	
	/**
	 * Leaves _childs null, which is why toString guards it against null.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	public EntityTreeItemData() {
	}
	
	/**
	 * Takes isMember before isAdmin, the reverse of the field order; swapping two boolean
	 * arguments still compiles.
	 */
	public EntityTreeItemData(@Nonnull EntityInfo entity, boolean isMember, boolean isAdmin, int childCount) {
		// Starts empty and mutable; getChilds hands out this same list, so changes made through it
		// show up here.
		_childs = Lists.newLinkedList();
		_entity = entity;
		_isAdmin = isAdmin;
		_isMember = isMember;
		_childCount = childCount;
	}

	@Nonnull
	public EntityInfo getEntity() {
		return _entity;
	}

	public boolean isAdmin() {
		return _isAdmin;
	}

	public boolean isMember() {
		return _isMember;
	}

	public int getChildCount() {
		return _childCount;
	}
	
	/**
	 * The direct children of this node (other nodes in the tree).
	 * Always empty until child nodes are added to this node using {@link #addChild(EntityTreeItemData)}.
	 */
	@Nonnull
	public List<EntityTreeItemData> getChilds() {
		return _childs;
	}
	
	/**
	 * Adds a node to {@link #getChilds()}.
	 */
	public void addChild(@Nonnull EntityTreeItemData data) {
		// Duplicates are not rejected; a node added twice appears twice.
		_childs.add(data);
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("entity", _entity)
				.add("isAdmin", _isAdmin)
				.add("isMember", _isMember)
				.add("childCount", _childCount)
				// lists might be large
				.add("childs", _childs==null ? null : _childs.size())
				.toString();
	}
	
}
