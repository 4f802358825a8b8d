/*
 * Declares the service contract for entities: loading by id, creating, updating and deleting them,
 * and deriving views such as infos, badges, statistics, visible components, allowed actions and
 * privacy selections. Most operations take one of several authorization context types, and the
 * type chosen fixes what the caller must supply, such as a user id, a locale or a search scope.
 * Parent traversal is generic: callers pass a SearchPredicates object whose callbacks steer each
 * search overload, and the depth variants wrap each hit in ObjectWithDepth. Single-id methods sit
 * beside batch methods that take a Set, a Collection or an Iterable, or a map of entities already
 * loaded, so callers can avoid repeated lookups.
 */
package de.braretix.onx.container.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoSetters;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.LinkedEntityNoPermission;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityService {
  /**
   * Deletes one entity under a user-bearing context; the bulk form below takes a DeletionContext
   * instead, so the two cannot be swapped just by wrapping an id in a set.
   */
  void deleteEntity(EntityId entityId, AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * The ids arrive as a Set, so a repeated id reaches the implementation only once.
   */
  void deleteEntitiesAndDependants(Set<EntityId> entityIds, DeletionContext deletionContext);

  /**
   * Accepts a null id and may return null, so callers must check. Use getByIdNotNull when a result
   * is required.
   */
  @CheckForNull
  DBEntity getById(@Nullable EntityId entityId);

  @Nonnull
  DBEntity getByIdNotNull(EntityId entityId);

  /**
   * Batch form of the lookup, keyed by id; the Set input means each id is requested once.
   */
  Map<EntityId, DBEntity> getByIds(Set<EntityId> entityIds);

  /**
   * entityToCopy is the only optional argument, and the returned id carries no nullness
   * annotation, unlike createEntity's.
   */
  EntityId createInheritingEntity(EntityBaseData request, @Nullable EntityId entityToCopy,
      AuthorizationCheckContextWithUserId aspectContext);

  /**
   * The two privacy lists may be null, but dynamicAttributes may not, so pass an empty list when
   * there are none. publishEvent is a separate flag on both create methods.
   */
  @Nonnull
  EntityId createEntity(DBEntity dbEntity,
      @Nullable ImmutableList<DBPrivacySelection> privacySelections,
      @Nullable ImmutableList<DBEntityLinkedEntityPrivacy> linkedEntityPrivacySelections,
      ImmutableList<DynamicAttributeEditModel> dynamicAttributes,
      AuthorizationCheckContextWithUserId authorizationContext, boolean publishEvent);

  /**
   * Same as createEntity, but takes an explicit authorId alongside the authorization context.
   */
  @Nonnull
  EntityId createEntityForDifferentUser(DBEntity dbEntity, PersonId authorId,
      @Nullable ImmutableList<DBPrivacySelection> privacySelections,
      @Nullable ImmutableList<DBEntityLinkedEntityPrivacy> linkedEntityPrivacySelections,
      ImmutableList<DynamicAttributeEditModel> dynamicAttributes,
      AuthorizationCheckContextWithUserId authorizationContext, boolean publishEvent);

  /**
   * May return null, so callers must handle a missing result.
   */
  @CheckForNull
  EntityInfo getInfoById(EntityId entityId,
      AuthorizationCheckContextWithLocale aspectContextForLocale);

  /**
   * May return null.
   */
  @CheckForNull
  EntityBadge getBadgeById(EntityId entityId,
      AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * Declared non-null, so there is no null case to handle, unlike getInfoById and getBadgeById.
   */
  @Nonnull
  EntityStatistics getStatisticsById(EntityId entityId,
      AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * Takes the context first and the entity second, the reverse of most methods here; the response
   * type is shared with the description and base-data updates.
   */
  @Nonnull
  UpdateEntityResponse updateEntity(AuthorizationCheckContextWithUserId authorizationContext,
      DBEntity dbEntity);

  /**
   * The description may be null. InvalidIDException is checked and must be handled.
   */
  @Nonnull
  UpdateEntityResponse updateEntityDescription(
      AuthorizationCheckContextWithUserId authorizationContext, EntityId entityId, @Nullable String description,
      boolean autoTranslate) throws InvalidIDException;

  /**
   * Carries the same publishEvent flag as the two create methods, letting a base-data update skip
   * event publication.
   */
  @Nonnull
  UpdateEntityResponse updateEntityBaseData(
      AuthorizationCheckContextWithUserId authorizationContext,
      EntityBaseData request, boolean publishEvent);

  /**
   * One ComponentModel per ComponentType, in a Guava ImmutableMap, which holds no null keys or
   * values; scoped by a search context rather than a plain check context.
   */
  @Nonnull
  ImmutableMap<ComponentType, ComponentModel> getVisibleComponentsByEntity(EntityItem entityItem,
      SearchAuthorizationCheckContext authorizationContext);

  /**
   * Returns position configs per type under a plain AuthorizationCheckContext; its value type is
   * what setEntityComponentPositions accepts back as an Iterable.
   */
  @Nonnull
  Map<ComponentType, ComponentPositionConfig> getAllowedComponentsByEntity(EntityItem entityItem,
      AuthorizationCheckContext authorizationContext);

  /**
   * Takes no authorization context, so the answer depends only on the entity id and component
   * type.
   */
  boolean isEntityComponentVisible(EntityId entityId, ComponentType componentMedia);

  /**
   * Works on an entity already loaded, so no id lookup is needed for this call.
   */
  @Nonnull
  Map<ComponentType, DBEntityComponent> getComponentsByEntity(DBEntity entity);

  /**
   * Row key is the entity id and column key is the component type; the input map fits the output
   * of getByIds, so a caller can load once and query components for all.
   */
  @Nonnull
  ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntities(
      Map<EntityId, DBEntity> entitiesById);

  /**
   * The overloads below differ only in taking one id or a collection, optional includeStartObjects
   * and depth-annotated results. All of them are driven by SearchPredicates.
   */
  Iterator<DBEntity> searchParents(EntityId entityId, SearchPredicates searchPredicates);

  /**
   * Collection form of the id-based parent search; the same SearchPredicates drive both.
   */
  Iterator<DBEntity> searchParents(Collection<EntityId> entityIds,
      SearchPredicates searchPredicates);

  /**
   * May return null. The root-path variant below carries no such annotation.
   */
  @CheckForNull
  List<EntityId> searchPathFromEntityToEntity(EntityId fromId, EntityId toId);

  List<EntityId> searchShortestPathToRootEntity(EntityId fromId);

  /**
   * includeStartObjects decides whether the given ids themselves may be part of the iteration.
   */
  Iterator<DBEntity> searchParents(Collection<EntityId> entityIds, SearchPredicates searchPredicates,
      boolean includeStartObjects);

  /**
   * Each hit is wrapped in ObjectWithDepth, so callers receive the same depth value that
   * SearchPredicates saw for that entity.
   */
  Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(
      Collection<EntityId> entityIds, SearchPredicates searchPredicates,
      boolean includeStartObjects);

  /**
   * Single-id depth search with no includeStartObjects argument.
   */
  Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(EntityId entityId,
      SearchPredicates searchPredicates);

  /**
   * Single-id depth search with the start-object flag.
   */
  Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(EntityId entityId,
      SearchPredicates searchPredicates, boolean includeStartObjects);

  /**
   * Collection depth search with no start-object flag; the four depth overloads cover each pairing
   * of id form and flag.
   */
  Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(
      Collection<EntityId> entityIds, SearchPredicates searchPredicates);

  /**
   * Both callbacks get the parent, its int depth and a child id that may be null.
   */
  @SuppressWarnings("FunctionalInterfaceMethodChanged")
  @ParametersAreNonnullByDefault
  interface SearchPredicates {
    /**
     * With two abstract methods, SearchPredicates is not a functional interface and cannot be
     * written as a lambda; each caller supplies an object that answers both questions for the same
     * parent, depth and child id.
     */
    boolean expand(DBEntity parent, int depth, @Nullable EntityId childId);

    /**
     * Answered separately from expand, so whether a parent is reported is decided apart from
     * whether the search goes on from it.
     */
    boolean isResult(DBEntity parent, int depth, @Nullable EntityId childId);
  }

  /**
   * Batch badges in an ImmutableMap, which cannot hold null values, unlike the single
   * getBadgeById.
   */
  ImmutableMap<EntityId, EntityBadge> getBadgesByIds(Set<EntityId> entityIds,
      AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * Takes an Iterable and returns a list, unlike getInfoMapByIds, which takes a Set and returns a
   * map keyed by id.
   */
  @Nonnull
  ImmutableList<EntityInfo> getInfosByIdsOrdered(Iterable<EntityId> entityIds,
      AuthorizationCheckContextWithLocale aspectContext);

  /**
   * Keyed by id, so the order of the input Set does not carry over; use getInfosByIdsOrdered when
   * order matters.
   */
  @Nonnull
  ImmutableMap<EntityId, EntityInfo> getInfoMapByIds(Set<EntityId> entityIds,
      AuthorizationCheckContextWithLocale aspectContextForLocale);

  /**
   * The two booleans and the SearchDepth value select the scope; there is no SearchPredicates
   * argument, unlike the searchParents overloads.
   */
  Iterator<ObjectWithDepth<DBEntity>> getAllParents(EntityId fromId, boolean includeStartEntity,
      boolean includeOnlyAdminParents, SearchDepth searchDepth);

  /**
   * A ListMultimap keeps every privacy row per entity in order, duplicates included; an entity
   * with none has an empty list.
   */
  @Nonnull
  ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacies(
      Map<EntityId, DBEntity> entitiesById);

  /**
   * Looks up by type alone, with no authorization context.
   */
  @Nonnull
  ImmutableSet<EntityId> getEntityIdsByType(EntityType entityType);

  /**
   * Both checks work on a loaded DBEntity and take no context, so they can run on entities from
   * getById or getByIds.
   */
  boolean isEntityInThePast(DBEntity entity);

  boolean isEntityClosed(DBEntity entity);

  /**
   * Returns bare ids for one parent; the batch form below returns the link rows grouped by parent
   * id.
   */
  ImmutableSet<EntityId> getDirectChildEntityIds(EntityId entityId);

  /**
   * Keyed by each requested id, with one DBEntityLink per child in a ListMultimap.
   */
  @Nonnull
  ImmutableListMultimap<EntityId, DBEntityLink> getDirectChildEntities(Set<EntityId> entityIds);

  /**
   * parentEntityId may be null. Signals refusal with the checked LinkedEntityNoPermission.
   */
  void checkParentEntityAssignmentAllowed(@Nullable EntityId parentEntityId,
      EntityType childEntityType, ImmutableSet<EntityId> relevantUserIds,
      AuthorizationCheckContextWithUserId authorizationContext) throws LinkedEntityNoPermission;

  /**
   * Groups the permitted entity types under an EntityId key in a SetMultimap, so a type appears at
   * most once per key.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityType> filterAllowedChildEntityTypes(
      Set<EntityType> entityTypes,
      Set<EntityId> relevantUserIds, AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * May return null.
   */
  @CheckForNull
  EntityId getIdByNameAndType(String entityName, EntityType entityType);

  /**
   * entityId may be null here, unlike most methods in this interface.
   */
  void setEntityComponentPositions(@Nullable EntityId entityId,
      Iterable<ComponentPositionConfig> positions,
      AuthorizationCheckContext authorizationContext);

  /**
   * Paged by offset and limit. ListAndCount pairs the page with a count.
   */
  ListAndCount<EntityInfo> getEntityInfoForTypes(
      ImmutableSet<EntityType> entityTypes, int offset, int limit,
      SearchAuthorizationCheckContext authorizationContext);

  /**
   * Paged like getEntityInfoForTypes, but it also declares the checked ServiceException, which
   * callers must catch or pass on.
   */
  @Nonnull
  ListAndCount<EntityBadgeWithRole> getBadgesWithRoleByEntityTypeAndPerson(EntityType entityType,
      PersonId personId, int offset, int limit,
      AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException;

  /**
   * Single-type form; the multi-type overload below returns names grouped by privacy type.
   */
  @Nonnull
  ImmutableSet<String> getPrivacySelectedAuthorityNames(EntityItem entityItem,
      DBPrivacyType privacyType);

  /**
   * Multi-type overload. A Guava SetMultimap omits privacy types that have no names.
   */
  @Nonnull
  ImmutableSetMultimap<DBPrivacyType, String> getPrivacySelectedAuthorityNames(
      EntityItem entityItem, Set<DBPrivacyType> privacyTypes);

  /**
   * Builds selection rows from authority names; the result is a plain List, so passing it to
   * createEntity needs ImmutableList.copyOf.
   */
  @Nonnull
  List<DBPrivacySelection> createPrivacySelection(ImmutableSet<String> selectedAuthorityNames,
      DBPrivacyType privacyType);

  /**
   * Reads stored selections grouped per entity id; an id with no rows has an empty list.
   */
  @Nonnull
  ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthoritiesFromDB(
      Set<EntityId> entityIds);

  /**
   * Saves without an authorization context, so any check belongs to the caller.
   */
  void saveEntityExtendedData(EntityExtendedData entityExtendedData);

  /**
   * The parent, name and startDate may each be null. The entity type and context may not.
   */
  @Nonnull
  DefaultEntityBaseData defaultNewEntity(@Nullable EntityId parentEntityId, EntityType entityType,
      @Nullable String name, @Nullable Date startDate,
      AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * Builds infos from entities already loaded, keyed by id; a caller holding DBEntity objects
   * avoids the id lookups of getInfoMapByIds.
   */
  @Nonnull
  ImmutableMap<EntityId, EntityInfo> createInfos(Iterable<DBEntity> dbEntities,
      AuthorizationCheckContextWithLocale aspectContext);

  /**
   * Returns violations as an ImmutableSet, so duplicate violations collapse to one.
   */
  @Nonnull
  ImmutableSet<JucoConstraintViolation> validateEntityBaseData(EntityBaseData entityBaseData,
      AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * Takes the same scope arguments as getAllParents, plus a locale context for the infos.
   */
  ImmutableList<EntityInfo> getParentsEntityInfosSortedByName(EntityId entityId,
      boolean includeThisEntity, boolean includeOnlyAdminParents, SearchDepth searchDepth,
      AuthorizationCheckContextWithLocale authorizationContext);

  /**
   * Set the Privacy for the entity, for imports.
   */
  void modifyPrivacyForImport(DBEntity entity, DBPrivacyType privacyType,
      ImmutableSet<String> authorityNames);

  /**
   * Both menu methods take a plain check context and declare non-null results.
   */
  @Nonnull
  MenuCreateEntityInfo getPageMenuCreateEntityInfo(AuthorizationCheckContext authorizationContext);

  @Nonnull
  MenuCreateEntityInfo getNewsMenuCreateEntityInfo(AuthorizationCheckContext authorizationContext);

  /**
   * Overload without subscription statuses. The one below also takes a map of SubscriptionStatus
   * keyed by ItemId.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(Set<EntityId> entityIds,
      VisibleActionSet visibleActions,
      AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * The wildcard key type accepts a map keyed by any subtype of ItemId without copying it into a
   * Map of ItemId.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(Set<EntityId> entityIds,
      VisibleActionSet visibleActions, Map<? extends ItemId, SubscriptionStatus> subscriptionStatusForItemIdMap,
      AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * Takes AuthorizationContextWithUserId, not a check context, and puts it before the entity map.
   */
  ImmutableMap<EntityId, MyMemberStatus> getMyMemberStatus(
      AuthorizationContextWithUserId authorizationContext,
      Map<EntityId, DBEntity> entitiesById);

  /**
   * language may be null, and the result may be null.
   */
  @CheckForNull
  String getLocalizedDurationString(DBEntity currentParent, @Nullable String language);

  /**
   * Builds a badge from a loaded entity and is declared non-null.
   */
  @Nonnull
  EntityBadge createPlaceholder(DBEntity entity,
      AuthorizationContextWithLocale authorizationContext);

  /**
   * Writes into the given setters and returns nothing, so callers see the result only through that
   * object.
   */
  void copyDBToInfo(DBEntity entity, EntityInfoSetters entityInfoSetters);

  /**
   * Returns nothing, unlike the other update methods, which return UpdateEntityResponse.
   */
  void updateTitle(EntityId entityId, String title,
      AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * Non-null privacy settings for the info tab of one entity.
   */
  @Nonnull
  EntityInfoTabPrivacySettings getEntityInfoTabPrivacySettings(EntityId entityId,
      AuthorizationCheckContext authorizationContext);

  /**
   * Names for one privacy type under a check context; getPrivacySelectedAuthorityNames works from
   * an EntityItem and takes no context.
   */
  @Nonnull
  ImmutableSet<String> getPrivacySettings(EntityId entityId, DBPrivacyType privacyType,
      AuthorizationCheckContext authorizationContext);

  /**
   * The version is a primitive int, so it can never be null.
   */
  void updateLastDriveChangeVersion(EntityId entityId, int version);

  /**
   * Compares the stored entity with the one about to be written; both must be non-null.
   */
  boolean areLinkedEntitiesEqual(DBEntity oldEntity, DBEntity entityToUpdate);

  /**
   * Takes the actions, for example from getAllowedEntityActions, and a linked-privacy map keyed by
   * EntityType rather than by EntityId.
   */
  ImmutableSet<EditEntityHistoryTokenTabName> getVisibleEntityEditTabs(EntityType entityType,
      ImmutableSet<Action> allowedEntityActions,
      ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> linkedEntityPrivacyMap);

  /**
   * Both app lookups return a non-null CoreApp, one from a GlobalId, one from an EntityType.
   */
  @Nonnull
  CoreApp getAppForGlobalId(GlobalId globalId);

  /**
   * Type-based app lookup, with no entity needed.
   */
  @Nonnull
  CoreApp getAppForEntityType(EntityType entityType);

  /**
   * Declared non-null, so a tenant with no entities can be read without a null check.
   */
  @Nonnull
  Set<EntityId> getAllForTenant(TenantId tenantId);

  /**
   * Passed to getAllParents and getParentsEntityInfosSortedByName.
   */
  enum SearchDepth {
    /**
     * Two constants select how far parent searches reach.
     */
    DIRECT_AND_INDIRECT_ADMIN_PARENTS, DIRECT_AND_INDIRECT_MEMBER_PARENTS
  }

  /**
   * Accepts a null tenant id and may return null.
   */
  @CheckForNull
  String getTenantName(@Nullable TenantId tenantId);

  boolean visibleForAllPersons(@Nonnull DBEntity entity);
}
