/*
 * Keeps the links between entity versions and multi-wiki versions in the "EntityVersionComponents"
 * statement group. Reads go in partitions and return a map from each entity version to its
 * multi-wiki version, or the reverse as a multimap, because one multi-wiki version can be linked
 * to several entity versions. Writes are single statements with no transaction of their own.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisPartitionResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityVersionComponentsDao;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionComponentsDAO implements EntityVersionComponentsDao {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityVersionComponentsDAO(StatementBuilderFactory statementBuilderFactory) {
        // The builder is created once and bound to the "EntityVersionComponents" statement group
        // for every call below.
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("EntityVersionComponents");
    }

    @Override
    public ImmutableMap<EntityVersionId, MultiWikiVersionId> getMultiWikiVersionsForEntityVersions(
            Set<EntityVersionId> entityVersionsIds) {
        // asMap keys the result by the "entityVersionId" column, giving each entity version one
        // multi-wiki version.
        return ((IbatisPartitionResultBuilder) _statementBuilder.select("selectMultiWikiVersions")
                .partition(entityVersionsIds)).asMap("entityVersionId", "multiWikiVersionId");
    }

    @Override
    public ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> getEntityVersionsForMultiWikiVersions(
            Set<MultiWikiVersionId> multiWikiVersions) {
        // asSetMultimap groups rows by multi-wiki version, e.g. rows (w1, e1) and (w1, e2) give w1
        // mapped to the set {e1, e2}.
        return ((IbatisPartitionResultBuilder) _statementBuilder.select("selectEntityVersionsForMultiWikiVersions")
                .partition(multiWikiVersions)).asSetMultimap("multiWikiVersionId", "entityVersionId");
    }

    @Override
    public void setVersionComponents(EntityVersionId versionId, MultiWikiVersionId wikiVersionId) {
        // Only inserts a row; no existing link for this entity version is removed first.
        _statementBuilder.insert("setVersionComponents").param("entityVersionId", versionId, "multiWikiVersionId",
                wikiVersionId);

    }

    @Override
    public void deleteVersionComponents(Set<EntityVersionId> versionIds) {
        // The version ids are split into partitions and the delete statement runs for each
        // partition.
        _statementBuilder.delete("deleteByVersionIds").partition(versionIds);

    }

}
