/*
 * Looks up conversations by id by passing the id set straight to the read data service and
 * returning its map as it stands.
 */
package de.braretix.onx.message.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.message.business.ConversationItemHandler;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConversationItemHandlerImpl implements ConversationItemHandler {

    @Autowired
    private MessageReadDataService _messageReadDataService;

    @Override
    public Map<ConversationId, Conversation> getByIds(final ImmutableSet<ConversationId> ids) {
        // No filtering or caching is done here; the result is whatever the read data service
        // returns for these ids.
        return _messageReadDataService.getConversationsByIds(ids);
    }
}
