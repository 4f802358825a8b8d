package de.braretix.onx.document.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.GlobalId;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * DAO interface for all Document access.
 * 
 */
@Deprecated
public interface DocumentDAO
{
	/**
	 * @param documentId
	 *          document-id that you are looking for
	 * @return the Document or null if no such Document exists
	 */
	DBDocument getDocumentById(DocumentId documentId);

	/**
	 * Get all versions of a specific document.
	 * 
	 * @param documentId
	 *          ID of the document.
	 * @return Versions of the document, ordered by uploaded date descending.
	 */
	List<DBDocumentVersion> getDocumentVersionsByDocumentId(DocumentId documentId);

	/**
	 * Similar to {@link #getCurrentVersionByDocumentId(DocumentId)}, this method loads {@link DBDocumentVersion}s from
	 * database for given {@link DocumentId}. But in contrast to mentioned method this method accepts {@link Iterable}
	 * of {@link DocumentId}s. In case no {@link DBDocumentVersion} can be found for an requested {@link DocumentId}, no
	 * entry is added to returned {@link Map}.
	 */
	@Nonnull
	Map<DocumentId, DBDocumentVersion> getCurrentDocumentVersionsByDocumentIds(@Nonnull Iterable<DocumentId> documentIds);

	/**
	 * This method is used to get the current (newest) version of a document.
	 * 
	 * @param documentId
	 *          The document-id you are looking for.
	 * @return The current version of the requested Document.
	 */
	DBDocumentVersion getCurrentVersionByDocumentId(DocumentId documentId);

	/**
	 * @param uploader
	 *          ID of the user that uploaded the document version
	 * @param skipRows
	 *          The number of rows to skip.
	 * @param maxRows
	 *          Maximum number of rows to return.
	 * @return The document versions that were uploaded by the given user.
	 */
	List<DBDocumentVersion> getDocumentVersionsByUploader(PersonId uploader, int skipRows, int maxRows);

	/**
	 * @return All {@link FileType}s by raw SQL, no caching involved
	 */
	List<FileType> getFileTypes();

	/**
	 * Updates the checked out by user and time when the checkout/in happened
	 * 
	 * @param checkedOutBy
	 *          ID of the user who checked in/out the document
	 * @return the number of affected rows
	 */
	int setCheckedOutById(DocumentId documentId, PersonId checkedOutBy, Date time);

	/**
	 * Delete a list of Documents that should no longer exist.
	 * 
	 * @param documentIds
	 *          A list of document to be deleted.
	 */
	void deleteDocumentsByIds(@Nonnull Set<DocumentId> documentIds);

	/**
	 * This method will use iBatis to bulk load DocumentVersions.
	 * 
	 * @param documentVersionIds
	 *          The document versions to get from DB.
	 * @return A Map from the found documentVersionIds to the document versions in the DB.
	 */
	@Nonnull
	Map<DocumentVersionId, DBDocumentVersion> getDocumentVersionsByIds(@Nonnull Set<? extends DocumentVersionId> documentVersionIds);

	/**
	 * Groups version ids under their document id, loaded in partitions so large id sets are
	 * allowed. A document with no version rows has no key in the result.
	 */
	@Nonnull
	ImmutableSetMultimap<DocumentId, DocumentVersionId> getDocumentVersionIdsByDocumentIds(@Nonnull Set<? extends DocumentId> documentIds);

	/**
	 * Returns a list of documentVersionIds that share the same url.
	 */
	@Nonnull
	List<DocumentVersionId> getDocumentVersionIdsReferencingSameFile(@Nonnull DBDocumentVersion version);

	/**
	 * Only delete documentVersion from database if there are more than one document versions. Returns null if version was
	 * not deleted, otherwise it returns how many rows were affected.
	 */
	Integer deleteDocumentVersionByIdWithVersionCountCheck(DocumentVersionId documentVersionId);

	/**
	 * Bulk delete a list of documentVersions that are no longer needed. This explicitly does not delete the documents. If
	 * there are no documentversions attached to the document anymore this is the callers responsibility.
	 * 
	 * @param documentVersionIds
	 *          The list of documentVersionIds to be deleted.
	 */
	void deleteDocumentVersionsByIds(@Nonnull ImmutableSet<DocumentVersionId> documentVersionIds);

	/**
	 * This method will bulk load a set of documents via iBatis. No sorting, no presence guarantee.
	 * 
	 * @param documentIds
	 *          All documents that you would like to get.
	 * @return A map from documentId to document containing all documents with any of the requested ids.
	 */
	@Nonnull
	Map<DocumentId, DBDocument> getDocumentsByIds(@Nonnull Set<DocumentId> documentIds);

