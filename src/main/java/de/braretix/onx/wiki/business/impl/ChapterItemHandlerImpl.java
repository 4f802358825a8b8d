/*
 * Resolves chapter ids to items by building each ChapterItem from its id alone, without any
 * storage lookup.
 */
package de.braretix.onx.wiki.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wiki.business.ChapterItemHandler;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.shared.model.ChapterId;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ChapterItemHandlerImpl implements ChapterItemHandler {

    @Override
    public Map<ChapterId, ChapterItem> getByIds(final ImmutableSet<ChapterId> ids) {
        // Maps.asMap returns a live view over the id set, so each get runs the function again,
        // making a new ChapterItem each time, and an id outside the set gives null.
        return Maps.asMap(ids, new NullPermeableFunction<ChapterId, ChapterItem>() {
            @Override
            protected ChapterItem applySafe(final ChapterId input) {
                return new ChapterItem(input);
            }
        });
    }
}
