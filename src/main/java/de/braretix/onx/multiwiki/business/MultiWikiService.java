package de.braretix.onx.multiwiki.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.EntityTeaserResolver;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWikiVersionSection;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service for multi wiki operations based on the entity model of the multiwiki project.
 *
 *
 */
@ParametersAreNonnullByDefault
public interface MultiWikiService extends EntityModuleHandler, EntityTeaserResolver {

    /**
     * Get wiki version by wiki version id. Throws exception if user is not authorized to view wiki version.
     *
     * @param wikiVersionId wiki version id
     * @param context       authorization context
     * @return wiki version
     * @throws InvalidIDException if wiki version id not valid
     */
    @Nonnull
    MultiWikiVersion getWikiVersionById(final MultiWikiVersionId wikiVersionId, final AuthorizationCheckContext context) throws InvalidIDException;

    /**
     * Get wiki section by wiki section id. Throws exception if user is not authorized to view wiki version.
     *
     * @param wikiSectionId multi wiki section id
     * @param context       authorization context
     * @return multi wiki version section
     * @throws InvalidIDException if wiki section id not valid
     */
    @Nonnull
    MultiWikiVersionSection getWikiSectionById(final MultiWikiVersionSectionId wikiSectionId, final AuthorizationCheckContext context)
            throws InvalidIDException;

    /**
     * Get temporary wiki content.
     *
     * @param wikiId   wiki id
     * @param userName user name
     * @param context  authorization context
     * @return temporary wiki content
     * @throws InvalidIDException if wiki id not valid
     */
    @Nonnull
    MultiWikiClientModel getCurrentWiki(final MultiWikiId wikiId, @Nullable final String userName, AuthorizationCheckContextWithUserId context)
            throws InvalidIDException;

    /**
     * Compares two wiki versions.
     *
     * @param context              authorization context
     * @param oldVersionId         old version id to compare
     * @param newVersionId         new version id to compare
     * @return returns string with escaped html tags and ins/del tags
     */
    @CheckForNull
    String getCompareData(SearchAuthorizationCheckContext context, @Nullable final MultiWikiVersionId oldVersionId,
            @Nullable final MultiWikiVersionId newVersionId);

    /**
     * Gets the html resolved wiki version.
     *
     * @param context       authorization context
     * @param versionId     wiki version id
     * @return resolved html
     */
    @Nonnull
    String getMultiWikiVersionAsHtml(SearchAuthorizationCheckContext context, final MultiWikiVersionId versionId);

    /**
     * Restore the given version to the target version and publish the content if old version is also the newest.
     *
     * @param wikiId          wiki id
     * @param oldVersionId    old version to compare
     * @param targetVersionId target version to restore
     * @param context         authorization context
     * @return new version id
     * @throws InvalidIDException if the ids are not valid
     */
    @Nonnull
    MultiWikiVersionId restoreVersion(final MultiWikiId wikiId, final MultiWikiVersionId oldVersionId, final MultiWikiVersionId targetVersionId,
            final AuthorizationCheckContext context) throws InvalidIDException;

    /**
     * Create parent/child paths to restrict read access to wiki sections.
     *
     * @param wikiSections mapping with parent into
     * @return map with paths for sections
     */
    @Nonnull
    ImmutableMap<MultiWikiVersionSectionId, Path> getPathsForWikiSectionRead(Map<MultiWikiVersionSectionId, MultiWikiVersionSection> wikiSections);

    /**
     * Get the wiki id connected to the parent id.
     *
     * @param parentId parent id of the wiki
     * @return wiki id of the parent
     * @throws InvalidIDException if parent id not valid
     */
    @Nonnull
    MultiWikiId getWikiIdByParentId(final EntityId parentId) throws InvalidIDException;

    /**
     * Get current published sections.
     *
     * @param parentIds parent ids
     * @return current published sections mapped to parent ids
     */
    @Nonnull
    ImmutableListMultimap<EntityId, MultiWikiVersionSection> getCurrentPublishedSections(final Set<EntityId> parentIds);

    /**
     * Get all sections of the given version order by position.
     *
     * @param versionId version id to load
     * @return list of wiki sections of version ordered by position
     */
    @Nonnull
    ImmutableList<MultiWikiVersionSection> getSectionsInVersion(final MultiWikiVersionId versionId);

    /**
     * SaveMultiWiki.
     *
     * @param multiWikiId multi wiki id
     * @param versionId version id to be overwritten (if save and draft state is only one version e.g. the newest version, otherwise modified or new id)
     * @param sections list of sections to be save
     * @param context authorization context
     * @return final version id (version id to be overwritten (if save and draft state is only one version e.g. the newest version or new version id, if was published before)
     * @throws InvalidIDException if the ids not valid
     */
    @Nonnull
    MultiWikiVersionId saveMultiWiki(final MultiWikiId multiWikiId, final MultiWikiVersionId versionId, final Iterable<? extends MultiWikiSectionEditModel> sections,
            AuthorizationCheckContextWithUserId context) throws InvalidIDException;

    /**
     * Get version id of the current multi wiki state.
     *
     * @param multiWikiId multi wiki id
     * @param context     authorization context
     * @return current version id
     * @throws InvalidIDException if id not vaild
     */
    @Nonnull
    MultiWikiVersionId getCurrentWikiVersionId(final MultiWikiId multiWikiId, AuthorizationCheckContext context) throws InvalidIDException;

    /**
     * Get the visibility name of the actual version of the entity the multi wiki refers to.
     *
     * @param parentEntityType parent entity type of wiki
     * @param actualId actual id of entity
     * @return visibility name of version
     */
    @Nonnull
    ImmutableList<AuthorityModel> getVisibilityRoleNames(EntityType parentEntityType, MultiWikiId actualId);

    /**
     * Checks if the multi wiki is visible for the user.
     *
     * @param parentId id of entity which multi wiki belongs to
     * @param context authorization context
     * @return true, if multi wikiversion is visible for the given context
     */
    public boolean isFirstMultiWikiSectionVisible(EntityId parentId, AuthorizationCheckContext context);

    /**
     * Get the data of the newest multi wiki version of the requested entities.
     *
     * @param parentIds parent ids
     * @return multi wiki sections in the versio mapped to the parent ids
     */
    @Nonnull
    ImmutableListMultimap<EntityId, IMultiWikiVersionSection> getNewestSections(final Set<EntityId> parentIds);
}
