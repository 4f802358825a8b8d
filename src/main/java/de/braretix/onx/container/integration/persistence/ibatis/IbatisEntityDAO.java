/*
 * Reads and writes entity rows and their links, components, component visibility roles, privacy
 * selections, assignees and type catalogue through iBATIS statements in the "Entity" namespace.
 * Two access styles are mixed: static IbatisDAOUtil helpers that take the shared SqlMapClient plus
 * a fully qualified statement name, and the fluent statement builder, which was given the
 * namespace once at construction. Writes that touch several tables (entity insert and update, bulk
 * delete, linked-entity privacy, type sync) run inside TransactionHelper callbacks, so an
 * unchecked exception thrown inside aborts that callback and propagates to the caller. Queries
 * over id sets go through partition calls and return immutable maps, multimaps, sets or tables.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.IDS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.createParameterFunctionForIdsWithMapData;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.probe;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.toIbatisList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForMap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForMultimap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForTable;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForSetMultiMap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;
import static de.braretix.onx.common.shared.util.CollectionUtil.isEmpty;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.integration.persistence.EntityDAO;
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
import de.braretix.onx.news.migration.channel.ChannelMigrationDAO;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.toolbox.clock.Clock;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
public class IbatisEntityDAO implements EntityDAO, ChannelMigrationDAO {

    /**
     * Used only when the entity type sync fails, to log the underlying SQLException before it is
     * rethrown as a DAOException.
     */
    private static final Logger LOG = LoggerFactory.getLogger(IbatisEntityDAO.class);

    /**
     * Prefix for statement ids passed to the static helpers and to the raw SqlMapClient; builder
     * calls use bare ids instead.
     */
    private static final String NAMESPACE = "Entity.";

    private final SqlMapClient _sqlMapper;
    private final TransactionHelper _transactionHelper;
    private final IbatisStatementBuilder _ibatisBuilder;
    private final Clock _clock;

    @ParametersAreNonnullByDefault
    @Autowired()
    public IbatisEntityDAO(@Qualifier("sqlMapClient") SqlMapClient sqlMapClient, TransactionHelper transactionHelper,
            Clock clock, StatementBuilderFactory statementBuilderFactory) {
        _sqlMapper = sqlMapClient;
        _transactionHelper = transactionHelper;
        // The builder gets the namespace without the trailing dot, so builder calls such as
        // select("getEntityByIds") must not add NAMESPACE themselves.
        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("Entity");
        _clock = clock;
    }

    /**
     * Rows are keyed by their "id" property; passing null as the value property yields the whole
     * mapped row as the value, as with iBATIS queryForMap. Ids with no row are simply absent from
     * the result.
     */
    @Override
    public ImmutableMap<EntityId, DBEntity> getEntitiesByIds(final Set<EntityId> ids) {
        return _ibatisBuilder
            .select("getEntityByIds")
            .partition(ids)
            .asMap("id", null);
    }

    /**
     * Returns null when no row exists, because ImmutableMap.get returns null for a missing key.
     */
    @Override
    public DBEntity getEntityById(EntityId id) {
        return getEntitiesByIds(ImmutableSet.of(id)).get(id);
    }

    /**
     * Maps each row's entity_id column to its tenant_subscription_type column for the given
     * tenant.
     */
    @Override
    public ImmutableMap<EntityId, SubscriptionType> getEntitySubscriptionsByTenantId(TenantId tenantId) {
        return _ibatisBuilder.select("getEntitySubscriptionsByTenantId")
            .param(tenantId)
            .asMap("entity_id", "tenant_subscription_type");
    }

    @Override
    public void deleteEntities(final Set<EntityId> ids) {
        // An empty set returns before any transaction is opened, so no database work happens at
        // all.
        if (ids.isEmpty()) {
            return;
        }
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus transactionstatus) {
                // Each id queues one deleteEntity statement inside a single builder batch, all
                // within the surrounding transaction.
                _ibatisBuilder.batch(s -> ids
                    .stream()
                    .forEach(id -> _ibatisBuilder.delete("deleteEntity")
                        .param(id)
                    )
                );
            }
        });

    }

    @Override
    public void insertEntity(final DBEntity entity) throws ServiceException {
        // Precondition: a new entity must not carry an id yet; the id is generated by the insert
        // statement.
        if (entity.getId() != null) {
            throw new ServiceException("The entity you want to insert into the database already has an entity id");
        }
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus transactionstatus) {
                // Create and modify dates are both taken from the injected clock, so tests can
                // control them.
                entity.setCreateDate(_clock.nowDate());
                entity.setModifyDate(_clock.nowDate());
                // get entity id from inserted entity
                wrappedInsert(_sqlMapper, NAMESPACE + "insertEntity", entity);
                EntityId id = entity.getId();
                // The insert statement is expected to write the generated key back into the
                // entity; if it did not, throwing here aborts the transaction before any links are
                // written.
                if (id == null) {
                    throw new ServiceException("Failed to insert the Entity. No Entity Id returned.");
                }

                List<DBEntityLink> linkedEntities = entity.getLinkedEntities();
                // Links are written only after the id exists, because each link row needs the new
                // entityId as its parent.
                if (CollectionUtils.isNotEmpty(linkedEntities)) {
                    wrappedInsert(_sqlMapper, NAMESPACE + "insertLinkedEntities",
                            ImmutableMap.of("entityLinks", linkedEntities, "entityId", id));
                }
            }
        }
        );
    }

    @Override
    public void updateEntity(final DBEntity entity) {
        final EntityId id = entity.getId();
        // The id check runs before opening a transaction, so an entity without an id fails without
        // touching the database.
        if (id == null) {
            throw new ServiceException("The entity you want to update does not have an entity id");
        }
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus transactionstatus) {
                // The existing row is read inside the same transaction; a missing row aborts the
                // update with a ServiceException.
                DBEntity oldEntity = getEntityById(id);
                if (oldEntity == null) {
                    throw new ServiceException("Failed to insert the Entity. No old Entity returned.");
                }
                entity.setModifyDate(_clock.nowDate());
                _ibatisBuilder
                    .update("updateEntity")
                    .param(entity);
                // All existing links are deleted before the current ones are inserted, so links
                // are replaced wholesale; an entity with an empty or null link list ends up with
                // no links.
                _ibatisBuilder
                    .delete("deleteLinkedEntities")
                    .param(id);
                List<DBEntityLink> linkedEntities = entity.getLinkedEntities();
                if (!CollectionUtils.isEmpty(linkedEntities)) {
                    _ibatisBuilder
                        .insert("insertLinkedEntities").param(
                            "entityLinks", linkedEntities,
                            "entityId", id
                        );
                }

            }
        }
        );
    }

    /**
     * Replaces the privacy selection of one entity: all existing rows are dropped first, then the
     * given list is inserted. The drop statement is run through wrappedInsert.
     */
    @Override
    public void saveEntityPrivacies(EntityId entityId, List<DBPrivacySelection> privacies) {
        wrappedInsert(_sqlMapper, NAMESPACE + "dropEntityPrivacies", entityId);

        // With an empty list only the drop runs, which clears the entity's privacies.
        if (!isEmpty(privacies)) {
            wrappedInsert(_sqlMapper, NAMESPACE + "insertEntityPrivacies", ImmutableMap.of(
                    "entityId", entityId,
                    "privacies", privacies));
        }
    }

    @Override
    public List<DBPrivacySelection> getEntityPrivacies(final Set<? extends EntityId> entityIds) {
        // Returns one flat list across all requested entities; the caller must read each element's
        // entity id to group them.
        return wrappedPartitionQueryForImmutableList(_sqlMapper, NAMESPACE + "getEntityPrivacies", entityIds,
                IDS_TO_IBATIS_LIST);
    }

    @Override
    public ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntityIds(final Set<EntityId> entityIds) {
        // Rows become table cells keyed by parentId and componentType, so one entity has at most
        // one component per type in the result.
        return wrappedPartitionQueryForTable(_sqlMapper, NAMESPACE + "getComponentsByEntityIds", "parentId",
                "componentType", entityIds, IDS_TO_IBATIS_LIST);
    }

    @Override
    public void addComponentToEntities(Iterable<DBEntityComponent> componentsToCreate) {
        // Each component is turned into one parameter map; toSet drops components that produce
        // equal maps.
        ImmutableSet<Map<String, ?>> set = FluentIterable
            .from(componentsToCreate)
            .transform(new NullPermeableFunction<DBEntityComponent, Map<String, ?>>() {

                @Override
                protected Map<String, ?> applySafe(DBEntityComponent input) {
                    ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
                    String customizedTitle = input.getCustomizedTitle();
                    // The title is put only when present because ImmutableMap.Builder rejects null
                    // values. The remaining values (parent id, type, position, visible, order)
                    // must therefore be non-null, or building the map throws.
                    if (customizedTitle != null) {
                        builder.put("customizedTitle", customizedTitle);
                    }

                    return builder.put("entityId", input.getParentId())
                        .put("componentType", input.getComponentType().getSqlString())
                        .put("position", input.getPosition())
                        .put("visible", input.isVisible())
                        .put("order", input.getOrder())
                        .build();
                }
            })
            .toSet();
        // Components are inserted first, then their visibility roles are rewritten;
        // componentsToCreate is iterated twice, so it must be an Iterable that can be traversed
        // again.
        _ibatisBuilder
            .insert("addComponentToEntities")
            .partition(set);
        replaceComponentOpenFors(componentsToCreate);
    }

    @Override
    public void updateComponentPosition(DBEntityComponent dbc) {
        // After the position update, the component's open-for roles are rewritten from its current
        // auth names as well.
        wrappedUpdate(_sqlMapper, NAMESPACE + "updateComponentPosition", dbc);
        replaceComponentOpenFors(ImmutableList.of(dbc));
    }

    /**
     * Rewrites the open-for role rows of each given component: first every row for each (entity,
     * component type) pair is deleted, then one row per auth name is inserted. Example: a
     * component of entity E with type T and names ["a", "b"] deletes all (E, T) rows, then inserts
     * (E, T, "a") and (E, T, "b"). A component with no names is left with no role rows.
     */
    private void replaceComponentOpenFors(@Nonnull Iterable<DBEntityComponent> dbcs) {
        ImmutableSet<Map<String, ?>> dropSet = FluentIterable
            .from(dbcs)
            .transform(new NullPermeableFunction<DBEntityComponent, Map<String, ?>>() {

                @Override
                protected Map<String, ?> applySafe(DBEntityComponent input) {
                    return ImmutableMap.of("entityId", input.getParentId(),
                            "componentType", input.getComponentType().getSqlString());
                }
            })
            .toSet();
        _ibatisBuilder
            .delete("dropComponentOpenFor")
            .partition(dropSet);
        // transformAndConcat flattens the per-component lists of role maps into one set, so the
        // insert runs once over all components.
        ImmutableSet<Map<String, ?>> set = FluentIterable.from(dbcs).transformAndConcat(
                new NullPermeableFunction<DBEntityComponent, Iterable<Map<String, ?>>>() {

                    @Override
                    protected Iterable<Map<String, ?>> applySafe(final DBEntityComponent input) {
                        return FluentIterable.from(input.getOpenForAuthNames())
                            .transform(new NullPermeableFunction<String, Map<String, ?>>() {

                                @Override
                                protected Map<String, ?> applySafe(String role) {
                                    return ImmutableMap.of("entityId", input.getParentId(),
                                            "componentType", input.getComponentType().getSqlString(),
                                            "openFor", role);
                                }
                            });
                    }

                }).toSet();
        _ibatisBuilder
            .insert("insertComponentOpenFor")
            .partition(set);
    }

    @Override
    public ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacyByEntityIds(final Set<? extends EntityId> entityIds) {
        // Groups rows by their entityId property; entities with no rows have no key in the
        // multimap.
        return wrappedPartitionQueryForMultimap(_sqlMapper, NAMESPACE + "getEntityLinkedEntityPrivacyByEntityIds", "entityId",
                entityIds, IDS_TO_IBATIS_LIST);
    }

    @Override
    public void saveEntityLinkedEntityPrivacy(final EntityId entityId, List<DBEntityLinkedEntityPrivacy> privacyData) {
        // Keeps only non-null entries that have at least one selected authority; entries without
        // authorities are not stored. Iterables.filter returns a live view that is evaluated again
        // on each traversal, so privacyData must not change while this method runs.
        final Iterable<DBEntityLinkedEntityPrivacy> toInsert = Iterables.filter(privacyData, new Predicate<DBEntityLinkedEntityPrivacy>() {

            @Override
            public boolean apply(@Nullable DBEntityLinkedEntityPrivacy input) {
                return input != null && CollectionUtils.isNotEmpty(input.getSelectedAuthorityNames());
            }
        });
        // When nothing qualifies, the existing rows are removed with a single delete, outside any
        // transaction, and nothing is inserted.
        if (Iterables.isEmpty(toInsert)) {
            wrappedDelete(_sqlMapper, NAMESPACE + "deleteEntityLinkedEntityPrivacyByEntityId", entityId);
            return;
        }
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(TransactionStatus transactionstatus) {
                // Delete and insert share one transaction so the entity never keeps both old and
                // new rows if the insert fails.
                wrappedDelete(_sqlMapper, NAMESPACE + "deleteEntityLinkedEntityPrivacyByEntityId", entityId);
                Map<String, ?> params = ImmutableMap.of("entityPrivacy", IbatisDAOUtil.toIbatisList(toInsert), "entityId",
                        entityId);
                wrappedInsert(_sqlMapper, NAMESPACE + "insertEntityLinkedEntityPrivacy", params);
            }
        }
        );
    }

    @Override
    public ImmutableSet<EntityId> getEntityIdsByType(EntityType type) {
        // Returns the ids of every entity with the given type.
        return _ibatisBuilder
            .select("getEntityIdsByType")
            .param(type)
            .asSet();
    }

    @Override
    public ImmutableSet<EntityId> getChildEntityIds(EntityId parentEntityId) {
        // Returns the child ids of one parent through the static helper rather than the builder.
        return wrappedQueryForImmutableSet(_sqlMapper, NAMESPACE + "getChildEntityIds", parentEntityId);
    }

    @Override
    public ImmutableListMultimap<EntityId, DBEntityLink> getDirectChildEntities(Set<EntityId> parentEntityIds) {
        // Links are grouped by their linkedEntityId property; the null value property keeps each
        // whole DBEntityLink as the value.
        return _ibatisBuilder
            .select("getDirectChildEntities")
            .partition(parentEntityIds)
            .asListMultimap("linkedEntityId", null);
    }

    @Override
    public List<EntityId> getEntityOfType(EntityType type, int offset, int limit) throws ServiceException {
        // Page parameters are passed straight to the statement; the literal statement name equals
        // NAMESPACE plus "getEntityTeaserOfType".
        return wrappedQueryForList(_sqlMapper,
                "Entity.getEntityTeaserOfType",
                ImmutableMap.of("entityType", type,
                        "offset", offset,
                        "limit", limit));
    }

    @Override
    public EntityId getEntityIdByNameAndType(String entityName, EntityType entityType) {
        // Looks up an entity by its name and type together, passed as one parameter map.
        return wrappedQueryForObject(_sqlMapper, "Entity.getEntityIdByNameAndType", ImmutableMap.of("name", entityName,
                "type", entityType));
    }

    @Override
    public void synchronizeEntityTypes(final Iterable<? extends EntityType> entityTypes) {
        // Copying into an ImmutableSet removes duplicate types while keeping first-seen order;
        // asList gives the statements an indexable list.
        final ImmutableList<? extends EntityType> ibatisEntityTypes = ImmutableSet.copyOf(entityTypes).asList();
        // An empty type list is rejected before any database work.
        if (ibatisEntityTypes.isEmpty()) {
            throw new DAOException("No EntityTypes defined!");
        }

        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                try {
                    // Delete and insert are sent as one JDBC batch inside the transaction, so both
                    // statements execute together at executeBatch.
                    _sqlMapper.startBatch();
                    _sqlMapper.delete(NAMESPACE + "synchronizeEntityTypesDelete", ibatisEntityTypes);
                    _sqlMapper.insert(NAMESPACE + "synchronizeEntityTypesInsert", ibatisEntityTypes);
                    _sqlMapper.executeBatch();
                } catch (SQLException e) {
                    LOG.error("Unable to sync configuration with database, you have to clean up database before changing the configuration!", e);
                    throw new DAOException("You can not delete an entity type which is still in use. Allowed types are: " + ibatisEntityTypes);
                }
            }
        });

    }

    @Override
    public ImmutableSetMultimap<EntityType, EntityId> getIdsByTypes(Iterable<EntityType> types) {
        // An empty input returns an empty multimap without running a query.
        if (isEmpty(types)) {
            return ImmutableSetMultimap.of();
        }

        // Each row maps its entity_type column to its id column; duplicate input types are removed
        // by the set copy.
        return wrappedQueryForSetMultiMap(_sqlMapper,
                NAMESPACE + "getIdsByTypes", "entity_type", "id",
                ImmutableSet.copyOf(types).asList());
    }

    @Override
    public void updateEntityModifyDate(EntityId entityId, DateTime newModifyDate) {
        // The caller supplies the modify date here, unlike insertEntity and updateEntity, which
        // read it from the clock.
        _ibatisBuilder.update("updateEntityModifyDate").param(
                "id", entityId,
                "modifyDate", newModifyDate
        );
    }

    @Override
    public void updateEntityDescription(EntityId entityId, String description, DateTime newModifyDate) {
        // Description and modify date are written in one statement.
        _ibatisBuilder.update("updateEntityDescription").param(
                "id", entityId,
                "description", description,
                "modifyDate", newModifyDate
        );
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getInheritingChildEntities(ImmutableSet<EntityId> parentEntities,
            ImmutableSet<EntityType> resultTypes,
            InheritsRole role) {
        // Either empty input gives an empty result without a query.
        if (parentEntities.isEmpty() || resultTypes.isEmpty()) {
            return ImmutableSetMultimap.of();
        }


        // The result types and the role name are the same for every partition, so they are built
        // once and merged by the parameter function with each batch of parent ids under
        // "parentIds".
        ImmutableMap<String, ?> params = ImmutableMap.of("resultTypes", toIbatisList(
                resultTypes), "inherit", role.name());
        Function<Iterable<? extends Id>, Map<String, ?>> paramFunction = createParameterFunctionForIdsWithMapData("parentIds",
                params);

        // Each result row maps its parent_id column to one inheriting child_id column; a set
        // multimap drops repeated pairs.
        return _ibatisBuilder
            .selectDbSpecific("getInheritingEntityChildrenByParentIds")
            .partition(parentEntities, paramFunction)
            .asSetMultimap("parent_id", "child_id");
    }

    @Override
    public Map<EntityId, Integer> getParticipantsCount(final Set<EntityId> entities) {
        // An empty set returns an empty map without running a query.
        if (isEmpty(entities)) {
            return ImmutableMap.of();
        }
        // Maps entity_id to participant_count; entities with no row are absent rather than mapped
        // to zero.
        return wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + "getParticipantsCount", "entity_id", "participant_count",
                entities, IDS_TO_IBATIS_LIST);
    }

    @Override
    public void assignEntities(Set<EntityId> entityIds, PersonId assignee, DateTime modifyDate) {
        // The entity ids are partitioned while the assignee and modify date are passed unchanged
        // with every partition.
        _ibatisBuilder
            .update("assignEntities")
            .partition("entityIds", entityIds,
                    "assignee", assignee,
                    "modifyDate", modifyDate);
    }

    @Override
    public void unassignEntities(Set<EntityId> entityIds, DateTime modifyDate) {
        // Same partitioning as assignEntities, without an assignee value.
        _ibatisBuilder
            .update("unassignEntities")
            .partition("entityIds", entityIds,
                    "modifyDate", modifyDate);
    }

    @Override
    public void setDefaultNavigation(EntityId entityId, boolean defaultNavigation, DateTime modifyDate) {
        // Sets the default-navigation flag and modify date of one entity in a single statement.
        _ibatisBuilder
            .update("setDefaultNavigation")
            .param(
                    "entityId", entityId,
                    "defaultNavigation", defaultNavigation,
                    "modifyDate", modifyDate
            );
    }

    @Override
    public int forAllAssignedEntities(BiConsumer<EntityId, PersonId> handler) {
        // Rows are streamed to the handler instead of being collected; rows where either column is
        // null are skipped, so the handler only ever sees two non-null values.
        return _ibatisBuilder
            .select("getAllAssignedEntities")
            .noParam()
                .<EntityId, PersonId>executeWithBiConsumer("entityId", "assigneeId",
                        (entityId, assigneeId) -> {
                            if (entityId != null && assigneeId != null) {
                                handler.accept(entityId, assigneeId);
                            }
                        });
    }

    @Override
    public void updateLastDriveChangeVersion(EntityId entityId, int newLastDriveChangeVersion) {
        // Stores the given drive change version for the entity.
        _ibatisBuilder.update("updateLastDriveChange").param(
                "entityId", entityId,
                "newLastDriveChangeVersion", newLastDriveChangeVersion
        );
    }

    @Override
    public void forAllEntityIds(Consumer<EntityId> consumer) {
        // Streams every entity id to the consumer without building a collection.
        _ibatisBuilder
            .select("getAllEntityIds")
            .noParam()
                .executeWithConsumer(consumer);
    }

    @Override
    public int forAllEntities(EntityDAO.EntityConsumer consumer) {
        // Each row object is read property by property with probe and cast; a property of another
        // runtime type makes the cast throw ClassCastException.
        return _ibatisBuilder
            .select("getAllEntities")
            .noParam()
                .executeWithConsumer(o -> consumer.accept(
                        (EntityId) probe(o, "id"),
                        (String) probe(o, "name"),
                        (EntityType) probe(o, "type"),
                        (PersonId) probe(o, "admin")));
    }

    @Override
    public ImmutableMap<EntityId, DBEntity> getAllChannels() {
        // Keyed by id with whole rows as values, like getEntitiesByIds but with no parameter.
        return _ibatisBuilder
            .select("getAllChannels")
            .noParam()
                .asMap("id", null);
    }

    @Override
    public ImmutableSet<PersonId> getAllChannelAdmins(EntityId channelId) {
        // Returns the admin ids of one channel as a set.
        return _ibatisBuilder
            .select("getAllChannelsAdmins")
            .param(channelId)
            .asSet();
    }

    @Override
    public ImmutableSet<EntityId> getAllForTenant(TenantId tenantId) {
        // Returns the ids of every entity belonging to the tenant.
        return _ibatisBuilder
            .select("getAllEntityIdsForTenant")
            .param(tenantId)
            .asSet();
    }

    @Override
    public ImmutableSet<PersonId> getAllChannelMembers(EntityId channelId) {
        // Returns the member ids of one channel as a set.
        return _ibatisBuilder
            .select("getAllChannelMembers")
            .param(channelId)
            .asSet();
    }
}
