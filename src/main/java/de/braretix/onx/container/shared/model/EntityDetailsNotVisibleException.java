/*
 * Lets the service signal a hidden entity by throwing while still handing the caller an
 * EntityDetailsPublicData. The EntityInfo getters all forward to the placeholder badge, while the
 * actions, subscription and membership come from the constructor. Nothing is copied out of the
 * placeholder, so it has to stay set for those getters to work.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.like.shared.model.SubscriptionStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Thrown instead of returning the details of an entity the user may not see in detail. It carries what may still be
 * shown: a placeholder badge of the entity, the user's permissions, subscription and membership.
 */
public class EntityDetailsNotVisibleException extends ServiceException implements EntityDetailsPublicData {

	private static final long serialVersionUID = 1L;

	private EntityBadge _placeholder;

	/**
	 * Unlike in EntityDetails this has no empty default, so after the serialization constructor it
	 * is null until deserialization fills the fields.
	 */
	private ImmutableSet<Action> _may;

	private SubscriptionStatus _subscriptionStatus;

	private MyMemberStatus _myMembership;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public EntityDetailsNotVisibleException() {
	}

	public EntityDetailsNotVisibleException(@Nonnull final EntityBadge placeholder, @Nonnull final ImmutableSet<Action> may,
			@Nullable final SubscriptionStatus subscriptionStatus, @Nonnull final MyMemberStatus myMembership) {
		// The message uses the id's string form; an EntityId of 42 gives "The details of entity
		// ENTITY,42 are not visible". The placeholder is dereferenced here, before any field is
		// set, so a null one fails at construction.
		super("The details of entity " + placeholder.getId() + " are not visible");
		_placeholder = placeholder;
		_may = may;
		_subscriptionStatus = subscriptionStatus;
		_myMembership = myMembership;
	}

	@Override
	public ImmutableSet<Action> getMay() {
		return _may;
	}

	@Override
	public SubscriptionStatus getSubscriptionStatus() {
		return _subscriptionStatus;
	}

	@Override
	public MyMemberStatus getMyMembership() {
		return _myMembership;
	}

	/**
	 * From here on each EntityInfo getter forwards to the placeholder and adds no data of its own.
	 */
	@Override
	public EntityId getId() {
		return _placeholder.getId();
	}

	@Override
	public EntityType getType() {
		return _placeholder.getType();
	}

	@Override
	public String getName() {
		return _placeholder.getName();
	}

	@Override
	public String getLogo() {
		return _placeholder.getLogo();
	}

	@Override
	public String getIcon() {
		return _placeholder.getIcon();
	}

	@Override
	public String getSlideshowImage() {
		return _placeholder.getSlideshowImage();
	}

	@Override
	public DateWithoutTimezone getStartAt() {
		return _placeholder.getStartAt();
	}

	@Override
	public DateWithoutTimezone getEndAt() {
		return _placeholder.getEndAt();
	}

	@Override
	public TimeZone getTimeZone() {
		return _placeholder.getTimeZone();
	}

	@Override
	public String getLocation() {
		return _placeholder.getLocation();
	}

	/**
	 * Reports the placeholder's own flag, not whether the details are visible.
	 */
	@Override
	public boolean isVisible() {
		return _placeholder.isVisible();
	}

	@Override
	public EntityMemberWorkflow getMemberWorkflow() {
		return _placeholder.getMemberWorkflow();
	}

	@Override
	public CoreApp getApp() {
		return _placeholder.getApp();
	}

	@Override
	public TenantId getTenantId() {
		return _placeholder.getTenantId();
	}
}
