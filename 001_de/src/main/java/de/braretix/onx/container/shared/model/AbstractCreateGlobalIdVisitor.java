package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.ProfileId;

/**
 * Builds the long based ids from longId(); subclasses handle the remaining types.
 */
public abstract class AbstractCreateGlobalIdVisitor implements ItemTypeVisitor<ItemId> {

	/**
	 * @return the numeric id used for the long based id types
	 */
	@SuppressWarnings("boxing")
	protected abstract long longId();

	@Override
	public ProfileId visitProfile() {
		return new ProfileId(longId());
	}

}
