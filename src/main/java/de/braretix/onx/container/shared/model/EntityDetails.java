/*
 * Combines the badge fields inherited from EntityBadgeBean with the stored DBEntity and the
 * current user's view of it. The constructor sets the fixed data, and the permissions,
 * subscription, inheritance flags, components and assignee are filled afterwards through setters.
 * Together with EntityDetailsNotVisibleException it implements EntityDetailsPublicData, so the
 * page can read membership, actions and subscription from either of them.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.OptionsItem;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Everything the entity page shows of one entity for the current user: the entity's info, its stored data, the
 * user's membership and permissions, the visible components and versions.
 */
public class EntityDetails extends EntityBadgeBean implements EntityDetailsPublicData {

	private static final long serialVersionUID = 1L;

	private DBEntity _dbEntity;

	private MyMemberStatus _myMembership;

	private ImmutableList<OptionsItem> _optionsItems = ImmutableList.of();

	private int _profileCount;

	private int _visibleHierarchyChildrenCount;

	/**
	 * The actions and the components start empty, so their non-null getters hold before setMay or
	 * setComponents is called.
	 */
	private ImmutableSet<Action> _may = ImmutableSet.of();

	private SubscriptionStatus _subscriptionStatus;

	private boolean _showInheritedAdmins;

	private boolean _showInheritedMembers;

	private ImmutableMap<ComponentType, ComponentModel> _components = ImmutableMap.of();

	private PersonTeaserModel _assignee;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public EntityDetails() {
	}

	/**
	 * Linked entities, version and last public version from the badge stay at their defaults here;
	 * only the description is filled.
	 */
	public EntityDetails(@Nonnull final DBEntity dbEntity, @Nonnull final MyMemberStatus myMembership,
			@Nonnull final ImmutableList<OptionsItem> optionsItems, final int profileCount,
			final int visibleHierarchyChildrenCount) {
		_dbEntity = dbEntity;
		_myMembership = myMembership;
		_optionsItems = optionsItems;
		_profileCount = profileCount;
		_visibleHierarchyChildrenCount = visibleHierarchyChildrenCount;
		// Copies the stored description into the inherited badge field, so getDescription answers
		// from the badge as in any other EntityBadge; a later change to the DBEntity's description
		// does not reach it.
		setDescription(dbEntity.getDescription());
	}

	@Nonnull
	public DBEntity getDBEntity() {
		return _dbEntity;
	}

	@Nonnull
	@Override
	public MyMemberStatus getMyMembership() {
		return _myMembership;
	}

	@Nonnull
	public ImmutableList<OptionsItem> getOptionsItems() {
		return _optionsItems;
	}

	/**
	 * @return the number of visible member profiles of the entity
	 */
	public int getProfileCount() {
		return _profileCount;
	}

	/**
	 * @return the number of visible, not archived direct children in the entity hierarchy
	 */
	public int getVisibleHierarchyChildrenCount() {
		return _visibleHierarchyChildrenCount;
	}

	/**
	 * Reads through the held DBEntity on each call rather than keeping a copy, so it needs
	 * _dbEntity, which only the main constructor or deserialization sets.
	 */
	@CheckForNull
	public DateWithoutTimezone getClosingDate() {
		return _dbEntity.getClosingDate();
	}

	/**
	 * @return the tab the entity page opens with, null for the configured default
	 */
	@CheckForNull
	public EntityTab getDefaultTab() {
		return _dbEntity.getDefaultTab();
	}

	/**
	 * @return the actions the current user may take on the entity
	 */
	@Nonnull
	@Override
	public ImmutableSet<Action> getMay() {
		return _may;
	}

	/**
	 * Replaces the whole set, so the caller passes the complete actions rather than additions.
	 */
	public void setMay(@Nonnull final ImmutableSet<Action> may) {
		_may = may;
	}

	@CheckForNull
	@Override
	public SubscriptionStatus getSubscriptionStatus() {
		return _subscriptionStatus;
	}

	/**
	 * Null is allowed and makes getSubscriptionStatus return null.
	 */
	public void setSubscriptionStatus(@Nullable final SubscriptionStatus subscriptionStatus) {
		_subscriptionStatus = subscriptionStatus;
	}

	/**
	 * The two flags are independent and both false until set.
	 */
	public boolean isShowInheritedAdmins() {
		return _showInheritedAdmins;
	}

	public void setShowInheritedAdmins(final boolean showInheritedAdmins) {
		_showInheritedAdmins = showInheritedAdmins;
	}

	public boolean isShowInheritedMembers() {
		return _showInheritedMembers;
	}

	public void setShowInheritedMembers(final boolean showInheritedMembers) {
		_showInheritedMembers = showInheritedMembers;
	}

	@Nonnull
	public ImmutableMap<ComponentType, ComponentModel> getComponents() {
		return _components;
	}

	/**
	 * Keyed by component type, so each type has at most one model.
	 */
	public void setComponents(@Nonnull final ImmutableMap<ComponentType, ComponentModel> components) {
		_components = components;
	}

	@CheckForNull
	public PersonTeaserModel getAssignee() {
		return _assignee;
	}

	/**
	 * Null clears the assignee.
	 */
	public void setAssignee(@Nullable final PersonTeaserModel assignee) {
		_assignee = assignee;
	}
}
