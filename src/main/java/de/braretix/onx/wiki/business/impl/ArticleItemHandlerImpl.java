/*
 * Resolves article ids to items by building each ArticleItem from its id alone, without any
 * storage lookup.
 */
package de.braretix.onx.wiki.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wiki.business.ArticleItemHandler;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.shared.model.ArticleId;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ArticleItemHandlerImpl implements ArticleItemHandler {

    @Override
    public Map<ArticleId, ArticleItem> getByIds(final ImmutableSet<ArticleId> ids) {
        // Maps.asMap returns a live view over the id set, so each get runs the function again,
        // making a new ArticleItem each time, and an id outside the set gives null.
        return Maps.asMap(ids, new NullPermeableFunction<ArticleId, ArticleItem>() {
            @Override
            protected ArticleItem applySafe(final ArticleId input) {
                return new ArticleItem(input);
            }
        });
    }
}
