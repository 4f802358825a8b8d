/*
 * Resolves wiki ids to items by building each WikiItem from its id alone, without any storage
 * lookup.
 */
package de.braretix.onx.wiki.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wiki.business.WikiItemHandler;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class WikiItemHandlerImpl implements WikiItemHandler {

    @Override
    public Map<WikiId, WikiItem> getByIds(final ImmutableSet<WikiId> ids) {
        // Maps.asMap returns a live view over the id set, so each get runs the function again,
        // making a new WikiItem each time, and an id outside the set gives null.
        return Maps.asMap(ids, new NullPermeableFunction<WikiId, WikiItem>() {
            @Override
            protected WikiItem applySafe(final WikiId input) {
                return new WikiItem(input);
            }
        });
    }
}
