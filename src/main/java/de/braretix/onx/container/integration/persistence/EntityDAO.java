/*
 * Declares the persistence operations for entities and their related rows: records, components,
 * privacy selections, child links, type synchronisation, person assignment and drive change
 * versions. Most lookups take a set of ids and return immutable maps, tables or multimaps keyed by
 * entity id. The for-all methods instead push every row through a callback. The only implemented
 * method, deleteEntity, sends a single id through the batch deletion.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface EntityDAO {

    /**
     * Returns null when no entity has the id, as the CheckForNull annotation marks.
     */
    @CheckForNull
    DBEntity getEntityById(EntityId entityId);

    ImmutableMap<EntityId, SubscriptionType> getEntitySubscriptionsByTenantId(TenantId tenantId);

    @Nonnull
    ImmutableMap<EntityId, DBEntity> getEntitiesByIds(Set<EntityId> entityIds);

    void insertEntity(DBEntity entity);

    /**
     * Wraps the id in a one-element Set.of, which throws NullPointerException for a null id before
     * any implementation is reached.
     */
    default void deleteEntity(EntityId id) {
        deleteEntities(Set.of(id));
    }

    void deleteEntities(Set<EntityId> entityIds);

    void updateEntity(DBEntity entity);

    /**
     * A table cell is unique per entity and component type, so the result holds at most one
     * component of each type for each entity.
     */
    @Nonnull
    ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntityIds(Set<EntityId> entityIds);

    void addComponentToEntities(Iterable<DBEntityComponent> components);

    void updateComponentPosition(DBEntityComponent component);

    void saveEntityLinkedEntityPrivacy(EntityId entityId, List<DBEntityLinkedEntityPrivacy> privacies);

    @Nonnull
    ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacyByEntityIds(
            Set<? extends EntityId> entityIds);

    @Nonnull
    ImmutableSet<EntityId> getEntityIdsByType(EntityType entityType);

    @Nonnull
    ImmutableSet<EntityId> getChildEntityIds(EntityId entityId);

    @Nonnull
    ImmutableListMultimap<EntityId, DBEntityLink> getDirectChildEntities(Set<EntityId> entityIds);

    /**
     * Paged read: start and count select a slice of the ids of one entity type.
     */
    @Nonnull
    List<EntityId> getEntityOfType(EntityType entityType, int start, int count);

    /**
     * Returns null when no entity matches both the name and the type.
     */
    @CheckForNull
    EntityId getEntityIdByNameAndType(String entityName, EntityType entityType);

    void saveEntityPrivacies(EntityId entityId, List<DBPrivacySelection> privacies);

    /**
     * Unlike the linked-entity privacies, these selections come back as a flat list rather than
     * grouped by entity id.
     */
    @Nonnull
    List<DBPrivacySelection> getEntityPrivacies(Set<? extends EntityId> entityIds);

    void synchronizeEntityTypes(Iterable<? extends EntityType> entityTypes);

    @Nonnull
    ImmutableSetMultimap<EntityType, EntityId> getIdsByTypes(Iterable<EntityType> types);

    /**
     * The modify date is a parameter, so the caller decides which timestamp is written; the same
     * holds for updateEntityDescription.
     */
    void updateEntityModifyDate(EntityId entityId, DateTime modifyDate);

    void updateEntityDescription(EntityId entityId, String description, DateTime modifyDate);

    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getInheritingChildEntities(ImmutableSet<EntityId> entityIds,
            ImmutableSet<EntityType> entityTypes, InheritsRole role);

    @Nonnull
    Map<EntityId, Integer> getParticipantsCount(Set<EntityId> entityType);

    /**
     * Assigning ties every given entity to one person at one date, while unassigning takes only
     * the entities and a date, with no person id.
     */
    void assignEntities(Set<EntityId> entityIds, PersonId personId, DateTime assignDate);

    void unassignEntities(Set<EntityId> entityIds, DateTime unassignDate);

    void setDefaultNavigation(EntityId entityId, boolean defaultNavigation, DateTime assignDate);

    /**
     * This method and the other two for-all methods hand rows to a callback one at a time instead
     * of returning a collection. forAllAssignedEntities and forAllEntities also return an int,
     * while forAllEntityIds returns nothing.
     */
    int forAllAssignedEntities(BiConsumer<EntityId, PersonId> consumer);

    void updateLastDriveChangeVersion(EntityId entityId, int version);

    void forAllEntityIds(Consumer<EntityId> consumer);

    int forAllEntities(EntityConsumer consumer);

    /**
     * A four-argument callback for forAllEntities, needed because java.util.function has no
     * consumer of that arity; all four arguments are non-null under the annotation.
     */
    @FunctionalInterface
    @ParametersAreNonnullByDefault
    interface EntityConsumer {
        void accept(EntityId id, String name, EntityType type, PersonId creatorId);
    }

    @Nonnull
    Set<EntityId> getAllForTenant(TenantId tenantId);

}
