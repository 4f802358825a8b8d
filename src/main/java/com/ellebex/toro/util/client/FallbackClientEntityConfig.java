/*
 * Answers every entity-configuration query with a fixed default and keeps no state, so its methods
 * can be called in any order and always give the same result. Most feature flags are off.
 * Collection-valued settings come back as empty immutable collections. The release dialog shows
 * the activation date, expiration date and reviewer comment, and requires the version type and
 * change message. A few switches are on: tags, duplicate-name checking, type-ahead reviewer
 * selection, the add-content button and the save button.
 */
package com.ellebex.toro.util.client;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

/**
 * A single enum constant gives one shared instance, and because the enum has no fields every
 * caller sees identical answers.
 */
public enum FallbackClientEntityConfig implements ClientEntityConfig {
	INSTANCE;

	@Override
	public TeaserType getTeaserLeft() {
		// The left, centre and right teaser slots all return the same static teaser, so no slot
		// differs from the others.
		return StaticTeaser.ICON_WITH_TEASER_TEXT;
	}

	@Override
	public TeaserType getTeaserCenter() {
		return StaticTeaser.ICON_WITH_TEASER_TEXT;
	}

	@Override
	public TeaserType getTeaserRight() {
		return StaticTeaser.ICON_WITH_TEASER_TEXT;
	}

	@Override
	public boolean isDisplayJoinChildPopupOnJoinEntity() {
		return false;
	}

	@Override
	public EntityDurationTimeOption getDurationTimeOption() {
		return EntityDurationTimeOption.OFF;
	}

	public boolean isShowDescriptionInSearchBadge() {
		return false;
	}

	@Override
	public boolean isLogoActivated() {
		return false;
	}

	@Override
	public boolean isIconActivated() {
		return false;
	}

	public boolean isEntityTypeActivated() {
		return false;
	}

	@Override
	public boolean isClosingDateActivated() {
		return false;
	}

	@Override
	public boolean isFreetextLocationActivated() {
		return false;
	}

	@Override
	public boolean isParentEntityRequired() {
		return false;
	}

	@Override
	public boolean isNotifyMemberOnLocationChangeActivated() {
		return false;
	}

	@Override
	public boolean isNotifyMemberOnDurationTimeChangeActivated() {
		return false;
	}

	public boolean isShowOptionAggregateWorkstream() {
		return false;
	}

	public boolean isDefaultAggregateWorkstream() {
		return false;
	}

	public boolean isShowOptionStreamWorkstreamToParents() {
		return false;
	}

	public boolean isDefaultStreamWorkstreamToParents() {
		return false;
	}

	@Override
	public boolean isShowNumberOfSubscribers() {
		return false;
	}

	@Override
	public ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAvailableRuleAuthNames() {
		// An empty multimap means no privacy type has any rule authority listed.
		return ImmutableListMultimap.of();
	}

	@Override
	public ParentEntityConfig getParentEntityConfig(final EntityType parentEntityType) {
		// A new ParentEntityConfig is built on each call; it echoes the given parent type, sets
		// both numeric arguments to 0 and all four flags to false.
		return new ParentEntityConfig(parentEntityType, 0, 0, false, false, false, false);
	}

	public Set<EntityType> getAllowedEntityChildTypes() {
		// An empty set, so no child entity type is listed as allowed.
		return ImmutableSet.of();
	}

	@Override
	public IconType getIcon() {
		return IconType.SITEMAP;
	}

	@Override
	public boolean areReviewersMandatoryForRelease() {
		return false;
	}

	@Override
	public boolean useTypeAheadForReviewerSelection() {
		// Reviewer selection uses type-ahead even though reviewers are not mandatory for release.
		return true;
	}

	public boolean isReleaseProcessMandatory() {
		return false;
	}

	@Override
	public boolean isTagsEnabled() {
		// Tags stay enabled while most other optional features return false.
		return true;
	}

	@Override
	public boolean isEnableBrowserSearch() {
		return false;
	}

	@Override
	public ImmutableList<DynamicAttributeConfig> getDynamicAttributesConfig() {
		return ImmutableList.of();
	}

	public ImmutableSet<EntityType> getSuggestParentsForTypes() {
		return ImmutableSet.of();
	}

	@Override
	public boolean isAuthorChangeableOnRelease() {
		return false;
	}

	public boolean isAddContentButtonEnabled() {
		return true;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseActivationDateVisibility() {
		return EntityVersionReleaseDataOption.VISIBLE;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseExpirationDateVisibility() {
		return EntityVersionReleaseDataOption.VISIBLE;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseVersionTypeVisibility() {
		// Version type and change message are MANDATORY, while the activation date, expiration
		// date and reviewer comment are only VISIBLE.
		return EntityVersionReleaseDataOption.MANDATORY;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseChangeMessageVisibility() {
		return EntityVersionReleaseDataOption.MANDATORY;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility() {
		return EntityVersionReleaseDataOption.VISIBLE;
	}

	public ImmutableSet<EntityType> getVisibleParentAssignmentTypes() {
		return ImmutableSet.of();
	}

	@Override
	public boolean isCheckEntityDuplicateName() {
		return true;
	}

	@Override
	public Range getVersionReviewerRange() {
		// The reviewer count range is taken directly from a shared Range constant rather than
		// built here.
		return Range.UNRESTRICTED_NON_ZERO;
	}

	public boolean isEntityNamePreset() {
		return false;
	}

	public boolean isShowArchiveSearchFilter() {
		return false;
	}

	public boolean isShowSaveButton() {
		return true;
	}

	@Override
	public EntityMemberWorkflow getEntityMemberWorkflow() {
		// This setting delegates to EntityMemberWorkflow.getDefault() instead of naming a
		// constant, so it follows whatever that method returns.
		return EntityMemberWorkflow.getDefault();
	}

	public ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchiveFlag() {
		// An empty multimap, so no entity status is mapped for either value of the archive flag.
		return ImmutableSetMultimap.of();
	}

	public boolean isShowEntityStatusSearchFilter() {
		return false;
	}

	@Override
	public ImmutableList<EntityTab> getEntityTabOrder() {
		// An empty tab order list.
		return ImmutableList.of();
	}

	@Override
	public boolean isRedirectToSurveyOnNewMemberEnabled() {
		return false;
	}


	/**
	 * Without a configuration the tenant subscription is not offered.
	 */
	@Override
	public boolean isTenantSubscriptionVisible() {
		return false;
	}

	/**
	 * Without a configuration a message shows the image of its author.
	 */
	@Override
	public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType() {
		return WorkstreamMessageImagePresentationType.AUTHOR;
	}

	@Override
	public ImmutableSet<FilterType> getHierarchyFilterTypes() {
		// An empty set, so no filter type is offered for the hierarchy.
		return ImmutableSet.of();
	}

	@Override
	public SortType getNavigatorSortType() {
		// The navigator is sorted alphabetically but cannot be searched.
		return SortType.ALPHABETICAL;
	}

	@Override
	public boolean isNavigatorSearchable() {
		return false;
	}
}
