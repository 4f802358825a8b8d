package de.braretix.onx.container.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The breadcrumb of a page, from the root down: the parents (the entity hierarchy above the item, as far as it is
 * known) and the children (the item's own chain of containers down to the item).
 */
public class BreadCrumbViewData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BreadCrumbLink> _parents = new ArrayList<>();

	private List<BreadCrumbLink> _children = new ArrayList<>();

	@Nonnull
	public List<BreadCrumbLink> getParents() {
		return _parents;
	}

	/**
	 * The list is kept, not copied: links added to it later are part of the breadcrumb.
	 */
	public void setParents(@Nonnull final List<BreadCrumbLink> parents) {
		_parents = parents;
	}

	@Nonnull
	public List<BreadCrumbLink> getChildren() {
		return _children;
	}

	/**
	 * The list is kept, not copied: links added to it later are part of the breadcrumb.
	 */
	public void setChildren(@Nonnull final List<BreadCrumbLink> children) {
		_children = children;
	}
}
