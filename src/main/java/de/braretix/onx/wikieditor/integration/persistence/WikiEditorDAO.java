/*
 * Declares the persistence operations for wiki editors, their numbered text versions, version
 * badges and backups. Editors are created and found through a parent GlobalId; versions, badges
 * and version ids are looked up by editor id; backups are read and written by their own id,
 * deleted per editor, or found through person ids. Several batch lookups take a whole id set and
 * return a map or multimap keyed by the requested ids.
 */
package de.braretix.onx.wikieditor.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersionBadge;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface WikiEditorDAO {
	@Nonnull
	WikiEditorId createWikiEditor(@Nonnull final GlobalId parent);

	void deleteWikiEditor(WikiEditorId wikiEditorId);

	DBWikiEditor getWikiEditorById(WikiEditorId id);

	@Nonnull
	ImmutableList<DBWikiEditor> getWikiEditorsByParentIds(@Nonnull final Set<? extends GlobalId> parentIds);

	/**
	 * restoredVersion may be null, and the caller does not pick the version number: the iBatis
	 * implementation assigns it from the current version and also writes the number and the new id
	 * back into the passed object.
	 */
	@Nonnull
	WikiVersionId insertWikiVersion(@Nonnull DBWikiVersion wikiVersion, @Nullable Integer restoredVersion);

	void deleteWikiVersion(@Nonnull final WikiVersionId id);

	void deleteWikiVersions(@Nonnull final Iterable<WikiVersionId> ids);

	/**
	 * The iBatis implementation reads a missing entry for an editor as having no version yet, so
	 * its next inserted version gets number 0.
	 */
	@Nonnull
	ImmutableMap<WikiEditorId, DBWikiVersion> getCurrentWikiVersions(
			@Nonnull final Set<? extends WikiEditorId> wikiEditorIds);

	@Nonnull
	ImmutableListMultimap<WikiEditorId, DBWikiVersionBadge> getWikiVersionBadgesByWikiEditorIds(
			@Nonnull final Set<? extends WikiEditorId> wikiEditorIds);


	@Nonnull
	ImmutableSetMultimap<WikiEditorId, WikiVersionId> getAllWikiVersionIdsByWikiEditorIds(
		 @Nonnull final Set<WikiEditorId> wikiEditorIds);


	void saveWikiBackup(DBWikiBackup wikiBackup);

	DBWikiBackup getWikiBackupById(WikiBackupId wikiBackupId);

	void deleteWikiBackup(WikiBackupId id);

	@Nonnull
	Map<WikiVersionId, DBWikiVersion> getWikiVersionsByIds(@Nonnull final Set<? extends WikiVersionId> ids);

	@Nonnull
	ImmutableSet<WikiEditorId> getWikiEditorIdWithBackupFromPersons(@Nonnull final Set<PersonId> personIds);

	/**
	 * delete all backup versions of the given wiki editors
	 */
	void deleteWikiEditorBackups(@Nonnull final Set<WikiEditorId> wikiEditorIds);
}
