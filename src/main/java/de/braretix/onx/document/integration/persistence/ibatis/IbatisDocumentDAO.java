/*
 * Implements the document persistence interface on an iBatis SqlMapClient, with every method
 * naming a mapped statement in the MdlDocument namespace and passing it ids, parameter maps or
 * domain objects. There are two access paths: static IbatisDAOUtil helpers that take the client
 * plus a fully qualified statement name, and a statement builder created once in the constructor,
 * used by the preview, access-token and full-scan methods. Bulk id lookups and deletes go through
 * partitioning helpers with the IDS_TO_IBATIS_LIST converter. The two final fields are set only in
 * the constructor, and addDocumentVersion is the one method that chains two statements.
 */
package de.braretix.onx.document.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.document.integration.persistence.DocumentDAO;
import de.braretix.onx.document.server.model.DBDocumentAccessToken;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.DocumentOrder;
import de.braretix.onx.document.shared.model.DocumentVersionId;
import de.braretix.onx.document.shared.model.ExternalDocumentId;
import de.braretix.onx.document.shared.model.FileType;
import de.braretix.onx.document.shared.model.db.DBDocument;
import de.braretix.onx.document.shared.model.db.DBDocumentVersion;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("mdlDocumentDAO")
public class IbatisDocumentDAO implements DocumentDAO
{
	private static final Logger LOG = LoggerFactory.getLogger(IbatisDocumentDAO.class);

	/**
	 * The trailing dot lets callers append a bare statement name, giving
	 * "MdlDocument.getDocumentById"; the builder below is given the same namespace without the dot
	 * and takes unqualified names.
	 */
	private static final String NAMESPACE = "MdlDocument.";

	private final SqlMapClient _sqlMapClient;

	private final IbatisStatementBuilder _statementBuilder;

	/**
	 * Spring injects the client bean qualified as "sqlMapClient"; the builder is derived here and
	 * never replaced afterwards.
	 */
	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisDocumentDAO(@Qualifier("sqlMapClient") final SqlMapClient pSqlMapClient,
			final StatementBuilderFactory statementBuilderFactory)
	{
		_sqlMapClient = pSqlMapClient;
		_statementBuilder = statementBuilderFactory.ibatisStatementBuilder("MdlDocument");
	}

