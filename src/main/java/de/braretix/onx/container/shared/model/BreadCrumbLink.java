package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.Link;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * One step of a breadcrumb: the link to an item on the way to the current page.
 */
public class BreadCrumbLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private Link _link;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public BreadCrumbLink() {
	}

	public BreadCrumbLink(@Nonnull final Link link) {
		_link = link;
	}

	@Nonnull
	public Link getLink() {
		return _link;
	}
}
