/*
 * Implements MultiWikiDAO on an iBatis SqlMapClient, reading and writing wikis, their versions and
 * the sections in each version through named SQL map statements. Reads go through the
 * IbatisDAOUtil query helpers and return immutable Guava collections, with row beans converted
 * into shared model types first. Section reads run two queries, one for the section rows and one
 * for their read-role names, joined in memory by section id. Each insert draws its new id from a
 * next*Id statement first, and a section insert writes its row and role rows inside one
 * TransactionHelper callback; deletes go through an IbatisStatementBuilder.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.executeInBatch;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForMap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForSetMultimap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.google.common.collect.Lists.newArrayList;
import static de.braretix.onx.common.shared.util.CollectionUtil.isEmpty;

import com.ellebex.toro.common.integration.persistence.ibatis.BatchStatementProcessor;
import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWikiVersionSection;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
public class IbatisMultiWikiDAO implements MultiWikiDAO {

  /**
   * Prefix for statement ids given to _sqlMapper; the trailing dot joins it to names like
   * getMultiWikisByIds to form MultiWiki.getMultiWikisByIds, while the statement builder is
   * created with MultiWiki and takes bare names.
   */
  private static final String NAMESPACE = "MultiWiki.";

  private final SqlMapClient _sqlMapper;

  private final TransactionHelper _transactionHelper;

  private final IbatisStatementBuilder _statementBuilder;

  /**
   * The Qualifier picks the SqlMapClient bean named sqlMapClient when several are defined.
   */
  @Autowired
  public IbatisMultiWikiDAO(@Qualifier("sqlMapClient") SqlMapClient sqlMapper, StatementBuilderFactory statementBuilderFactory,
      TransactionHelper transactionHelper) {
    _sqlMapper = sqlMapper;
    _transactionHelper = transactionHelper;
    _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("MultiWiki");
  }

  @Override
  public ImmutableMap<MultiWikiId, MultiWiki> getWikisByIds(Set<MultiWikiId> ids) {
    // Rows are keyed by their id property; an ImmutableMap holds no null values, so a requested id
    // without a row cannot appear mapped to null.
    ImmutableMap<MultiWikiId, DBMultiWiki> result = wrappedPartitionQueryForMap(_sqlMapper,
        NAMESPACE + "getMultiWikisByIds", "id", ids, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    // transformValues gives a lazy view; copyOf applies MultiWiki.COPY once per entry and fixes
    // the converted values in a new map.
    return ImmutableMap.copyOf(Maps.transformValues(result, MultiWiki.COPY));
  }

  @Override
  public ImmutableMap<MultiWikiVersionId, MultiWikiVersion> getWikiVersionsByIds(Set<MultiWikiVersionId> ids) {
    ImmutableMap<MultiWikiVersionId, DBMultiWikiVersion> result = wrappedPartitionQueryForMap(_sqlMapper,
        NAMESPACE + "getWikiVersionsByIds", "id", ids, IbatisDAOUtil.IDS_TO_IBATIS_LIST);

    return ImmutableMap.copyOf(Maps.transformValues(result, MultiWikiVersion.COPY));
  }

  @Override
  public ImmutableMap<MultiWikiVersionSectionId, MultiWikiVersionSection> getWikiSectionsByIds(Set<MultiWikiVersionSectionId> ids) {
    ImmutableMap<MultiWikiVersionSectionId, DBMultiWikiVersionSection> dbResult
        = wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + "getWikiVersionSectionsByIds",
            "id", ids, IbatisDAOUtil.IDS_TO_IBATIS_LIST);

    // Roles are queried for all requested ids, but roleMap is only consulted for the sections
    // actually found.
    final ImmutableSetMultimap<MultiWikiVersionSectionId, String> roleMap = getRolesAllowedToReadByIds(ids);
    return ImmutableMap.copyOf(Maps.transformValues(dbResult, new NullPermeableFunction<DBMultiWikiVersionSection, MultiWikiVersionSection>() {
      @Override
      protected MultiWikiVersionSection applySafe(DBMultiWikiVersionSection input) {
        // ImmutableSetMultimap.get returns an empty set, never null, so a section with no role
        // rows is built with no read roles.
        return new MultiWikiVersionSection(input, roleMap.get(input.getId()));
      }
    }));
  }

  @Override
  public MultiWikiVersionSection getWikiSection(MultiWikiVersionId versionId, MultiWikiSectionId sectionId) {
    // Both ids travel in one parameter map; the cast requires the statement's result class to be
    // DBMultiWikiVersionSection.
    DBMultiWikiVersionSection dbResult = (DBMultiWikiVersionSection) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getWikiVersionSectionByVersion",
        ImmutableMap.of("versionId", versionId, "sectionId", sectionId));

    // No matching row means null, as CheckForNull allows, and no roles query is run.
    if (dbResult == null) {
      return null;
    }

    // Roles are fetched with a one-element id set; get yields an empty set when the section has
    // none.
    return new MultiWikiVersionSection(dbResult, getRolesAllowedToReadByIds(ImmutableSet.of(dbResult.getId())).get(dbResult.getId()));
  }

  @Override
  public MultiWikiId insertWiki(EntityId parentId) {
    // The id comes from nextWikiId before the insert, so the new key is known without reading the
    // row back; the statement must return a Long or the cast fails.
    Long newId = (Long) wrappedQueryForObject(_sqlMapper, NAMESPACE + "nextWikiId");
    wrappedInsert(_sqlMapper, NAMESPACE + "insertWiki",
        ImmutableMap.of("id", newId, "parentId", parentId));
    return new MultiWikiId(newId);
  }

  @Override
  public MultiWikiVersionId insertVersion(MultiWikiId wikiId) {
    // Same pattern as insertWiki, using nextVersionId and storing the owning wiki id.
    Long newId = (Long) wrappedQueryForObject(_sqlMapper, NAMESPACE + "nextVersionId");
    wrappedInsert(_sqlMapper, NAMESPACE + "insertVersion",
        ImmutableMap.of("id", newId, "wikiId", wikiId));
    return new MultiWikiVersionId(newId);
  }

  @Override
  public MultiWikiVersionSectionId insertVersionSection(final MultiWikiVersionId versionId, final MultiWikiSectionId sectionId,
      final String headline, final String text, final int order, final Iterable<String> rolesAllowedToRead) {
    // The section row and its role rows are written in one doInTransaction callback, with the role
    // inserts after the row insert.
    return _transactionHelper.doInTransaction(new TransactionCallback<MultiWikiVersionSectionId>() {
      @Override
      public MultiWikiVersionSectionId doInTransaction(TransactionStatus status) {
        Long newId = (Long) wrappedQueryForObject(_sqlMapper, NAMESPACE + "nextVersionSectionId");
        // A null sectionId starts a new section with an id from nextSectionId; a given one is
        // reused, so passing section 7 for a new version stores a fresh row id with sectionId 7,
        // and the same sectionId can then appear in several versions.
        Long newSectionId =
            sectionId == null
                ? (Long) wrappedQueryForObject(_sqlMapper, NAMESPACE + "nextSectionId")
                : Long.valueOf(sectionId.getId());
        // Map keys must match the parameter names of insertVersionSection in the SQL map: headline
        // goes in as headLine and text as html.
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put("id", newId);
        builder.put("versionId", versionId);
        builder.put("sectionId", newSectionId);
        builder.put("headLine", headline);
        builder.put("html", text);
        builder.put("order", order);
        wrappedInsert(_sqlMapper, NAMESPACE + "insertVersionSection", builder.build());
        MultiWikiVersionSectionId result = new MultiWikiVersionSectionId(newId);
        // Each role row gets the new row's id as its versionSectionId, which is why this runs
        // after the section insert.
        insertRolesAllowedToRead(rolesAllowedToRead, result);
        return result;
      }
    });
  }

  @Override
  public ImmutableMap<EntityId, MultiWikiId> getWikisByParentIds(Set<EntityId> parentIds) {
    // Maps parent entity id to wiki id, passing key and value as the property names for each
    // entry's key and value instead of an id property on a bean.
    return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + "getWikisByParentIds",
        "key", "value", parentIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public ImmutableMap<MultiWikiId, MultiWikiVersionId> getNewestVersions(Set<MultiWikiId> multiWikiIds) {
    // Each wiki maps to a single version id; which version counts as newest is decided by the
    // getNewestVersions statement.
    return wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + "getNewestVersions", "key", "value", multiWikiIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> getSectionsInVersions(Set<MultiWikiVersionId> versions) {
    // ImmutableListMultimap keeps insertion order, so each version's sections keep the order the
    // query returns them in, and versions without sections get no key.
    ImmutableListMultimap.Builder<MultiWikiVersionId, MultiWikiVersionSection> result = ImmutableListMultimap.builder();

    List<DBMultiWikiVersionSection> sectionsFromDb
        = wrappedPartitionQueryForImmutableList(_sqlMapper, NAMESPACE + "getSectionsInVersions", versions, IbatisDAOUtil.IDS_TO_IBATIS_LIST);

    // Collects the section ids so all role names load in one query rather than one per section;
    // ImmutableSet drops duplicates.
    ImmutableSet<MultiWikiVersionSectionId> sectionIds = ImmutableSet.copyOf(Iterables.transform(sectionsFromDb, IMultiWikiVersionSection.GET_VERSION_SECTION_ID));
    final ImmutableSetMultimap<MultiWikiVersionSectionId, String> roleMap = getRolesAllowedToReadByIds(sectionIds);

    // Each section is grouped under the parent version id from its own row.
    for (DBMultiWikiVersionSection dbSection : sectionsFromDb) {
      result.put(dbSection.getParentId(), new MultiWikiVersionSection(dbSection, roleMap.get(dbSection.getId())));
    }

    return result.build();
  }

  @Nonnull
  private ImmutableSetMultimap<MultiWikiVersionSectionId, String> getRolesAllowedToReadByIds(@Nonnull Set<MultiWikiVersionSectionId> versionIds) {
    return wrappedPartitionQueryForSetMultimap(
        _sqlMapper,
        NAMESPACE + "getWikiVersionSectionRolesAllowedToReadByIds", "key", "value",
        versionIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public void deleteVersions(Set<MultiWikiVersionId> versionIdsToDelete) {
    // Statement names are given bare because the builder was created for MultiWiki; the id set is
    // handed to partition.
    _statementBuilder.delete("deleteVersions").partition(versionIdsToDelete);
  }

  @Override
  public void deleteVersionSections(Set<MultiWikiVersionId> versionIdsToDelete) {
    // Takes version ids, the same kind of set as deleteVersions, and passes them to the
    // deleteVersionSections statement.
    _statementBuilder.delete("deleteVersionSections").partition(versionIdsToDelete);
  }

  private void insertRolesAllowedToRead(@Nullable Iterable<String> roleNames, @Nonnull final MultiWikiVersionSectionId versionSectionId) {
    // When isEmpty holds, no batch is run and the section gets no role rows.
    if (isEmpty(roleNames)) {
      return;
    }
    // Role names are copied into an ArrayList and handed to executeInBatch with 1000 as its size
    // argument; duplicate names are not filtered here, so each one yields its own insert.
    executeInBatch(_sqlMapper, newArrayList(roleNames), 1000, new BatchStatementProcessor<String>() {
      @Override
      public void process(SqlMapClient client, String roleName) throws SQLException {
        // Each call inserts one row pairing the section id with a single role name.
        client.insert(NAMESPACE + "insertRolesAllowedToRead",
            ImmutableMap.of("versionSectionId", versionSectionId, "roleName", roleName));
      }
    });
  }
}
