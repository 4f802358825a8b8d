package de.braretix.onx.common.business.configfile;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Get configuration for entities.
 */
@ParametersAreNonnullByDefault
public interface EntityConfigService {

  /**
   * @return the order of all entity types. All known configured entity types
   *         are returned, all other values of the enum are added at the end.
   */
  @Nonnull
  ImmutableSet<EntityType> getOrderedEntityTypes();

  /**
   * @return the order of activated entity types. All known configured entity
   *         types are returned, all other values of the enum are added at the
   *         end.
   */
  @Nonnull
  ImmutableSet<EntityType> getOrderedActivatedEntityTypes();

  /**
   * Checks if the given entity type is defined.
   * 
   * @param entityType
   *          the entity type
   * @return <code>true</code> if the given entity type is defined,
   *         <code>false</code> in all other cases.
   */
  boolean entityTypeDefined(EntityType entityType);

  /**
   * @return the duration time option for given EntityType.
   */
  @Nonnull
  EntityDurationTimeOption getDurationTimeOption(EntityType entityType);

  /**
   * @return Is closing date activated for given EntityType.
   */
  boolean closingDateActivated(EntityType entityType);

  /**
   * @return if a free text value is allowed in the location drop down menu.
   */
  boolean freetextLocationActivated(EntityType entityType);

  /**
   * @return is a parent Entity required when creating a new Entity.
   */
  boolean linkedEntityRequired(EntityType entityType);

  /**
   * @return is member web channel notification activated for location change.
   */
  boolean notifyMemberOnLocationChangeActivated(EntityType entityType);

  /**
   * @return is member web channel notification activated for duration time
   *         change.
   */
  boolean notifyMemberOnDurationTimeChangeActivated(EntityType entityType);

  /**
   * @return is member web channel notification activated for delete event.
   */
  boolean notifyMemberOnDeleteActivated(EntityType entityType);

  /**
   * @return Is logo upload activated in this type.
   */
  boolean logoActivated(EntityType entityType);

  /**
   * @return Is icon selection activated for this type.
   */
  boolean iconActivated(EntityType entityType);

  /**
   * @return Is the Admin allowed to delete entity of this type.
   */
  boolean deleteByAdminActivated(EntityType entityType);

  /**
   * @return Is this entity type activated.
   */
  boolean entityTypeActivated(EntityType entityType);

  /**
   * @return an predicate if given entity type is activated.
   */
  @Nonnull
  Predicate<EntityType> entityTypeActivated();

  /**
   * Join child popup on join entity.
   *
   * @param entityType
   *          the entity type
   * @return true if it should be displayed, false if not.
   */
  boolean displayJoinChildPopupOnJoinEntity(EntityType entityType);

  /**
   * @return is option for configuration workstream aggregation available.
   */
  boolean showOptionAggregateWorkstream(EntityType entityType);

  /**
   * @return if {@link #showOptionAggregateWorkstream(EntityType)} returns
   *         false then return the default value, otherwise the value is not
   *         needed.
   */
  boolean defaultAggregateWorkstream(EntityType entityType);

  /**
   * @return is option for streaming workstream to parents available.
   */
  boolean showOptionStreamWorkstreamToParents(EntityType entityType);

  /**
   * @return if {@link #showOptionStreamWorkstreamToParents(EntityType)}
   *         returns false then default value, else value is ignored.
   */
  boolean defaultStreamWorkstreamToParents(EntityType entityType);

  /**
   * @param entityType
   *          the entity type
   * @return true if number of subscribers is going to be shown.
   */
  boolean showNumberOfSubscribers(EntityType entityType);

  /**
   * @param entityType
   *          the entity type
   * @return true if the count of each tab should be loaded and shown on the
   *         tabs.
   */
  boolean showTabCounts(EntityType entityType);

  /**
   * @return true if description should be shown in each search badge.
   */
  boolean showDescriptionInSearchBadge(EntityType entityType);

  /**
   * @return the type of teaser to display on the entity page start tab.
   */
  @Nonnull
  TeaserType teaserLeft(EntityType entityType);

