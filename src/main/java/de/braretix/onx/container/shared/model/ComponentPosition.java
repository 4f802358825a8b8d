package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.EnumWithLongId;

/**
 * The area of a page (entity page, start page, profile) a component is shown in. The configuration file names the
 * constants; the database stores {@link #getId()}.
 */
public enum ComponentPosition implements EnumWithLongId {

	TOP_LEFT(1),
	TOP_RIGHT(2),
	CENTER(3),
	BOTTOM_LEFT(4),
	BOTTOM_RIGHT(5);

	private final long _id;

	private ComponentPosition(final long id) {
		_id = id;
	}

	@Override
	public long getId() {
		return _id;
	}
}
