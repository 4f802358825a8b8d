/*
 * Implements both the read and write data service contracts for multi-wikis on top of one
 * MultiWikiDAO. Most methods forward their arguments unchanged. The single-id reads wrap the batch
 * queries by passing a one-element set and picking that id's entry out of the result. Deleting
 * versions runs two DAO deletes in a fixed order. Wikis hang off a parent entity, versions off a
 * wiki, and version sections off a version together with a section id.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.business.MultiWikiReadDataService;
import de.braretix.onx.multiwiki.business.MultiWikiWriteDataService;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiWikiReadWriteDataServiceImpl implements MultiWikiReadDataService, MultiWikiWriteDataService
{
    private final MultiWikiDAO _multiWikiDAO;

    @Autowired
    @ParametersAreNonnullByDefault
    public MultiWikiReadWriteDataServiceImpl(final MultiWikiDAO multiWikiDAO)
    {
        _multiWikiDAO = multiWikiDAO;
    }

    @Override
    public MultiWikiVersionId insertVersion(final MultiWikiId wikiId)
    {
        return _multiWikiDAO.insertVersion(wikiId);
    }

    /**
     * Stores the section's headline, text, position order and the role names allowed to read it
     * under the given version and section ids, and returns the id the DAO creates.
     */
    @Override
    public MultiWikiVersionSectionId insertVersionSection(final MultiWikiVersionId versionId,
            final MultiWikiSectionId sectionId, final String headline, final String text, final int order,
            final Iterable<String> rolesAllowedToRead)
    {
        return _multiWikiDAO.insertVersionSection(versionId, sectionId, headline, text, order, rolesAllowedToRead);
    }

    @Override
    public MultiWikiId insertWiki(final EntityId parentGlobalId)
    {
        return _multiWikiDAO.insertWiki(parentGlobalId);
    }

    @Override
    public ImmutableMap<MultiWikiId, MultiWiki> getWikisByIds(final Set<MultiWikiId> ids)
    {
        return _multiWikiDAO.getWikisByIds(ids);
    }

    @Override
    public ImmutableMap<MultiWikiVersionSectionId, MultiWikiVersionSection> getWikiSectionsByIds(
            final Set<MultiWikiVersionSectionId> ids)
    {
        return _multiWikiDAO.getWikiSectionsByIds(ids);
    }

    /**
     * Both the DAO result and the version id go to InvalidIDException.check. Only the version id,
     * not the section id, is handed to the check, even though the lookup uses both.
     */
    @Override
    public MultiWikiVersionSection getWikiSection(final MultiWikiVersionId versionId, final MultiWikiSectionId sectionId)
            throws InvalidIDException
    {
        return InvalidIDException.check(versionId, _multiWikiDAO.getWikiSection(versionId, sectionId));
    }

    @Override
    public ImmutableMap<MultiWikiVersionId, MultiWikiVersion> getWikiVersionsByIds(final Set<MultiWikiVersionId> ids)
    {
        return _multiWikiDAO.getWikiVersionsByIds(ids);
    }

    @Override
    public ImmutableMap<EntityId, MultiWikiId> getWikisByParentIds(final Set<EntityId> parentIds)
    {
        return _multiWikiDAO.getWikisByParentIds(parentIds);
    }

    @Override
    public ImmutableMap<MultiWikiId, MultiWikiVersionId> getNewestVersions(final Set<MultiWikiId> multiWikiIds)
    {
        return _multiWikiDAO.getNewestVersions(multiWikiIds);
    }

    @Override
    public MultiWikiVersionId getNewestVersion(final MultiWikiId wikiId) throws InvalidIDException
    {
        // ImmutableMap.get yields null when the batch result has no newest version for this wiki,
        // and that value is what reaches InvalidIDException.check.
        return InvalidIDException.check(wikiId, getNewestVersions(ImmutableSet.of(wikiId)).get(wikiId));
    }

    @Override
    public ImmutableList<MultiWikiVersionSection> getSectionsInVersion(final MultiWikiVersionId versionId)
    {
        // ImmutableListMultimap.get never returns null, so a version with no sections gives an
        // empty list rather than an error. For example, version 7 with two sections gives a list
        // holding those two.
        return getSectionsInVersions(ImmutableSet.of(versionId)).get(versionId);
    }

    @Override
    public ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> getSectionsInVersions(
            final Set<MultiWikiVersionId> versions)
    {
        return _multiWikiDAO.getSectionsInVersions(versions);
    }

    @Override
    public void deleteMultiWikiVersions(final Set<MultiWikiVersionId> versionIds)
    {
        // Sections belong to a version, so they are removed before the versions themselves; the
        // same id set drives both deletes.
        _multiWikiDAO.deleteVersionSections(versionIds);
        _multiWikiDAO.deleteVersions(versionIds);
    }
}
