package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.like.shared.model.SubscriptionStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * What the entity page may show of an entity even to a user who may not see its details: its info, the actions the
 * user may take (e.g. ask to join), the user's subscription and membership.
 */
public interface EntityDetailsPublicData extends EntityInfo {

	/**
	 * @return the actions the current user may take on the entity
	 */
	@Nonnull
	ImmutableSet<Action> getMay();

	@CheckForNull
	SubscriptionStatus getSubscriptionStatus();

	@Nonnull
	MyMemberStatus getMyMembership();
}
