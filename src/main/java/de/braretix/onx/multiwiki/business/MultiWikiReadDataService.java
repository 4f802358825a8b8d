package de.braretix.onx.multiwiki.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Service for multi wiki data reads restricted to the db layer.
 *
 *
 */
public interface MultiWikiReadDataService {

    /**
     * Get wiki versions by version ids.
     *
     * @param versionIds multi wiki version ids
     * @return multi wiki versions mapped to theirs ids
     */
    @Nonnull
    ImmutableMap<MultiWikiVersionId, MultiWikiVersion> getWikiVersionsByIds(@Nonnull final Set<MultiWikiVersionId> versionIds);

    /**
     * Get wikis by wiki ids.
     *
     * @param wikiIds multi wiki ids
     * @return multi wikis mapped to theirs ids
     */
    @Nonnull
    ImmutableMap<MultiWikiId, MultiWiki> getWikisByIds(@Nonnull final Set<MultiWikiId> wikiIds);

    /**
     * Get sections by section ids.
     *
     * @param ids multi wiki section ids
     * @return multi wiki sections mapped to theirs ids
     */
    @Nonnull
    ImmutableMap<MultiWikiVersionSectionId, MultiWikiVersionSection> getWikiSectionsByIds(@Nonnull Set<MultiWikiVersionSectionId> ids);

    /**
     * Function to load all wiki sections belonging to version.
     *
     * @param versionId version version id
     * @return list of wiki sections ordered
     */
    @Nonnull
    ImmutableList<MultiWikiVersionSection> getSectionsInVersion(@Nonnull MultiWikiVersionId versionId);

    /**
     * Function to load all wiki sections belonging to versions.
     *
     * @param versionIds version ids
     * @return multimap of wiki sections ordered
     */
    @Nonnull
    ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> getSectionsInVersions(@Nonnull Set<MultiWikiVersionId> versionIds);

    /**
     * Get the multi wiki section for the specified version and section.
     *
     * @param multiWikiVersionId multi wiki version id
     * @param sectionId          multi wiki section id
     * @return multi wiki version section
     * @throws InvalidIDException if ids are not valid
     */
    @Nonnull
    MultiWikiVersionSection getWikiSection(@Nonnull MultiWikiVersionId multiWikiVersionId, @Nonnull MultiWikiSectionId sectionId) throws InvalidIDException;

    /**
     * Get wikis by multi wiki parent ids.
     *
     * @param parentIds parent ids of wiki
     * @return multi wiki ids mapped to parent ids
     */
    @Nonnull
    ImmutableMap<EntityId, MultiWikiId> getWikisByParentIds(@Nonnull Set<EntityId> parentIds);

    /**
     * Get id of newest multi wiki version.
     *
     * @param wikiId wiki id
     * @return newest multi wiki version
     * @throws InvalidIDException if wiki not found
     */
    @Nonnull
    MultiWikiVersionId getNewestVersion(@Nonnull final MultiWikiId wikiId) throws InvalidIDException;

    /**
     * Get ids of the newest versions of multi wikis.
     *
     * @param wikiIds wiki ids
     * @return newest multi wiki version ids mapped to their wiki ids
     */
    @Nonnull
    ImmutableMap<MultiWikiId, MultiWikiVersionId> getNewestVersions(@Nonnull final Set<MultiWikiId> wikiIds);

}