	/**
	 * This method gets a list of DocumentIds from the database for a specific parent, sorted by the given order.
	 * 
	 * @param parentId
	 *          The globalId of the parent you want to get the documents for.
	 * @param order
	 *          order to sort by
	 * @return A list of DocumentIds.
	 */
	List<DocumentId> getDocumentIdsByParentId(GlobalId parentId, DocumentOrder order);

	/**
	 * @return A Map(EXTENSION -> fileType) containing all MDLFileTypes of the DB.
	 */
	Map<String, FileType> getFileTypesMap();

	/**
	 * Sets checketOutById back to null - use if users re-checks in a document
	 */
	void resetCheckOutState(DocumentId docId);

	/**
	 * Reset download count
	 */
	void resetDownloadCount(DocumentId docId);

	/**
	 * Writes a document version to the database
	 * 
	 * @return The documentVersionId as returned by the database.
	 */
	DocumentVersionId addDocumentVersion(DBDocumentVersion version, boolean notifiedOthers);

	/**
	 * Adds a new (the first) document to the system. DO NOT USE if you have already an existing document to avoid orphaned
	 * documents.
	 * 
	 * @return The documentId as returned by the database.
	 */
	DocumentId addFileDocument(DBDocument dbDocument);

	/**
	 * Updates an existing document.
	 * 
	 * @param documentId
	 *          The id of the document to modify.
	 * @param description
	 *          The new description as String.
	 * @param keywords
	 *          the keywords to set
	 * @param status
	 *          New status for the document
	 * @param statusChangedBy
	 *          Who changed the status
	 * @param statusChangedAt
	 *          When was the status set
	 * @param modifiedAt
	 *          When was the document modified
	 */
	void saveMetadata(@Nonnull DocumentId documentId, @Nullable String description, @Nullable String keywords,
			@Nonnull DBDocument.Status status, @Nullable PersonId statusChangedBy, @Nullable Date statusChangedAt, @Nonnull Date modifiedAt);

	/**
	 * Increase the downloadCount.
	 */
	void increaseDownloadCount(DocumentId documentId);

	/**
	 * Returns null when no judo id is stored for the version. A stored value is wrapped in an
	 * ExternalDocumentId.
	 */
	@CheckForNull
	ExternalDocumentId getJudoIdById(@Nonnull DocumentVersionId id);

	/**
	 * Maps each version id to its stored judo id as a plain string, unlike getJudoIdById, which
	 * wraps the value. Ids are looked up in partitions.
	 */
	@Nonnull
	ImmutableMap<DocumentVersionId, String> getPreviewIds(@Nonnull Set<DocumentVersionId> versionIds);

	/**
	 * Stores the string from documentId.getId() as the judo id of the given version.
	 */
	void insertJudoId(@Nonnull DocumentVersionId documentVersionId, @Nonnull ExternalDocumentId documentId);

	/**
	 * Get a list of document versions that have no judo id yet.
	 * 
	 * @param maxResults
	 *          the maximal number of results
	 */
	@Nonnull
	ImmutableList<DocumentVersionId> getVersionsWithoutJudoId(int maxResults);

	/**
	 * @return modified rows
	 */
	int setModifiedAt(@Nonnull DocumentId documentId, @Nonnull Date newVersionAt);

	/**
	 * Returns 1 when the insert succeeds and 0 when it fails with a DAOException. That failure is
	 * logged, not thrown. The document is given here as a plain String id.
	 */
	int createDocumentAccessToken(@Nonnull DocumentAccessTokenId tokenId, @Nonnull DateTime tokenExpiry,
			@Nonnull String documentId);

	/**
	 * Returns the number of deleted rows. An empty set returns 0 without a query. A DAOException
	 * is logged and also yields 0, so 0 does not tell a failure apart from nothing deleted.
	 */
	int deleteDocumentAccessTokens(@Nonnull Set<DocumentAccessTokenId> tokens);

	/**
	 * Returns null when no token row exists for the id.
	 */
	@CheckForNull
	DBDocumentAccessToken getDocumentAccessToken(@Nonnull DocumentAccessTokenId documentTokenId);

	/**
	 * Deletes the access tokens whose expiry lies before the boundary.
	 */
	void removeTokensExpiredBefore(@Nonnull DateTime boundary);

	/**
	 * Hands every document version to the consumer in chunks of chunkSize rows, so the whole table
	 * is never held in one list.
	 */
	void forAllDocumentVersions(int chunkSize, @Nonnull Consumer<ImmutableList<DBDocumentVersion>> consumer);

	/**
	 * Hands every document to the consumer in chunks of chunkSize rows.
	 */
	void forAllDocuments(int chunkSize, @Nonnull Consumer<ImmutableList<DBDocument>> consumer);
}
