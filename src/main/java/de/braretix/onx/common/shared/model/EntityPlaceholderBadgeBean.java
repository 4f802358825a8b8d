/*
 * Stands in for an entity badge that must not be shown. It fills the inherited id, type, name and
 * member workflow from the given values, reports itself as not visible, and returns the same
 * not-visible image path for both logo and icon.
 */
package de.braretix.onx.common.shared.model;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.container.shared.model.EntityBadgeBean;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public class EntityPlaceholderBadgeBean extends EntityBadgeBean {

	private static final long serialVersionUID = 2072268516392094472L;

	@Deprecated
	public EntityPlaceholderBadgeBean() {
		// for serialization
	}

	public EntityPlaceholderBadgeBean(@Nonnull EntityId entityId,
	                                  @Nonnull EntityType type,
	                                  @Nonnull String secretsName,
	                                  @Nonnull EntityMemberWorkflow memberWorkflow) {
		setId(entityId);
		setType(type);
		setName(secretsName);
		setMemberWorkflow(memberWorkflow);
	}

	/**
	 * Takes only the id and type from the teaser; the name comes from placeholderName, not from
	 * the teaser.
	 */
	public EntityPlaceholderBadgeBean(@Nonnull EntityInfo teaser, @Nonnull String placeholderName,
	                                  @Nonnull EntityMemberWorkflow memberWorkflow) {
		this(teaser.getId(), teaser.getType(), placeholderName, memberWorkflow);
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	/**
	 * Logo and icon both resolve to one fixed not-visible image path, whatever the stored fields
	 * hold.
	 */
	@Override
	public String getLogo() {
		return ImageUrlUtil.entityNotVisibleImagePath();
	}

	@Override
	public String getIcon() {
		return ImageUrlUtil.entityNotVisibleImagePath();
	}

}
