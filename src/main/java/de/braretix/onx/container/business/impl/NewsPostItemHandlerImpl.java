/*
 * Serves news post items by wrapping each requested id in a new NewsPostItem, without loading
 * anything, through a lazy map view over the id set.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.container.business.NewsPostItemHandler;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NewsPostItemHandlerImpl implements NewsPostItemHandler {
    @Override
    public Map<NewsPostId, NewsPostItem> getByIds(
            ImmutableSet<NewsPostId> postIds) {
        // Maps.asMap returns a live view, not a copy. Each get builds a fresh NewsPostItem, so two
        // lookups of one id give distinct objects. Ids outside the set yield null.
        return Maps.asMap(postIds, new NullPermeableFunction<NewsPostId, NewsPostItem>() {
            @Override
            protected NewsPostItem applySafe(NewsPostId input) {
                return new NewsPostItem(input);
            }
        });
    }
}
