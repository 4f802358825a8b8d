/*
 * Serves multi-wiki items by id for generic item handling, reading them through the read data
 * service passed to the constructor.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.multiwiki.business.MultiWikiItemHandler;
import de.braretix.onx.multiwiki.business.MultiWikiReadDataService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiWikiItemHandlerImpl implements MultiWikiItemHandler
{
    private final MultiWikiReadDataService _multiWikiReadDataService;

    @Autowired
    @ParametersAreNonnullByDefault
    public MultiWikiItemHandlerImpl(final MultiWikiReadDataService multiWikiReadDataService)
    {
        _multiWikiReadDataService = multiWikiReadDataService;
    }

    /**
     * Sends the whole id set to getWikisByIds in one batch and returns that map as the data
     * service builds it.
     */
    @Override
    public Map<MultiWikiId, MultiWiki> getByIds(final ImmutableSet<MultiWikiId> ids)
    {
        return _multiWikiReadDataService.getWikisByIds(ids);
    }

}
