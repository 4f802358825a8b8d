/*
 * Stores and queries which persons hold which roles in which entities, using iBATIS statements in
 * the EntityMemberRole namespace. Writes go through persistRoles and mergeRoles. Both first call
 * checkEntitiesPersonsAndRoleExist, which either ends the call early, lets it go on, or throws
 * when an entity, person or role is missing from the database. They then run their delete and
 * insert helpers inside one transaction callback handed to the TransactionHelper. Those helpers
 * pass the entity and person id sets, plus a role list, to bulk statements through
 * IbatisDAOUtil.partitionOperation. Reads either call IbatisDAOUtil's wrapped query helpers with
 * fully qualified statement names, or use the statement builder, which takes bare statement ids.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntitySortField;
import de.braretix.onx.container.integration.persistence.EntityMemberRoleDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRole;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRoleWithEntityType;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRoleWithPerson;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class IbatisEntityMemberRoleDAO implements EntityMemberRoleDAO {
  /**
   * Prefix joined to statement ids for direct SqlMapClient calls; the builder made in the
   * constructor gets the namespace without the dot, so builder calls name statements without this
   * prefix.
   */
  private static final String NAMESPACE = "EntityMemberRole.";

  /**
   * Parameter map keys under which the id and role lists reach the statements; ENTITIES and
   * PERSONS are also the keys partitionOperation fills from the two id sets.
   */
  private static final String ENTITIES = "entityIds";
  private static final String PERSONS = "personIds";
  private static final String ROLES = "roles";

  /**
   * Roles counted as membership by the two profile-image queries; this list is put into the
   * parameter map as it is, without toIbatisList.
   */
  private static final ImmutableList<EntityMemberRole> MEMBER_ROLES =
      ImmutableList.of(EntityMemberRole.MEMBER, EntityMemberRole.EVENT_IS_ATTENDING);

  private final SqlMapClient _sqlMapper;
  private final TransactionHelper _transactionHelper;
  private final IbatisStatementBuilder _ibatisBuilder;

  @Autowired
  @ParametersAreNonnullByDefault
  public IbatisEntityMemberRoleDAO(
      @Qualifier("sqlMapClient") final SqlMapClient sqlMapper,
      final TransactionHelper transactionHelper,
      StatementBuilderFactory statementBuilderFactory) {
    super();
    _sqlMapper = sqlMapper;
    _transactionHelper = transactionHelper;
    _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("EntityMemberRole");
  }

  @Override
  public void persistRoles(
      Set<EntityId> entityIds, Set<PersonId> personIds, Set<EntityMemberRole> roles) {
    // A true result means the entity or person set is empty, so the call returns without touching
    // the database. An empty role set skips validation but still reaches the delete, so persisting
    // no roles removes every role of the given entities and persons.
    if (checkEntitiesPersonsAndRoleExist(entityIds, personIds, roles)) {
      return;
    }
    _transactionHelper.doInTransactionWithoutResult(
        new TransactionCallbackWithoutResult() {

          @Override
          protected void doInTransactionWithoutResult(TransactionStatus status) {
            // The delete runs first, so the given roles replace whatever these entities and
            // persons held before rather than being added to it.
            deleteAllRoles(entityIds, personIds);
            insertRoles(entityIds, personIds, roles);
          }
        });
  }

  @Override
  public void mergeRoles(
      Set<EntityId> entityIds,
      Set<PersonId> personIds,
      final Set<EntityMemberRole> rolesToRemove,
      final Set<EntityMemberRole> rolesToAdd) {
    // Only rolesToAdd is checked against the database; rolesToRemove goes to the delete unchecked.
    // When both sets are empty, no transaction is opened at all.
    if (checkEntitiesPersonsAndRoleExist(entityIds, personIds, rolesToAdd)) {
      return;
    } else if (!rolesToRemove.isEmpty() || !rolesToAdd.isEmpty()) {
      _transactionHelper.doInTransactionWithoutResult(
          new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
              // Removal runs before insertion, so a role listed in both sets ends up stored: it is
              // deleted and then inserted again.
              deleteRoles(entityIds, personIds, rolesToRemove);
              insertRoles(entityIds, personIds, rolesToAdd);
            }
          });
    }
  }

  /**
   * Deletes the role rows matching the entity and person sets whatever their role; the statement
   * gets only the two id lists under ENTITIES and PERSONS.
   */
  @ParametersAreNonnullByDefault
  private void deleteAllRoles(Set<EntityId> entityIds, Set<PersonId> personIds) {
    IbatisDAOUtil.partitionOperation(
        ENTITIES,
        entityIds,
        PERSONS,
        personIds,
        new IbatisDAOUtil.PartitionCallback() {

          @Override
          public void apply(HashMap<String, Object> params) throws SQLException {
            _sqlMapper.delete(NAMESPACE + "deleteAllRolesForPersonIdSetAndEntityIdSet", params);
          }
        });
  }

  @ParametersAreNonnullByDefault
  private void deleteRoles(
      final Set<EntityId> entityIds,
      final Set<PersonId> personIds,
      final Set<EntityMemberRole> roles) {
    // An empty role set makes no database call, so mergeRoles with nothing to remove runs only the
    // insert.
    if (!roles.isEmpty()) {
      IbatisDAOUtil.partitionOperation(
          ENTITIES,
          entityIds,
          PERSONS,
          personIds,
          new IbatisDAOUtil.PartitionCallback() {

            @Override
            public void apply(HashMap<String, Object> params) throws SQLException {
              // The role list is added to the map given to each callback call, next to the ids
              // that partitionOperation placed under ENTITIES and PERSONS.
              params.put(ROLES, IbatisDAOUtil.toIbatisList(roles));
              _sqlMapper.delete(NAMESPACE + "bulkDeleteRoles", params);
            }
          });
    }
  }

  @ParametersAreNonnullByDefault
  private void insertRoles(
      final Set<EntityId> entityIds,
      final Set<PersonId> personIds,
      final Set<EntityMemberRole> roles) {
    // Same guard as in deleteRoles: persistRoles with no roles stops after its delete, and
    // mergeRoles with only removals skips this step.
    if (!roles.isEmpty()) {
      IbatisDAOUtil.partitionOperation(
          ENTITIES,
          entityIds,
          PERSONS,
          personIds,
          new IbatisDAOUtil.PartitionCallback() {

            @Override
            public void apply(HashMap<String, Object> params) throws SQLException {
              params.put(ROLES, IbatisDAOUtil.toIbatisList(roles));
              _sqlMapper.insert(NAMESPACE + "bulkInsertRoles", params);
            }
          });
    }
  }

  /**
   * Returns true when there is nothing to do, false when the caller should go on, and throws
   * DAOException if an id or role is absent. Each check compares the set size with a count query.
   * For example, with 3 entity ids of which 2 exist, the count is 2; since 3 != 2 the call throws
   * before any write. An empty role set returns false before any query.
   */
  @ParametersAreNonnullByDefault
  private boolean checkEntitiesPersonsAndRoleExist(
      Set<EntityId> entityIds, Set<PersonId> personIds, Set<EntityMemberRole> roles) {
    if (entityIds.isEmpty() || personIds.isEmpty()) {
      // nothing to do
      return true;
    } else if (roles.isEmpty()) {
      return false;
    }

    // check for invalid entities
    int entityCount =
        IbatisDAOUtil.wrappedPartitionQueryForCount(
            _sqlMapper,
            NAMESPACE + "getExistingCountForEntityIdsInSet",
            entityIds,
            IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    // Set sizes count distinct ids, so the sizes match only when the count statement reports one
    // row for each id passed in.
    if (entityIds.size() != entityCount) {
      throw new DAOException("Can't handle member role updates on missing entities");
    }

    // check for invalid persons
    int personCount =
        IbatisDAOUtil.wrappedPartitionQueryForCount(
            _sqlMapper,
            NAMESPACE + "getExistingCountForPersonIdsInSet",
            personIds,
            IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    if (personIds.size() != personCount) {
      throw new DAOException("Can't handle member role updates on missing persons");
    }

    // check for invalid roles
    int rolesCount =
        IbatisDAOUtil.wrappedPartitionQueryForCount(
            _sqlMapper,
            NAMESPACE + "getExistingCountForRolesInSet",
            roles,
            IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    if (roles.size() != rolesCount) {
      throw new DAOException("Can't handle member role updates on missing roles");
    }
    return false;
  }

  /**
   * The id set goes to wrappedPartitionQueryForImmutableList, which uses IDS_TO_IBATIS_LIST to
   * build the statement parameter and returns the rows as an immutable list.
   */
  @Override
  public ImmutableList<DBEntityMemberIdAndRoleWithPerson> getByEntityIds(
      Set<? extends EntityId> entityIds) {
    return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(
        _sqlMapper,
        NAMESPACE + "getRolesForEntityIdSet",
        entityIds,
        IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public ImmutableList<DBEntityMemberIdAndRoleWithEntityType> getByPersonIds(
      final Set<? extends PersonId> personIds) {
    return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(
        _sqlMapper,
        NAMESPACE + "getRolesForPersonIdSet",
        personIds,
        IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public ImmutableList<DBPersonRelation> getMembersOfSameEntityOfPersons(
      Set<? extends PersonId> personIds) {
    // The map data adds a fixed roles entry built from EntityMemberRoles.HAS_MEMBER_RIGHTS to the
    // person ids placed under PERSONS.
    return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(
        _sqlMapper,
        NAMESPACE + "getMemberOfSameEntityForPersonIdSet",
        personIds,
        IbatisDAOUtil.createParameterFunctionForIdsWithMapData(
            PERSONS,
            ImmutableMap.<String, Object>of(
                "roles", (Object) IbatisDAOUtil.toIbatisList(EntityMemberRoles.HAS_MEMBER_RIGHTS))));
  }

  @Override
  public ImmutableSetMultimap<EntityId, PersonId> getJoinRequests(
      final PersonId personId, Iterable<EntityType> types) {
    // No entity types gives an empty multimap without a database call.
    if (CollectionUtil.isEmpty(types)) {
      return ImmutableSetMultimap.of();
    }
    // Each result row becomes one entry, with the entityId column as key and the personId column
    // as value. ADMIN and CO_ADMIN go in as adminRoles and HAS_SENT_JOINREQUEST as
    // joinRequestStatus, beside the person and the types.
    return IbatisDAOUtil.wrappedQueryForSetMultiMap(
        _sqlMapper,
        NAMESPACE + "findJoinRequests",
        "entityId",
        "personId",
        ImmutableMap.<String, Object>of(
            "personId",
            personId,
            "types",
            IbatisDAOUtil.toIbatisList(types),
            "adminRoles",
            Lists.newArrayList(EntityMemberRole.ADMIN, EntityMemberRole.CO_ADMIN),
            "joinRequestStatus",
            EntityMemberRole.HAS_SENT_JOINREQUEST));
  }

  /**
   * This query and the one below differ only in the statement used; both pass the entity id and
   * MEMBER_ROLES.
   */
  @Override
  public ImmutableSet<PersonId> getPersonIdsWithProfileImage(EntityId entityId) {
    return IbatisDAOUtil.wrappedQueryForImmutableSet(
        _sqlMapper,
        NAMESPACE + "findActiveMemberIdsWithProfileImageAndRole",
        ImmutableMap.<String, Object>of("entityId", entityId, ROLES, MEMBER_ROLES));
  }

  @Override
  public ImmutableSet<PersonId> getPersonIdsWithoutProfileImage(EntityId entityId) {
    return IbatisDAOUtil.wrappedQueryForImmutableSet(
        _sqlMapper,
        NAMESPACE + "findActiveMemberIdsWithoutProfileImageAndRole",
        ImmutableMap.<String, Object>of("entityId", entityId, ROLES, MEMBER_ROLES));
  }

  @Override
  public ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndPersonIdsAndRoles(
      Iterable<EntityType> entityTypes, Set<PersonId> personIds, Set<EntityMemberRole> roles) {
    // Empty entity types or roles return an empty multimap without a query; the person set is not
    // checked here and goes straight to the partition helper.
    if (!entityTypes.iterator().hasNext() || roles.isEmpty()) {
      return ImmutableSetMultimap.of();
    }

    return IbatisDAOUtil.wrappedPartitionQueryForSetMultimap(
        _sqlMapper,
        NAMESPACE + "findMemberIdsOfRoleByEntityTypesAndPersonIdSet",
        "entityId",
        "personId",
        personIds,
        IbatisDAOUtil.createParameterFunctionForIdsWithMapData(
            PERSONS,
            ImmutableMap.<String, Object>of(
                "entityTypes",
                Lists.newArrayList(entityTypes),
                ROLES,
                IbatisDAOUtil.toIbatisList(roles))));
  }

  /**
   * Paged read that pairs with the count method below: offset and limit go to a database-specific
   * statement. The same empty-input guard returns an empty list here and a count of 0 there.
   */
  @Override
  public ImmutableList<EntityId> getEntityMembersByEntityTypesAndPersonIdAndRoles(
      Iterable<EntityType> entityTypes,
      final PersonId personId,
      final Set<EntityMemberRole> roles,
      final int offset,
      final int limit) {
    if (!entityTypes.iterator().hasNext() || roles.isEmpty()) {
      return ImmutableList.of();
    }
    return _ibatisBuilder
        .selectDbSpecific("findMemberIdsOfRoleByEntityTypesAndPersonIdRange")
        .param(
            "personId", personId,
            "entityTypes", Lists.newArrayList(entityTypes),
            "roles", IbatisDAOUtil.toIbatisList(roles),
            "offset", offset,
            "limit", limit)
        .asList();
  }

  @Override
  public int getExistingCountForEntityMembersByEntityTypesAndPersonIdAndRoles(
      Iterable<EntityType> entityTypes, final PersonId personId, final Set<EntityMemberRole> roles) {
    if (!entityTypes.iterator().hasNext() || roles.isEmpty()) {
      return 0;
    }
    return _ibatisBuilder
        .select("getExistingCountForMemberIdsOfRoleByEntityTypesAndPersonIdSet")
        .param(
            "personId", personId,
            "entityTypes", IbatisDAOUtil.toIbatisList(entityTypes),
            "roles", IbatisDAOUtil.toIbatisList(roles))
        .asCount();
  }

  @Override
  public ImmutableSetMultimap<EntityId, PersonId> getMembersByEntityTypesAndRoles(
      Set<EntityType> entityTypes, Set<EntityMemberRole> roles) {
    // The Set is tested through its iterator, the same way as the Iterable parameters of the
    // methods above.
    if (!entityTypes.iterator().hasNext() || roles.isEmpty()) {
      return ImmutableSetMultimap.of();
    }

    return IbatisDAOUtil.wrappedQueryForSetMultiMap(
        _sqlMapper,
        NAMESPACE + "findMemberIdsOfRoleByEntityTypes",
        "entityId",
        "personId",
        ImmutableMap.<String, Object>of(
            "entityTypes", IbatisDAOUtil.toIbatisList(entityTypes),
            ROLES, IbatisDAOUtil.toIbatisList(roles)));
  }

  @Override
  public ImmutableSetMultimap<EntityId, PersonId>
      getEntityMembersByEntityTypesAndEntityIdsAndRoles(
          Set<EntityType> entityTypes, Set<EntityId> entityIds, Set<EntityMemberRole> roles) {
    // Any empty set, whether entity types, entity ids or roles, returns an empty multimap before
    // any query runs.
    if (entityTypes.isEmpty() || entityIds.isEmpty() || roles.isEmpty()) {
      return ImmutableSetMultimap.of();
    }

    // The query is split over the entity ids, which reach the statement under the "entityIds" key,
    // the same string as ENTITIES.
    return IbatisDAOUtil.wrappedPartitionQueryForSetMultimap(
        _sqlMapper,
        NAMESPACE + "findMemberIdsOfRoleByEntityTypesAndEntityIdSet",
        "entityId",
        "personId",
        entityIds,
        IbatisDAOUtil.createParameterFunctionForIdsWithMapData(
            "entityIds",
            ImmutableMap.<String, Object>of(
                "entityTypes",
                IbatisDAOUtil.toIbatisList(entityTypes),
                ROLES,
                IbatisDAOUtil.toIbatisList(roles))));
  }

  @CheckForNull
  private String convertSortingToParam(@Nullable EntitySortField.EntitySorting sorting) {
    if (sorting == null) {
      return null;
    }
    String sortDirection = sorting.isAsc() ? " ASC" : " DESC";
    switch (sorting.getSortField()) {
      case NAME:
        return "name" + sortDirection;
      case START_AT:
        return "start_at" + sortDirection;
      default:
        throw new UnsupportedOperationException(
            "All cases of EntitySorting must be handled. Unhandled case:"
                + sorting.getSortField());
    }
  }

  /**
   * Runs the parameterless findAllEntityMemberRoles statement and hands its rows to the consumer;
   * the returned int comes straight from executeWithConsumer.
   */
  @Override
  public int forAllEntityMemberRoles(Consumer<DBEntityMemberIdAndRole> consumer) {
    return _ibatisBuilder
        .select("findAllEntityMemberRoles")
        .noParam()
        .executeWithConsumer(consumer);
  }
}
