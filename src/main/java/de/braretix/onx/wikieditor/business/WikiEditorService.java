package de.braretix.onx.wikieditor.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.EntityTeaserResolver;
import de.braretix.onx.container.business.ProfileModuleHandler;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The Wiki Editor is a transactional data set which can store the content of a
 * Wiki without using an external engine. It is suitable for managing of small
 * wikis, e.g. project websites.
 */
public interface WikiEditorService
		extends
			EntityModuleHandler,
			ProfileModuleHandler,
			EntityTeaserResolver {

	/**
	 * Fetch the wiki versions' backup by it's id.
	 */
	DBWikiBackup getDBWikiBackupById(WikiBackupId dbWikiBackupId);

	/**
	 * Checks if the edit operation can be performed.
	 * 
	 * @param wikiId
	 *            id of the wiki to edit
	 * @param versionId
	 *            id of the version which will be edited
	 * @param context
	 *            authorization context. Implementation will check if it can
	 *            perform the operation.
	 * @return Result object containing (at least) allowed attribute indicating
	 *         the operation result.
	 * @throws InvalidIDException
	 *             if the given {@code wikiId} or the given
	 *             {@code versionId} is invalid
	 */
	@Nonnull
	WikiPreEditResult preEditCheck(@Nonnull WikiEditorId wikiId,
			@Nonnull WikiVersionId versionId,
			@Nonnull AuthorizationCheckContextWithLocale context)
			throws InvalidIDException;

	/**
	 * Fetch a wiki version's backup.
	 * 
	 * @return may be empty
	 */
	Map<WikiBackupId, DBWikiBackup> getDBWikiBackupsByIds(
			Iterable<WikiBackupId> dbWikiBackupIds);

	/**
	 * Fetches the given wiki version from its id.
	 * 
	 * @param dbWikiVersionId
	 *            not {@code null}.
	 * @return may be {@code null}.
	 */
	@CheckForNull
	DBWikiVersion getDBWikiVersionById(
			@Nonnull WikiVersionId dbWikiVersionId);

	/**
	 * Fetches the wiki versions by their ids.
	 * 
	 * @param dbWikiVersionIds
	 *            not {@code null}.
	 * @return never null; may be empty.
	 */
	Map<WikiVersionId, DBWikiVersion> getDBWikiVersionsById(
			Set<WikiVersionId> dbWikiVersionIds);

	/**
	 * Fetches the given wiki editor from its id.
	 * 
	 * @param dbWikiEditorId
	 *            not {@code null}.
	 * @return may be null, if the wiki was not found
	 */
	@CheckForNull
	DBWikiEditor getDBWikiEditorById(
			@Nonnull WikiEditorId dbWikiEditorId);

	/**
	 * Fetches the wikies for the given ids.
	 * 
	 * @return never null; may be empty.
	 */
	Map<WikiEditorId, DBWikiEditor> getDBWikiEditorsByIds(
			Iterable<WikiEditorId> dbWikiIds);

	/**
	 * Fetch the wiki editor of a component's profile or {@code null} if none has
	 * been created yet.
	 */
	@CheckForNull
	DBWikiEditor getDBWikiEditorByParentId(GlobalId parentId);

	/**
	 * Bulk-version of {@link #getDBWikiEditorByParentId(GlobalId)}
	 * 
	 * @return never null; may be empty.
	 */
	@Nonnull
	ImmutableMap<GlobalId, DBWikiEditor> getDBWikiEditorByParentIds(
			@Nonnull Set<? extends GlobalId> parentIds);

	/**
	 * Fetch the current wiki version of a wiki
	 */
	DBWikiVersion getCurrentDBWikiVersion(WikiEditorId wikiId);

	/**
	 * Fetch the current wiki versions. The result may not include all of the
	 * specified parent entities.
	 * 
	 * @return never {@code null}, may be empty.
	 */
	@Nonnull
	ImmutableMap<WikiEditorId, DBWikiVersion> getCurrentWikiVersions(
			@Nonnull Set<WikiEditorId> wikiEditorIds);

	/**
	 * Insert a new version into the wiki. It will be automatically attached to
	 * the linked list and will become the current version. It will also be added
	 * to the flat hierarchy of the wiki.
	 * 
	 * @param version
	 *            wiki version to add
	 * @param position
	 *            optional position of the version to add to the current
	 *            version. null means to append to flat hierarchy.
	 * @param skipChecks
	 *            if the version and editor must be checked for valid member
	 *            references. Only performance relevant for backup as we already
	 *            have the new ids at this point. If this property is set to
	 *            false, the position parameter will be ignored
	 * @param updateSearcher
	 *            if the new version must be added to search
	 * @return id of the inserted wiki version
	 * @throws InvalidIDException
	 *             if one of the ids within the version is invalid
	 */
	@Nonnull
	WikiVersionId insertWikiVersion(DBWikiVersion version,
			@Nullable Integer position, boolean skipChecks,
			boolean updateSearcher) throws InvalidIDException;

	/**
	 * Convert a DB version to a full version
	 */
	WikiVersion dbToWikiVersion(DBWikiVersion dbVersion,
			@Nonnull AuthorizationCheckContextWithLocale context);

	/**
	 * Delete the version with the given {@code versionId}. If this is the
	 * current version, its predecessor becomes the current version. If the
	 * wiki's only version shall be removed or if the context is not allowed to
	 * perform the deletion, an exception is thrown.
	 * 
	 * @param wikiVersionId
	 *            The id of the version which shall be deleted.
	 * @param context
	 *            The user which triggers to operation
	 * @throws PermissionDeniedException
	 */
	void deleteWikiVersion(@Nonnull WikiVersionId wikiVersionId,
			@Nonnull AuthorizationCheckContextWithUserId context)
			throws PermissionDeniedException;

	/**
	 * Stores the given backup; it can be read back with getDBWikiBackupById or
	 * getDBWikiBackupsByIds.
	 */
	void saveWikiBackup(DBWikiBackup dbWikiBackup);

	/**
	 * Removes a single backup by its own id; deleteDependentWikiBackups removes backups per wiki
	 * editor instead.
	 */
	void deleteWikiBackup(WikiBackupId dbWikiBackupId);

	/**
	 * Returns one page of version badges for the given wiki editor together with a count. Skip and
	 * limit select the page, and the context is used to build the badges for that user.
	 */
	ListAndCount<WikiVersionBadge> getWikiVersionBadges(
			WikiEditorId wikiEditorId, int skip, int limit,
			@Nonnull AuthorizationCheckContextWithLocale context);

	/**
	 * @param context
	 *            user context for creating related badges.
	 */
	WikiEditor getWikiEditorById(DBWikiEditor dbWikiEditor,
			@Nonnull AuthorizationCheckContextWithLocale context);

	/**
	 * Groups version ids by the editor they belong to. An editor with no versions has no key in
	 * the result, because a multimap keeps no keys with empty value sets.
	 */
	@Nonnull
	ImmutableSetMultimap<WikiEditorId, WikiVersionId> getWikiVersionIdsByWikiEditorIds(
			@Nonnull Set<WikiEditorId> parentIds);

	/**
	 * Deletion hook for versions whose owning editors are being removed. The versions and their
	 * parent editors are passed as two separate iterables, and the deletion context tracks the
	 * running deletion.
	 */
	void deleteDependentWikiVersions(
			@Nonnull Iterable<WikiVersionId> versionIds,
			@Nonnull Iterable<WikiEditorId> parentIds,
			@Nonnull DeletionContext context);

	/**
	 * Deletion hook for an editor whose parent entity is being removed; parentId names that owning
	 * entity.
	 */
	void deleteDependentWikiEditor(@Nonnull WikiEditorId wikiEditorId,
			@Nonnull GlobalId parentId,
			@Nonnull DeletionContext context);

	/**
	 * Returns wiki editor ids, not backup ids, for the given persons. The result has the same type
	 * that deleteDependentWikiBackups takes.
	 */
	@Nonnull
	ImmutableSet<WikiEditorId> getWikiBackupsForPersons(
			@Nonnull Set<PersonId> personIds);

	/**
	 * Takes editor ids rather than backup ids, so it removes backups per editor as part of the
	 * deletion tracked by the context.
	 */
	void deleteDependentWikiBackups(@Nonnull Set<WikiEditorId> wikiEditorIds,
			@Nonnull DeletionContext context);

	/**
	 * @return never {@code null}; guaranteed to not contain any null values
	 */
	@Nonnull
	ImmutableMap<GlobalId, DBWikiVersion> getCurrentDBWikiVersionByParentId(
			@Nonnull Set<? extends GlobalId> parentIds);
}
