package de.braretix.onx.common.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

import javax.annotation.Nonnull;

public interface ClientEntityConfig
{
    /**
     * The module that is rendered in the Teaser View in the first region
     */
    @Nonnull
    TeaserType getTeaserLeft();

    /**
     * The module that is rendered in the Teaser View in center region.
     */
    @Nonnull
    TeaserType getTeaserCenter();

    /**
     * The module that is rendered in the Teaser View in the last (right) region.
     */
    @Nonnull
    TeaserType getTeaserRight();

    /**
     * Defines wheter the 'join entity' button opens a pop-up modal.
     */
    boolean isDisplayJoinChildPopupOnJoinEntity();

    @Nonnull
    EntityDurationTimeOption getDurationTimeOption();

    boolean isShowDescriptionInSearchBadge();

    boolean isLogoActivated();

    boolean isIconActivated();

    boolean isEntityTypeActivated();

    boolean isClosingDateActivated();

    boolean isFreetextLocationActivated();

    boolean isParentEntityRequired();

    boolean isNotifyMemberOnLocationChangeActivated();

    boolean isNotifyMemberOnDurationTimeChangeActivated();

    /**
     * The aggregate and stream-to-parents settings come in pairs: whether the option is offered,
     * and what its preset is.
     */
    boolean isShowOptionAggregateWorkstream();

    boolean isDefaultAggregateWorkstream();

    boolean isShowOptionStreamWorkstreamToParents();

    boolean isDefaultStreamWorkstreamToParents();

    boolean isShowNumberOfSubscribers();

    /**
     * A list multimap keeps insertion order per privacy type and may hold the same AuthorityModel
     * more than once.
     */
    ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAvailableRuleAuthNames();

    ParentEntityConfig getParentEntityConfig(EntityType entityType);

    Set<EntityType> getAllowedEntityChildTypes();

    @Nonnull
    IconType getIcon();

    boolean isReleaseProcessMandatory();

    boolean areReviewersMandatoryForRelease();

    boolean isAuthorChangeableOnRelease();

    boolean useTypeAheadForReviewerSelection();

    boolean isTagsEnabled();

    boolean isEnableBrowserSearch();

    /**
     * true if adding content to the entity by clicking the plus-button is enabled
     */
    boolean isAddContentButtonEnabled();

    /**
     * dynamic attribute configuration
     */
    @Nonnull
    ImmutableList<DynamicAttributeConfig> getDynamicAttributesConfig();

    @Nonnull
    ImmutableSet<EntityType> getSuggestParentsForTypes();

    /**
     * Each release field has its own EntityVersionReleaseDataOption, set independently of the
     * others.
     */
    @Nonnull
    EntityVersionReleaseDataOption getReleaseActivationDateVisibility();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseExpirationDateVisibility();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseVersionTypeVisibility();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseChangeMessageVisibility();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility();

    /**
     * entity types that should always be displayed to user in order to select them as parents for a new entity
     */
    @Nonnull
    ImmutableSet<EntityType> getVisibleParentAssignmentTypes();

    boolean isCheckEntityDuplicateName();

    /**
     * Allowed number of reviewers for a version release.
     */
    @Nonnull
    Range getVersionReviewerRange();

    boolean isEntityNamePreset();

    boolean isShowArchiveSearchFilter();

    boolean isShowEntityStatusSearchFilter();

    /**
     * define what's preview images of Workstream messages
     */
    @Nonnull
    WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType();

    boolean isShowSaveButton();

    @Nonnull
    EntityMemberWorkflow getEntityMemberWorkflow();

    /**
     * Keyed by the archive flag. Each key holds a duplicate-free set, and get on a key with no
     * statuses returns an empty set, not null.
     */
    @Nonnull
    ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchiveFlag();

    /**
     * All Parent, Root, Child and Recursive Filters
     */
    @Nonnull
    ImmutableSet<FilterType> getHierarchyFilterTypes();

    /**
     * The ordering of the tabs.
     */
    @Nonnull
    ImmutableList<EntityTab> getEntityTabOrder();

    /**
     * SortType used in the navigator builder
     */
    @Nonnull
    SortType getNavigatorSortType();

    boolean isNavigatorSearchable();

    boolean isRedirectToSurveyOnNewMemberEnabled();

    boolean isTenantSubscriptionVisible();
}