  /**
   * @return the type of teaser to display on the entity page start tab.
   */
  @Nonnull
  TeaserType teaserCenter(EntityType entityType);

  /**
   * @return the type of teaser to display on the entity page start tab.
   */
  @Nonnull
  TeaserType teaserRight(EntityType entityType);

  /**
   * @return is leaving an entity of this type allowed.
   */
  boolean leaveAllowed(EntityType entityType);

  /**
   * @return minimum amount of needed parents in reflecting entity type field.
   */
  int minParentCount(EntityType entityType, EntityType parentType);

  /**
   * @return maximum amount of needed parents in reflecting entity type field.
   */
  int maxParentCount(final EntityType entityType,
      final EntityType parentEntityType);

  /**
   * @return the multi select values mapped to key for allowed values in
   *         default entity parent section. If its undefined for entity type
   *         return @code {ImmutableSet.of()}.
   */
  @Nonnull
  ImmutableSet<EntityInheritValue> entityInheritSettings(
      EntityType entityType, EntityType parent);

  /**
   * @return Configured icon for this {@link EntityType}, never null.
   */
  @Nonnull
  IconType icon(EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @return true if the entity icon should be visible on header.
   */
  boolean isIconVisibleOnHeader(EntityType entityType);

  /**
   * @return if user release process before activation is mandatory.
   */
  boolean releaseProcessMandatory(EntityType entityType);

  /**
   * @return if author of version is changable on release screen.
   */
  boolean isAuthorChangeableOnRelease(EntityType entityType);

  /**
   * @return true when a reviewer must be selected for the release of a new
   *         version.
   */
  boolean isReviewMandatoryForRelease(EntityType entityType);

  /**
   * @return configured value from configuration file for activation date
   *         visibility on release screen. If its undefined for entity type
   *         return @code {EntityVersionReleaseDataOption.CUSTOM}.
   */
  @Nonnull
  EntityVersionReleaseDataOption getReleaseActivationDateVisibility(
      EntityType entityType);

  /**
   * @return configured value from configuration file for expiration date
   *         visibility on release screen. If its undefined for entity type
   *         return @code {EntityVersionReleaseDataOption.CUSTOM}.
   */
  @Nonnull
  EntityVersionReleaseDataOption getReleaseExpirationDateVisibility(
      EntityType entityType);

  /**
   * @return configured value from configuration file for version type
   *         visibility on release screen. If its undefined for entity type
   *         return @code {EntityVersionReleaseDataOption.CUSTOM}.
   */
  @Nonnull
  EntityVersionReleaseDataOption getReleaseVersionTypeVisibility(
      EntityType entityType);

  /**
   * @return configured value from configuration file for change message
   *         visibility on release screen. If its undefined for entity type
   *         return @code {EntityVersionReleaseDataOption.CUSTOM}.
   */
  @Nonnull
  EntityVersionReleaseDataOption getReleaseChangeMessageVisibility(
      EntityType entityType);

  /**
   * @return configured value from configuration file for message for
   *         reviewer visibility on release screen. If its undefined for
   *         entity type return @code {EntityVersionReleaseDataOption.CUSTOM}.
   */
  @Nonnull
  EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility(
      EntityType entityType);

  /**
   * @return the maximum amount of days a version can be active to see the
   *         option to activate a future version earlier. If its undefined for
   *         entity type return @code {Integer.MAX_VALUE}.
   */
  int maxDaysAsActiveVersion(EntityType entityType);

  /**
   * @return if typeahead is to be used for reviewer selection.
   */
  boolean releaseUseTypeAheadForReviewerSelection(EntityType entityType);

  /**
   * @return maximum amount of allowed multiwiki sections for a given entity
   *         type.
   */
  int multiWikiMaxSections(EntityType entityType);

  /**
   * @return the maximum allowed value for
   *         {@link #multiWikiMaxSections(EntityType)}.
   */
  int multiWikiMaxSectionMaxValue();

  /**
   * @return configured value from configuration file for displaying toc on
   *         multiwiki.
   */
  @Nonnull
  MultiWikiTocType multiWikiToc(EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @return if true is returned the tags are enabled for this entity type,
   *         otherwise no tag feature must be used.
   */
  boolean tagsEnabled(EntityType entityType);

  /**
   * @return all internal entity names of child entity types which are
   *         allowed.
   */
  @Nonnull
  ImmutableSet<EntityType> getAllowedChildrenType(final EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @param right
   *          the right.
   * @return the configured privacy options for a entity type for the given
   *         right
   */
  @Nonnull
  ConfOptionsFor getEntityPrivacyOptions(EntityType entityType, Right right);

  /**
   * @param entityType
   *          the entity type.
   * 
   * @param privacyType
   *          the privacy type.
   * 
   * @return available rule auth names for a entity type and privacy type
   */
  @Nonnull
  ImmutableList<AuthorityModel> getAvailableRuleAuthNames(
      EntityType entityType, DBPrivacyType privacyType);

  /**
   * @return all default visibility rule auth names for a entity type.
   */
  @Nonnull
  ImmutableSet<String> getDefaultVisibilityRuleAuthNames(EntityType entityType);

  /**
   * @return all available visibility rule auth names for a entity type.
   */
  @Nonnull
  ImmutableList<AuthorityModel> getAvailableVisibilityRuleAuthNames(
      EntityType entityType);

  /**
   * @return all default joining rule auth names for a entity type.
   */
  @Nonnull
  ImmutableSet<String> getDefaultJoiningRuleAuthNames(EntityType entityType);

  /**
   * @return all default inviting rule auth names for a entity type.
   */
  @Nonnull
  ImmutableSet<String> getDefaultInvitingRuleAuthNames(EntityType entityType);

  /**
   * @return the default newsletter marketing rule auth names for a entity
   *         type.
   */
  @Nonnull
  ImmutableSet<String> getDefaultNewsletterRuleAuthNames(EntityType entityType);

  /**
   * @return all available joining rule auth names for a entity type.
   */
  @Nonnull
  ImmutableList<AuthorityModel> getAvailableJoiningRuleAuthNames(
      EntityType entityType);

  /**
   * @return all available inviting rule auth names for a entity type.
   */
  @Nonnull
  ImmutableList<AuthorityModel> getAvailableInvitingRuleAuthNames(
      EntityType entityType);

  /**
   * @return all visibility,joining and inviting rule auth names for a entity
   *         type.
   */
  @Nonnull
  ImmutableListMultimap<DBPrivacyType, AuthorityModel>
      getAllAvailableRuleAuthNames(EntityType entityType);

  /**
   * @return the available newsletter marketing rule auth names for a entity
   *         type.
   */
  @Nonnull
  ImmutableList<AuthorityModel> getAvailableNewsletterRuleAuthNames(
      EntityType entityType);

  /**
   * @return all default send join request rule auth names for a entity type
   *         with internal value as string.
   */
  @Nonnull
  ImmutableSet<String> getDefaultSendJoinRequestAllowedRuleAuthNames(
      EntityType entityType);

  /**
   * @return all default modify title rule auth names.
   */
  @Nonnull
  ImmutableSet<String> getDefaultModifyTitleRuleAuthNames(EntityType entityType);

  /**
   * @return all default edit entity rule auth names.
   */
  @Nonnull
  ImmutableSet<String> getDefaultEditEntityRuleAuthNames(EntityType entityType);

  /**
   * @return all available send join request rule auth names.
   */
  @Nonnull
  ImmutableList<AuthorityModel> getAvailableSendJoinRequestAllowedRuleAuthNames(
      EntityType entityType);

  /**
   * @return whether the search inside a entity is enabled. If its undefined
   *         for entity type return false;
   */
  boolean enableBrowserSearch(EntityType entityType);

  /**
   * Loads the dynamic attribute configurations for the given entity type.
   * The list is returned in the order defined by the configuration.
   */
  @Nonnull
  ImmutableList<DynamicAttributeConfig> getDynamicAttributesForType(
      EntityType entityType);

  /**
   * Loads all dynamic attribute for the given entity types.
   */
  @Nonnull
  ImmutableListMultimap<EntityType, DynamicAttributeConfig>
      getDynamicAttributeConfigs(Set<EntityType> entityTypes);

  /**
   * Loads all dynamic attribute for all the entity types that are searchable.
   */
  @Nonnull
  ImmutableSetMultimap<EntityType, DynamicAttributeConfig>
      getSearchableDynamicAttributes();

  /**
   * Loads all dynamic attribute for all the entity types that are facettable.
   */
  @Nonnull
  ImmutableSetMultimap<EntityType, DynamicAttributeConfig>
      getFacettableDynamicAttributes();

  /**
   * Loads all dynamic attribute for the entity types that are facettable.
   */
  @Nonnull
  ImmutableSet<DynamicAttributeConfig>
      getFacettableDynamicAttributesForType(final EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @return a set of entity types to select as parent for new contents. If
   *         not configured or invalid, returns an empty set. Parents of
   *         entity type 'NOTSET' will be shown in all cases.
   */
  @Nonnull
  ImmutableSet<EntityType> getSuggestParentsForTypes(EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @return true if the button for adding content type entities should be
   *         enabled.
   */
  boolean isAddContentButtonEnabled(EntityType entityType);

  /**
   * @param contentEntityType
   *          the content entity type.
   * @param parentEntityType
   *          the parent entity type.
   * @return true if the member should be inherited.
   */
  boolean inheritsMemberEnabled(final EntityType contentEntityType,
      final EntityType parentEntityType);

  /**
   * @param contentEntityType
   *          the content entity type.
   * @param parentEntityType
   *          the parent entity type.
   * @return true if the member should be inherited per default.
   */
  boolean inheritsMemberDefaultValue(final EntityType contentEntityType,
      final EntityType parentEntityType);

  /**
   * @param contentEntityType
   *          the content entity type.
   * @param parentEntityType
   *          the parent entity type.
   * @return true if the admin should be inherited.
   */
  boolean inheritsAdminEnabled(final EntityType contentEntityType,
      final EntityType parentEntityType);

  /**
   * @param contentEntityType
   *          the content entity type.
   * @param parentEntityType
   *          the parent entity type.
   * @return true if the admin should be inherited per default.
   */
  boolean inheritsAdminDefaultValue(final EntityType contentEntityType,
      final EntityType parentEntityType);

  /**
   * @param entityType
   *          the entity type.
   * @return a set of entity types for which a suggest parent chooser box
   *         should be visible.
   */
  @Nonnull
  ImmutableSet<EntityType> getVisibleParentAssignmentTypes(
      EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @return true if duplicate entity should be checked by name gloabal.
   */
  boolean isCheckEntityDuplicateName(EntityType entityType);

  /**
   * Getter for the configuration of the reviewer model.
   *
   * @param entityType
   *          the entity type
   * @return the configuration for the reviewer model
   */
  @Nonnull
  EntityVersionReviewerConfig getVersionReleaseReviewerConfig(
      final EntityType entityType);

  /**
   * Is entity name already defined (preset) by admin when creating entity?
   *
   * @param entityType
   *          the entity type to ask
   * @return true if the user must not enter a name, false otherwise.
   */
  boolean isEntityNamePreset(EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @return the workstream message image presentation type.
   */
  @Nonnull
  WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType(
      EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @return true if the archived filter option must be available. If false,
   *         the filter option must not be available in search. If
   *         enableBrowserSearch(EntityType) is false, the result is automatically
   *         false.
   */
  boolean showArchiveSearchFilter(EntityType entityType);

  /**
   * Whether the entity status dropdowns should be shown in search.
   */
  boolean showEntityStatusSearchFilter(EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   *
   * @return if the save button should be displayed for entity status
   *         change/edit.
   */
  boolean showSaveButton(EntityType entityType);

  /**
   * @param entityType
   *          the entity type.
   * @return the {@link EntityMemberWorkflow} for which the entity type is
   *         used.
   */
  @Nonnull
  EntityMemberWorkflow getEntityMemberWorkflow(EntityType entityType);

  /**
   * Return all available EntityStatus(:es) for a AvailableLifeCycles. If
   * AvailableLifeCycles are not defined, the service returns the default
   * States.
   * 
   * @param entityType
   *          the entity type
   * @return set with EntityStatus(:es) of an EntityType.
   * @throws IllegalArgumentException
   *           if no {@link EntityStatus} is configures in groups.conf for
   *           the given {@link EntityType}.
   */
  @Nonnull
  ImmutableSet<EntityStatus> getAvailableEntityStatus(EntityType entityType);

  /**
   * @param id
   *          the id of the {@link EntityStatus} the entity status id to
   *          search for.
   * @return the entity status or null if can not be found.
   */
  @CheckForNull
  EntityStatus getEntityStatusById(EntityStatusId id);

  /**
   * Returns all published entity status by using
   * {@link EntityStatus#isPublish()} as predicate.
   *
   * @return the published entity status
   */
  @Nonnull
  ImmutableSet<EntityStatus> getPublishedEntityStatus();

  /**
   * Returns all published entity status by using
   * {@link EntityStatus#isPublish()} as predicate for given EntityType.
   *
   * @param entityType
   *          the entity type
   * @return the published entity status for entity type
   */
  @Nonnull
  ImmutableSet<EntityStatus> getPublishedEntityStatus(EntityType entityType);

  /**
   * Returns all entity states that match with using the given predicate.
   *
   * @param filter
   *          the filter
   * @return the entity states that match with using the given predicate
   */
  @Nonnull
  ImmutableSet<EntityStatus> getAllEntityStatusForPredicate(
      Predicate<? super EntityStatus> filter);

  /**
   * @param entityType
   *          the entity type
   * @return the needed authorities for entity version status regarding the
   *         given entity type. The needed authorities are needed in order to
   *         be shown.
   */
  @Nonnull
  ImmutableMap<EntityStatus, BoolExpr> getNeededAuthoritiesForEntityVersionStatus(
      EntityType entityType);

  /**
   * @param entityType
   *          the entity type to search for
   * @return the configured default status or if not configured a default
   *         value.
   */
  @Nonnull
  EntityStatus getDefaultStatusForEntityType(EntityType entityType);

  /**
   * @return the ordered selection of entity tabs. Removes any duplicate
   *         values.
   */
  @Nonnull
  ImmutableList<EntityTab> getEntityTabOrderForEntityType(EntityType entityType);

  /**
   * @param entityType
   *          the entitytype
   * @return the maximum number of entity tabs to show. If the number of tabs
   *         is higher, a more tab is shown with the rest. This must be at
   *         least 2.
   * @throws IllegalArgumentException
   *           if the number of tabs is lower than 2 or not defined.
   */
  long getEntityTabCountForEntityType(final EntityType entityType);

  /**
   * @param entityType
   *          the entity type
   * @return the filter types which are available to filter for the given
   *         entity type.
   */
  @Nonnull
  ImmutableSet<FilterType> getHierarchyFilterTypes(final EntityType entityType);

  /**
   * @param entityType
   *          the entity type
   * @return the sort type which is used by default for the navigation tree.
   */
  @Nonnull
  SortType getNavigatorSortType(final EntityType entityType);

  /**
   * @param entityType
   *          the entity type
   * @return if the navigator tree is searchable for a given EntityType.
   */
  boolean isNavigatorSearchable(final EntityType entityType);

  /**
   * Whether the admin should be redirected to the survey designer when
   * clicking on "Add member".
   */
  boolean isRedirectToSurveyOnNewMemberEnabled(EntityType entityType);

  /**
   * @param entityType
   *          the entity type
   * @return if subpages should be shown in the content buttons
   *         contentButtonsRight and contentButtonsLeft.
   */
  boolean isShowSubpagesInContentButtons(EntityType entityType);

}
