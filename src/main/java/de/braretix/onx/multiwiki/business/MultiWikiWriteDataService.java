package de.braretix.onx.multiwiki.business;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service for multi wiki data writes restricted to the db layer.
 *
 *
 */
public interface MultiWikiWriteDataService {

    /**
     * Insert new multi wiki data.
     *
     * @param parentId id of the receiver entity
     * @return multi wiki id
     */
    @Nonnull
    MultiWikiId insertWiki(@Nonnull final EntityId parentId);

    /**
     * Insert new multi wiki version data (no sections).
     *
     * @param wikiId multi wiki id
     * @return multi wiki version id
     */
    @Nonnull
    MultiWikiVersionId insertVersion(@Nonnull MultiWikiId wikiId);

    /**
     * Insert new multi wiki version section data.
     *
     * @param versionId multi wiki version id
     * @param sectionId multi wiki section id, can be null
     * @param title title
     * @param text text
     * @param position position
     * @param accessKeys inherited access keys
     * @return multi wiki version section id
     */
    @Nonnull
    MultiWikiVersionSectionId insertVersionSection(@Nonnull final MultiWikiVersionId versionId, @Nullable final MultiWikiSectionId sectionId,
            @Nonnull final String title, @Nonnull final String text, final int position, @Nonnull final Iterable<String> accessKeys);

    /**
     * Delete multi wiki versions and all their sections.
     *
     * @param contentVersionIds version ids to delete
     */
    void deleteMultiWikiVersions(@Nonnull final Set<MultiWikiVersionId> contentVersionIds);

}
