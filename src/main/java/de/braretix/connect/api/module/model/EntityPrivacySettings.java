/*
 * Holds an entity's privacy settings as four sets of strings (visibility, joining, join-request
 * and inviting rules) plus two workstream flags, in a serializable object with read-only getters.
 * Instances are normally built through from(), which copies everything out of the container's
 * EntityInfoTabPrivacySettings.
 */
package de.braretix.connect.api.module.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityPrivacySettings
	implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * The empty-set initializers never outlast construction, because the single constructor
	 * assigns all four sets. A set is empty only when an empty set is passed in.
	 */
	private ImmutableSet<String> _visibilityRules = ImmutableSet.of();

	private ImmutableSet<String> _joiningRules = ImmutableSet.of();

	private ImmutableSet<String> _joinRequestRules = ImmutableSet.of();

	private ImmutableSet<String> _invitingRules = ImmutableSet.of();

	/**
	 * Both flags are final, while the sets are not; no shown code reassigns a set after the
	 * constructor.
	 */
	private final boolean _workstreamPublicRolesExists;

	private final boolean _workstreamPublicVisible;

	/**
	 * The argument order is public-visible first, then public-roles-exists, which is the reverse
	 * of the field order. from() passes them in this order.
	 */
	public EntityPrivacySettings(
		final ImmutableSet<String> visibilityRules,
		final ImmutableSet<String> joiningRules,
		final ImmutableSet<String> joinRequestRules,
		final ImmutableSet<String> invitingRules,
		final boolean workstreamPublicVisible,
		final boolean workstreamPublicRolesExists)
	{
		this._visibilityRules = visibilityRules;
		this._joiningRules = joiningRules;
		this._joinRequestRules = joinRequestRules;
		this._invitingRules = invitingRules;
		this._workstreamPublicVisible = workstreamPublicVisible;
		this._workstreamPublicRolesExists = workstreamPublicRolesExists;
	}

	@Nonnull
	public ImmutableSet<String> getVisibilityRules()
	{
		return this._visibilityRules;
	}

	@Nonnull
	public ImmutableSet<String> getJoiningRules()
	{
		return this._joiningRules;
	}

	@Nonnull
	public ImmutableSet<String> getJoinRequestRules()
	{
		return this._joinRequestRules;
	}

	@Nonnull
	public ImmutableSet<String> getInvitingRules()
	{
		return this._invitingRules;
	}

	public boolean isWorkstreamPublicVisible()
	{
		return this._workstreamPublicVisible;
	}

	public boolean isWorkstreamPublicRolesExists()
	{
		return this._workstreamPublicRolesExists;
	}

	/**
	 * Copies the four rule sets and the two workstream flags from the container model, passing
	 * each set by reference.
	 */
	public static EntityPrivacySettings from(
		final EntityInfoTabPrivacySettings settings)
	{
		// The flags are read in the same visible-then-roles order the constructor expects. Because
		// both are plain booleans, swapping the two lines would still compile but would exchange
		// their values.
		return new EntityPrivacySettings(
			settings.getVisibilityRules(),
			settings.getJoiningRules(),
			settings.getJoinRequestRules(),
			settings.getInvitingRules(),
			settings.isWorkstreamPublicVisible(),
			settings.isWorkstreamPublicRolesExists());
	}

}
