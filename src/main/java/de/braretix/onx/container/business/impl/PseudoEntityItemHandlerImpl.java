/*
 * Answers pseudo entity item requests by converting each id into an item with
 * PseudoEntityItem.FROM_ID.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.container.business.PseudoEntityItemHandler;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PseudoEntityItemHandlerImpl implements PseudoEntityItemHandler {
    @Override
    public Map<PseudoEntityItemId, PseudoEntityItem> getByIds(
            ImmutableSet<PseudoEntityItemId> itemIds) {
        // Unlike the lazy asMap views used elsewhere, Maps.toMap builds an immutable map right
        // away, in the set's iteration order. It throws NullPointerException if FROM_ID returns
        // null for any id.
        return Maps.toMap(itemIds, PseudoEntityItem.FROM_ID);
    }
}
