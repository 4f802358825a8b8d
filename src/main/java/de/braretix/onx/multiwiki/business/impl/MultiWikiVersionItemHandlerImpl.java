/*
 * Serves multi-wiki versions by id for generic item handling through the read data service given
 * to the constructor.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.multiwiki.business.MultiWikiReadDataService;
import de.braretix.onx.multiwiki.business.MultiWikiVersionItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiWikiVersionItemHandlerImpl implements MultiWikiVersionItemHandler
{
    private final MultiWikiReadDataService _multiWikiReadDataService;

    @ParametersAreNonnullByDefault
    @Autowired
    public MultiWikiVersionItemHandlerImpl(final MultiWikiReadDataService multiWikiReadDataService)
    {
        _multiWikiReadDataService = multiWikiReadDataService;
    }

    /**
     * Forwards the whole id set in one call to getWikiVersionsByIds and returns that map as it
     * comes back.
     */
    @Override
    public Map<MultiWikiVersionId, MultiWikiVersion> getByIds(final ImmutableSet<MultiWikiVersionId> ids)
    {
        return _multiWikiReadDataService.getWikiVersionsByIds(ids);
    }
}