	@Override
	public DBDocument getDocumentById(final DocumentId documentId)
	{
		return IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + "getDocumentById", documentId);
	}

	@Override
	public List<DBDocumentVersion> getDocumentVersionsByDocumentId(final DocumentId documentId)
	{
		// documentId must be non-null, because getId() is called for this log message before the
		// query runs.
		LOG.debug("Getting all version for document " + documentId.getId());
		return IbatisDAOUtil.wrappedQueryForList(_sqlMapClient, NAMESPACE + "getDocumentVersionsByDocumentId", documentId);
	}

	@Override
	public List<DBDocumentVersion> getDocumentVersionsByUploader(final PersonId uploader, final int skipRows, final int maxRows)
	{
		LOG.debug("Getting all version for uploader " + uploader);
		// skipRows and maxRows go to the list query as row offset and row limit, so skipRows 20
		// with maxRows 10 asks for the third page of ten.
		return IbatisDAOUtil.wrappedQueryForList(_sqlMapClient, NAMESPACE + "getDocumentVersionsByUploader", uploader,
				skipRows, maxRows);
	}

	@Override
	public DBDocumentVersion getCurrentVersionByDocumentId(final DocumentId documentId)
	{
		// Reuses the all-versions query and takes its first row, so this depends on that query
		// ordering versions by upload date, newest first. For a document with no versions, this
		// returns null.
		final List<DBDocumentVersion> versions = IbatisDAOUtil.wrappedQueryForList(_sqlMapClient,
				NAMESPACE + "getDocumentVersionsByDocumentId", documentId, 0, 1);
		return versions.isEmpty() ? null : versions.get(0);
	}

	@Override
	public List<FileType> getFileTypes()
	{
		// This method and getFileTypesMap run the same statement; this one maps rows to FileType.
		return IbatisDAOUtil.wrappedQueryForList(FileType.class, _sqlMapClient, NAMESPACE + "getFileTypes");
	}

	@Override
	public Map<String, FileType> getFileTypesMap()
	{
		// The statement runs with a null parameter and each row is keyed by its "extension"
		// property.
		return IbatisDAOUtil.wrappedQueryForMap(_sqlMapClient, NAMESPACE + "getFileTypes", null, "extension");
	}

	@Override
	public int setCheckedOutById(final DocumentId documentId, final PersonId checkedOutById, final Date checkedOutAt)
	{
		// The keys must match the parameter names in the mapped statement: the person goes under
		// "userId" and the time under "timestamp".
		final Map<String, Object> params = new HashMap<>(3);
		params.put("documentId", documentId);
		params.put("userId", checkedOutById);
		params.put("timestamp", checkedOutAt);
		return IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + "setCheckedOutById", params);
	}

	@Override
	public void deleteDocumentsByIds(final Set<DocumentId> documentIds)
	{
		// The id set is handed to the partitioning helper with the IDS_TO_IBATIS_LIST converter
		// rather than bound as a single parameter.
		IbatisDAOUtil.wrappedPartitionDelete(_sqlMapClient, NAMESPACE + "deleteDocumentsByIds", documentIds,
				IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public Map<DocumentVersionId, DBDocumentVersion> getDocumentVersionsByIds(final Set<? extends DocumentVersionId> documentVersionIds)
	{
		// Results are keyed by each returned version's "id" property, so requested ids with no row
		// are simply absent from the map.
		return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapClient, NAMESPACE + "getDocumentVersionsByIds", "id",
				documentVersionIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public ImmutableSetMultimap<DocumentId, DocumentVersionId> getDocumentVersionIdsByDocumentIds(
			final Set<? extends DocumentId> documentIds)
	{
		// Each row's "key" and "value" columns become one multimap entry, so a document with three
		// versions yields three values under its id, and documents with no versions are absent.
		return IbatisDAOUtil.wrappedPartitionQueryForSetMultimap(_sqlMapClient,
				NAMESPACE + "getDocumentVersionIdsByDocumentIds", "key", "value", documentIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public List<DocumentVersionId> getDocumentVersionIdsReferencingSameFile(final DBDocumentVersion documentVersion)
	{
		// The whole version object is the statement parameter, and the statement is the one named
		// for matching URLs.
		return IbatisDAOUtil.wrappedQueryForList(_sqlMapClient, NAMESPACE + "getDocumentVersionsIdsWithSameUrl",
				documentVersion);
	}

	@Override
	public Integer deleteDocumentVersionByIdWithVersionCountCheck(final DocumentVersionId documentVersionId)
	{
		// The wrapper's result is returned unchanged as an Integer; per the interface contract,
		// null means the version was not deleted.
		return IbatisDAOUtil.wrappedDelete(_sqlMapClient, NAMESPACE + "deleteDocumentVersionByIdWithVersionCountCheck",
				documentVersionId);
	}

	@Override
	public Map<DocumentId, DBDocument> getDocumentsByIds(final Set<DocumentId> documentIds)
	{
		// Bulk load all documents.
		return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapClient, NAMESPACE + "getDocumentsByIds", "id", documentIds,
				IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public List<DocumentId> getDocumentIdsByParentId(final GlobalId parentId, final DocumentOrder order)
	{
		// A null order fails on the switch itself; FILENAME, for example, selects the
		// "OrderByFilename" statement, and each case binds the parent via parentId.asMap().
		switch (order)
		{
			case DATE:
				return IbatisDAOUtil.wrappedQueryForList(_sqlMapClient, NAMESPACE + "getDocumentIdsByParentIdOrderByDate",
						parentId.asMap());
			case FILENAME:
				return IbatisDAOUtil.wrappedQueryForList(_sqlMapClient, NAMESPACE + "getDocumentIdsByParentIdOrderByFilename",
						parentId.asMap());
			case UPLOADED_BY:
				return IbatisDAOUtil.wrappedQueryForList(_sqlMapClient, NAMESPACE + "getDocumentIdsByParentIdOrderByUploadedBy",
						parentId.asMap());
			// Any DocumentOrder constant without its own statement ends here with an
			// UnsupportedOperationException.
			default:
				throw new UnsupportedOperationException("Sorting in order " + order.name() + " not implemented!");
		}
	}

	@Override
	public void resetCheckOutState(final DocumentId documentId)
	{
		IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + "resetCheckOutState", documentId);

	}

	@Override
	public void resetDownloadCount(final DocumentId documentId)
	{
		IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + "resetDownloadCount", documentId);
	}

	@Override
	public DocumentVersionId addDocumentVersion(final DBDocumentVersion version, final boolean notifiedOthers)
	{
		// The insert returns the generated version id; only afterwards is the parent document's
		// modification time set to the version's upload time.
		final DocumentVersionId res = IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insertDocumentVersion",
				ImmutableMap.of("version", version, "notifiedOthers", notifiedOthers));
		// The affected-row count is ignored, so a version whose document id matches no row still
		// returns its new id.
		setModifiedAt(version.getDocumentId(), version.getUploadedAt());
		return res;
	}

	@Override
	public DocumentId addFileDocument(final DBDocument document)
	{
		return IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insertDocument", document);
	}

	@Override
	public Map<DocumentId, DBDocumentVersion> getCurrentDocumentVersionsByDocumentIds(final Iterable<DocumentId> documentIds)
	{
		// ImmutableSet.copyOf turns the Iterable into a set the partitioning helper accepts and
		// drops duplicate ids; results are keyed by each row's "documentId" property.
		return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapClient,
				NAMESPACE + "getCurrentDocumentVersionsByDocumentIds", "documentId", ImmutableSet.copyOf(documentIds),
				IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public void increaseDownloadCount(final DocumentId documentId)
	{
		IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + "increaseDownloadCount", documentId);
	}

	@Override
	public void deleteDocumentVersionsByIds(final ImmutableSet<DocumentVersionId> documentVersionIds)
	{
		IbatisDAOUtil.wrappedPartitionDelete(_sqlMapClient, NAMESPACE + "deleteDocumentVersionsByIds", documentVersionIds,
				IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public void saveMetadata(final DocumentId documentId, final String description, final String keywords,
			final DBDocument.Status status, final PersonId statusChangedBy, final Date statusChangedAt, final Date modifiedAt)
	{
		Map<String, Object> params = new HashMap<>();
		params.put("id", documentId);
		params.put("description", description);
		params.put("keywords", keywords);

		// Status is stored by its numeric id, so a null status throws here; the nullable arguments
		// are put into the map as null values.
		params.put("status", status.getId());
		params.put("status_changed_by", statusChangedBy);
		params.put("status_changed_as", statusChangedAt);
		params.put("modified_at", modifiedAt);

		IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + "saveMetadata", params);
	}

	@Override
	public ExternalDocumentId getJudoIdById(DocumentVersionId versionId)
	{
		// A missing row yields null, and only a non-null string is wrapped in an
		// ExternalDocumentId.
		final String judoId = IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + "getJudoIdById", versionId);
		return judoId == null ? null : new ExternalDocumentId(judoId);
	}

	@Override
	public ImmutableMap<DocumentVersionId, String> getPreviewIds(final Set<DocumentVersionId> versionIds)
	{
		// The builder partitions the id set and builds the map from the version_id column to the
		// judo_id column of each row.
		return _statementBuilder.select("getPreviewIds").partition(versionIds)
				.asMap("version_id", "judo_id");
	}

	@Override
	public void insertJudoId(final DocumentVersionId versionId, final ExternalDocumentId documentId)
	{
		// The external id is stored as its raw string from getId(), not as the wrapper object.
		IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insertJudoId",
				ImmutableMap.of("versionId", versionId, "judoId", documentId.getId()));
	}

	@SuppressWarnings("unchecked")
	@Override
	public ImmutableList<DocumentVersionId> getVersionsWithoutJudoId(int maxResults)
	{
		// The query has no parameter (a typed null), skips 0 rows and returns at most maxResults
		// raw long values, which FROM_LONG converts; copyOf forces the lazy transform straight
		// away.
		return ImmutableList.copyOf(Iterables.transform(IbatisDAOUtil
				.wrappedQueryForList(_sqlMapClient, NAMESPACE + "getVersionsWithoutJudoId",
						(Void) null, 0, maxResults),
				DocumentVersionId.FROM_LONG));
	}

	@Override
	public int setModifiedAt(DocumentId documentId, Date modifiedAt)
	{
		// Returns the affected-row count, so 0 means no document has that id.
		return IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + "setModifiedAt",
				ImmutableMap.of("documentId", documentId, "modifiedAt", modifiedAt));
	}

	@Override
	public int createDocumentAccessToken(DocumentAccessTokenId tokenId, DateTime tokenExpiry, String documentId)
	{
		try
		{
			// The result of orNull() is discarded, so any insert that does not throw is reported
			// as 1 row.
			_statementBuilder.insert("insertDocumentAccessToken").param("token", tokenId, "tokenExpiry",
					tokenExpiry,
					"documentId", documentId).orNull();
			return 1;
		}
		catch (DAOException e)
		{
			// A DAOException is logged and swallowed, and the caller sees 0 instead of an
			// exception.
			LOG.error("Error inserting document access token {} : {}", documentId, e.getMessage());
			return 0;
		}
	}

	@Override
	public int deleteDocumentAccessTokens(Set<DocumentAccessTokenId> tokens)
	{
		// An empty set returns 0 before any statement is built or run.
		if (Iterables.isEmpty(tokens))
		{
			return 0;
		}
		try
		{
			// The count comes from the builder's partitioned delete; on a DAOException the error
			// is logged and 0 is returned.
			return _statementBuilder.delete("deleteDocumentAccessTokens").partition(tokens);
		}
		catch (DAOException e)
		{
			LOG.error("Error deleting {} document access tokens : {}", tokens.size(), e.getMessage());
			return 0;
		}
	}

	@Override
	public DBDocumentAccessToken getDocumentAccessToken(DocumentAccessTokenId token)
	{
		// The raw id value from getId() is bound, not the wrapper; per the interface this may
		// return null.
		return _statementBuilder.select("getDocumentAccessToken").param(token.getId()).singleObject();
	}

	@Override
	public void removeTokensExpiredBefore(DateTime dateTime)
	{
		// The boundary is bound under the parameter name "dateTime"; no count is returned.
		_statementBuilder.delete("removeTokensExpiredBefore").param("dateTime", dateTime);
	}

	@Override
	public void forAllDocumentVersions(int chunkSize, Consumer<ImmutableList<DBDocumentVersion>> consumer)
	{
		// The statement runs without parameters, and its rows reach the consumer as lists through
		// consumeChunkedList, sized by chunkSize.
		_statementBuilder.select("selectAllDocumentVersionsOrderedByUploadedAtAsc").noParam()
				.consumeChunkedList(chunkSize, consumer);
	}

	@Override
	public void forAllDocuments(int chunkSize, Consumer<ImmutableList<DBDocument>> consumer)
	{
		// Same chunked scan as forAllDocumentVersions, but over documents, using the statement
		// named for ascending id order.
		_statementBuilder.select("selectAllDocumentsOrderedByIdAsc").noParam()
				.consumeChunkedList(chunkSize, consumer);
	}

}
