/*
 * Reads and writes review records for entity versions through iBatis mapped statements. Two routes
 * reach the database: direct IbatisDAOUtil calls that pass the SqlMapClient and a statement id
 * built from NAMESPACE, and the statement builder created for the same namespace, which the
 * reviewer lookups use. Both collaborators are final and set once in the constructor, so the DAO
 * keeps no mutable state between calls. getInReviewForPerson calls getInReviewForPersonCount first
 * and runs the page query only when that count exceeds the offset.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisPartitionResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.integration.persistence.EntityVersionReviewDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersionReview;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * Implements the {@code EntityVersionReviewDAO} interface.
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionReviewDAO implements EntityVersionReviewDAO {

    /**
     * The trailing dot lets plain concatenation form full statement ids, e.g.
     * "EntityVersionReview.insertReview"; the builder at the constructor gets the same name
     * without the dot.
     */
    private static final String NAMESPACE = "EntityVersionReview.";

    private final SqlMapClient _sqlMapClient;

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityVersionReviewDAO(
            final StatementBuilderFactory statementBuilderFactory,
            @Qualifier("sqlMapClient") final SqlMapClient sqlMapClient) {
        this._sqlMapClient = sqlMapClient;
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("EntityVersionReview");
    }

    @Override
    public void createReview(final DBEntityVersionReview review) {
        IbatisDAOUtil.wrappedInsert(this._sqlMapClient, NAMESPACE + "insertReview", review);
    }

    @Override
    public ListAndCount<DBEntityVersionReview> getInReviewForPerson(final int offset, final int limit,
            final PersonId personId) {
        // The count is always returned, even when the page is empty. Example: count 5 and offset 5
        // skips the list query and yields (5, empty list); offset 3 with limit 10 runs it.
        final int count = getInReviewForPersonCount(personId);
        if (count > offset) {
            final List<DBEntityVersionReview> list = IbatisDAOUtil.wrappedQueryForList(this._sqlMapClient,
                    NAMESPACE + "selectInReviewForPerson", personId, offset, limit);
            return new ListAndCount<DBEntityVersionReview>(count, list);
        }
        return new ListAndCount<DBEntityVersionReview>(count, ImmutableList.<DBEntityVersionReview>of());
    }

    @Override
    public int getInReviewForPersonCount(final PersonId personId) {
        final Number result = (Number) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient,
                NAMESPACE + "selectInReviewForPersonCount", personId);

        return Numbers.intValue(result);
    }

    @Override
    public ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> getReviewsForVersions(
            final Set<EntityVersionId> versionIds) {
        // The version id set is handed over with the IDS_TO_IBATIS_LIST conversion, and all rows
        // come back as one immutable list.
        final ImmutableList<DBEntityVersionReview> result =
                IbatisDAOUtil.wrappedPartitionQueryForImmutableList(this._sqlMapClient,
                        NAMESPACE + "selectReviewsForVersions", versionIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
        // Multimaps.index groups the rows by version id and keeps row order within each key;
        // versions without reviews get no key, and a row with a null version id makes Guava throw.
        return Multimaps.index(result, DBEntityVersionReview.GET_ENTITY_VERSION_ID);
    }

    @Override
    public DBEntityVersionReview getNextReviewWithStatus(final EntityVersionId versionId,
            final EntityVersionReviewStatus reviewStatus) {
        // Offset 0 and limit 1 fetch at most the first row, so which review counts as next is
        // fixed by the ordering in the mapped statement. ImmutableMap.of throws on a null
        // versionId or reviewStatus before any query.
        final List<DBEntityVersionReview> reviews = IbatisDAOUtil.wrappedQueryForList(_sqlMapClient,
                NAMESPACE + "selectReviewsForVersionWithStatus", ImmutableMap.of("versionId", versionId, "reviewStatus",
                        reviewStatus), 0, 1);

        // Returns null both when no row matches and when the first element is null.
        if (reviews.size() > 0 && reviews.get(0) != null) {
            return reviews.get(0);
        }
        return null;
    }

    @Override
    public DBEntityVersionReview getReviewFromPerson(final EntityVersionId versionId,
            final PersonId reviewerId) {
        return (DBEntityVersionReview) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient,
                NAMESPACE + "selectReviewFromPerson", ImmutableMap.of("versionId", versionId, "reviewerId", reviewerId));
    }

    @Override
    public void updateReviewStatus(final EntityVersionId versionId, final PersonId reviewerId,
            final EntityVersionReviewStatus reviewStatus) {
        // All three values go in one ImmutableMap, so each must be non-null or Guava throws before
        // the update runs.
        IbatisDAOUtil.wrappedUpdate(this._sqlMapClient, NAMESPACE + "updateReviewStatus",
                ImmutableMap.of("versionId", versionId, "reviewerId", reviewerId,
                        "reviewStatus", reviewStatus));
    }

    @Override
    public void deleteVersionsByEntityId(final EntityId entityId) {
        IbatisDAOUtil.wrappedDelete(this._sqlMapClient, NAMESPACE + "deleteVersionReviewsByEntityId", entityId);
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getEntityVersionReviewer(final Set<EntityId> entityIds,
            final Set<EntityStatusId> inReviewStateIds) {
        // With no in-review states there is nothing to match, so an empty multimap is returned
        // without querying; entityIds is not checked here.
        if (inReviewStateIds.isEmpty()) {
            return ImmutableSetMultimap.<EntityId, PersonId>of();
        }

        // Entity ids are split into partitions, each sent with a list copy of the state ids; rows
        // map the entityId column to the reviewerId column, and a set multimap collapses duplicate
        // pairs.
        return ((IbatisPartitionResultBuilder) _statementBuilder.select("getEntityReviewers")
                .partition("entityIds", entityIds, "entityStates", ImmutableList.copyOf(inReviewStateIds)))
                .asSetMultimap("entityId", "reviewerId");
    }

    @Override
    public int forAllReviewers(final Set<EntityStatusId> inReviewStateIds,
            final BiConsumer<EntityId, PersonId> consumer) {
        // Each row's entityId and reviewerId are pushed to the consumer as they are read instead
        // of being collected; the int returned comes from executeWithBiConsumer.
        return _statementBuilder.select("getAllReviewers")
                .param(ImmutableList.copyOf(inReviewStateIds)).executeWithBiConsumer("entityId", "reviewerId", consumer);
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getAllPossibleReviewers(final Set<EntityId> entities) {
        // Same partitioned read as getEntityVersionReviewer, but with no review-state filter
        // passed to the statement.
        return ((IbatisPartitionResultBuilder) _statementBuilder.select("getAllPossibleReviewers")
                .partition(entities))
                .asSetMultimap("entityId", "reviewerId");
    }
}
