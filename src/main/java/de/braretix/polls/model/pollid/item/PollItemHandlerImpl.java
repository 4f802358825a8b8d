/*
 * Spring service that turns poll ids into PollItem wrappers without any storage lookup.
 */
package de.braretix.polls.model.pollid.item;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.polls.model.pollid.PollId;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PollItemHandlerImpl implements PollItemHandler {

    @Override
    public Map<PollId, PollItem> getByIds(ImmutableSet<PollId> pollIds) {
        // Maps.asMap returns a live view that calls PollItem::new on each get, so every id in the
        // set maps to a fresh item whether or not a poll is stored for it.
        return Maps.asMap(pollIds, PollItem::new);
    }
}
