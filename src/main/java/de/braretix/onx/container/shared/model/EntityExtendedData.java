package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The settings of an entity that are edited apart from its base data: the privacy of its links to parent entities
 * and who may invite to it and send its newsletter.
 */
public class EntityExtendedData implements Serializable {

	private static final long serialVersionUID = 1L;

	private EntityId _entityId;

	private List<DBEntityLinkedEntityPrivacy> _privacyData = new ArrayList<>();

	private ImmutableSet<String> _invitingRule = ImmutableSet.of();

	private ImmutableSet<String> _newsletterRule = ImmutableSet.of();

	/**
	 * For serialization only.
	 */
	@Deprecated
	public EntityExtendedData() {
	}

	public EntityExtendedData(@Nonnull final EntityId entityId, @Nonnull final List<DBEntityLinkedEntityPrivacy> privacyData,
			@Nonnull final ImmutableSet<String> invitingRule, @Nonnull final ImmutableSet<String> newsletterRule) {
		_entityId = entityId;
		_privacyData = privacyData;
		_invitingRule = invitingRule;
		_newsletterRule = newsletterRule;
	}

	@Nonnull
	public EntityId getEntityId() {
		return _entityId;
	}

	/**
	 * @return the privacy settings of the links to the parent entities
	 */
	@Nonnull
	public List<DBEntityLinkedEntityPrivacy> getPrivacyData() {
		return _privacyData;
	}

	/**
	 * @return the names of the authorities that may invite persons to the entity
	 */
	@Nonnull
	public ImmutableSet<String> getInvitingRule() {
		return _invitingRule;
	}

	/**
	 * @return the names of the authorities that may send the entity's newsletter
	 */
	@Nonnull
	public ImmutableSet<String> getNewsletterRule() {
		return _newsletterRule;
	}
}
