package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.LongId;

import javax.annotation.ParametersAreNonnullByDefault;

/** The technical ID of an {@link EntityStatus}. */
@ParametersAreNonnullByDefault
public class EntityStatusId extends LongId {

	private static final long serialVersionUID = 1L;

	public EntityStatusId(final long id) {
		super(id);
	}

	/**
	 * Leaves the id in LongId's no-argument state. Use the long constructor instead.
	 */
	@Deprecated
	public EntityStatusId() {
		// Do not use.
	}
}
