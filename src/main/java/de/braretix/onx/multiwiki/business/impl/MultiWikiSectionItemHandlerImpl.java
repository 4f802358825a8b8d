/*
 * Serves multi-wiki version sections by id for generic item handling, using the read data service
 * injected through the constructor.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.multiwiki.business.MultiWikiReadDataService;
import de.braretix.onx.multiwiki.business.MultiWikiSectionItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiWikiSectionItemHandlerImpl implements MultiWikiSectionItemHandler
{
    private final MultiWikiReadDataService _multiWikiReadDataService;

    @Autowired
    @ParametersAreNonnullByDefault
    public MultiWikiSectionItemHandlerImpl(final MultiWikiReadDataService multiWikiReadDataService)
    {
        _multiWikiReadDataService = multiWikiReadDataService;
    }

    /**
     * The lookup is keyed by version section id, not by section id. It is passed in one batch to
     * getWikiSectionsByIds, and that map is returned unchanged.
     */
    @Override
    public Map<MultiWikiVersionSectionId, MultiWikiVersionSection> getByIds(
            final ImmutableSet<MultiWikiVersionSectionId> ids)
    {
        return _multiWikiReadDataService.getWikiSectionsByIds(ids);
    }
}
