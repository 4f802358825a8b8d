/*
 * Declares the persistence operations for wikis, their versions and the sections inside each
 * version. Lookups take id sets and return immutable maps or multimaps keyed by the requested id,
 * while inserts return the newly assigned id. Wikis hang off a parent EntityId, versions off a
 * wiki and sections off a version, so creating content runs insertWiki, then insertVersion, then
 * insertVersionSection, each using the id returned by the step before.
 */
package de.braretix.onx.multiwiki.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MultiWikiDAO {

  @Nonnull
  ImmutableMap<MultiWikiId, MultiWiki> getWikisByIds(@Nonnull Set<MultiWikiId> ids);

  @Nonnull
  ImmutableMap<MultiWikiVersionId, MultiWikiVersion> getWikiVersionsByIds(
      @Nonnull Set<MultiWikiVersionId> ids);

  @Nonnull
  ImmutableMap<MultiWikiVersionSectionId, MultiWikiVersionSection> getWikiSectionsByIds(
      @Nonnull Set<MultiWikiVersionSectionId> ids);

  /**
   * The only single-item lookup here; CheckForNull means callers must handle a section that is
   * missing from that version.
   */
  @CheckForNull
  MultiWikiVersionSection getWikiSection(@Nonnull MultiWikiVersionId versionId, @Nonnull MultiWikiSectionId sectionId);

  @Nonnull
  MultiWikiId insertWiki(@Nonnull EntityId parentId);

  @Nonnull
  MultiWikiVersionId insertVersion(@Nonnull MultiWikiId wikiId);

  /**
   * A null sectionId asks for a new section id, while a given one ties the new row to an existing
   * section; order and read roles are stored with it.
   */
  @Nonnull
  MultiWikiVersionSectionId insertVersionSection(@Nonnull MultiWikiVersionId versionId, @Nullable MultiWikiSectionId sectionId, @Nonnull String headline, @Nonnull String text,
      int order, @Nonnull Iterable<String> rolesAllowedToRead);

  @Nonnull
  ImmutableMap<EntityId, MultiWikiId> getWikisByParentIds(@Nonnull Set<EntityId> parentIds);

  @Nonnull
  ImmutableMap<MultiWikiId, MultiWikiVersionId> getNewestVersions(@Nonnull Set<MultiWikiId> multiWikiIds);

  @Nonnull
  ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> getSectionsInVersions(@Nonnull Set<MultiWikiVersionId> versions);

  void deleteVersionSections(@Nonnull Set<MultiWikiVersionId> versionIdsToDelete);

  void deleteVersions(@Nonnull Set<MultiWikiVersionId> versionIdsToDelete);
}
