/*
 * Reads and writes entity recommendations through iBATIS statements in the EntityRecommendation
 * namespace. Each recommendation is keyed by an entity id and a person id, and carries a
 * recommender and a message. Single reads convert the database model with convertRecommendation,
 * and list reads map every row through TO_BUSINESS_RECOMMENDATION, which calls the same method. An
 * update deletes the row and inserts it again inside one transaction callback.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.integration.persistence.EntityRecommendationDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityRecommendation;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
public class IbatisEntityRecommendationDAO implements EntityRecommendationDAO {
  private static final String NAMESPACE = "EntityRecommendation.";
  /**
   * Guava Function that wraps convertRecommendation so Iterables.transform can map query rows; a
   * null input maps to null.
   */
  private static final Function<DBEntityRecommendation, EntityRecommendation>
      TO_BUSINESS_RECOMMENDATION =
          new Function<DBEntityRecommendation, EntityRecommendation>() {

            @Override
            public EntityRecommendation apply(@Nullable DBEntityRecommendation recommendation) {
              return convertRecommendation(recommendation);
            }
          };

  private final SqlMapClient _sqlMapper;
  private final TransactionHelper _transactionHelper;

  @Autowired
  public IbatisEntityRecommendationDAO(
      @Nonnull @Qualifier("sqlMapClient") final SqlMapClient sqlMapper,
      @Nonnull final TransactionHelper transactionHelper) {
    super();
    _sqlMapper = sqlMapper;
    _transactionHelper = transactionHelper;
  }

  @Override
  public void insertRecommendation(
      final EntityId entityId,
      final PersonId personId,
      final PersonId recommenderId,
      final String recommendationMessage) {
    IbatisDAOUtil.wrappedInsert(
        _sqlMapper,
        NAMESPACE + "insertRecommendation",
        ImmutableMap.<String, Object>of(
            "entityId", entityId,
            "personId", personId,
            "recommenderId", recommenderId,
            "recommendationMessage", recommendationMessage));
  }

  @Override
  public EntityRecommendation getRecommendationById(final EntityId entityId, PersonId personId) {
    // The wrapped query's Object result is cast to the model; when the query yields null,
    // convertRecommendation turns it into a null return instead of throwing.
    DBEntityRecommendation dbModel =
        (DBEntityRecommendation) IbatisDAOUtil.wrappedQueryForObject(
            _sqlMapper,
            NAMESPACE + "getRecommendationById",
            ImmutableMap.<String, Object>of("personId", personId, "entityId", entityId));
    return convertRecommendation(dbModel);
  }

  @Override
  public void deleteRecommendation(final EntityId entityId, PersonId personId) {
    IbatisDAOUtil.wrappedDelete(
        _sqlMapper,
        NAMESPACE + "deleteRecommendation",
        ImmutableMap.<String, Object>of("entityId", entityId, "personId", personId));
  }

  @Override
  public void updateRecommendation(
      final EntityId entityId,
      final PersonId personId,
      final PersonId recommenderId,
      final String recommendationMessage) {
    // Replaces the row by deleting it and inserting it again under the same entity and person key;
    // both calls run inside one callback handed to the TransactionHelper.
    _transactionHelper.doInTransactionWithoutResult(
        new TransactionCallbackWithoutResult() {

          @Override
          protected void doInTransactionWithoutResult(TransactionStatus transactionstatus) {
            deleteRecommendation(entityId, personId);
            insertRecommendation(entityId, personId, recommenderId, recommendationMessage);
          }
        });
  }

  /**
   * Returns null for null input; otherwise copies entity, person, recommender, message and create
   * date into a new EntityRecommendation.
   */
  @CheckForNull
  private static EntityRecommendation convertRecommendation(
      @Nullable DBEntityRecommendation recommendation) {
    if (recommendation == null) {
      return null;
    }
    return new EntityRecommendation(
        recommendation.getEntityId(),
        recommendation.getPersonId(),
        recommendation.getRecommenderId(),
        recommendation.getRecommendationMessage(),
        recommendation.getCreateDate());
  }

  @Override
  public ImmutableSet<PersonId> getPersonsWithRecommendationForEntity(final EntityId entityId) {
    // The entity id itself is the statement parameter, not a map entry.
    return IbatisDAOUtil.wrappedQueryForImmutableSet(
        _sqlMapper, NAMESPACE + "getPersonsWithRecommendationByEntityId", entityId);
  }

  @Override
  public void deleteRecommendationsByPersonIds(final Set<PersonId> personIds) {
    // wrappedPartitionDelete handles the id set, and IDS_TO_IBATIS_LIST builds the statement
    // parameter; the entity-id delete below works the same way.
    IbatisDAOUtil.wrappedPartitionDelete(
        _sqlMapper,
        NAMESPACE + "deleteRecommendationByPersonIds",
        personIds,
        IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public void deleteRecommendationsByEntityIds(final Set<EntityId> entityIds) {
    IbatisDAOUtil.wrappedPartitionDelete(
        _sqlMapper,
        NAMESPACE + "deleteRecommendationByEntityIds",
        entityIds,
        IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public ImmutableList<EntityRecommendation> getRecommendationsForUser(
      final PersonId personId, final ImmutableSet<EntityType> entityTypes) {
    // No entity types gives an empty list without a database call.
    if (CollectionUtil.isEmpty(entityTypes)) {
      return ImmutableList.of();
    }
    ImmutableList<DBEntityRecommendation> result =
        IbatisDAOUtil.wrappedQueryForImmutableList(
            _sqlMapper,
            NAMESPACE + "getRecommendationsForUser",
            ImmutableMap.<String, Object>of(
                "personId", personId, "entityTypes", entityTypes.asList()));
    // copyOf turns the lazy view from Iterables.transform into a fixed list, so each row is
    // converted once, here.
    return ImmutableList.copyOf(Iterables.transform(result, TO_BUSINESS_RECOMMENDATION));
  }
}
