package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An entity as shown in lists and teasers: its info plus description, parents and versions.
 */
public interface EntityBadge extends EntityInfo {

	@CheckForNull
	String getDescription();

	/**
	 * @return the parent entities, empty if they were not loaded
	 */
	@Nonnull
	ImmutableList<EntityInfo> getLinkedEntities();

	/**
	 * @return the version the current user sees, null if the entity type has no versions or it was not loaded
	 */
	@CheckForNull
	EntityVersionClientModel getVersion();

	/**
	 * @return the last published version, null if there is none or it was not loaded
	 */
	@CheckForNull
	EntityVersionClientModel getLastPublicVersion();
}
