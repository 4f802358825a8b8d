/*
 * Looks up chat messages by id for the outgoing-message handler, passing the id set straight to
 * the message read service and returning its map unchanged.
 */
package de.braretix.onx.chat.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.chat.business.OutgoingMessageItemHandler;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.shared.model.ChatMessageId;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OutgoingMessageItemHandlerImpl implements OutgoingMessageItemHandler {

    private final MessageReadDataService _messageReadDataService;

    @Autowired
    @ParametersAreNonnullByDefault
    public OutgoingMessageItemHandlerImpl(final MessageReadDataService messageReadDataService) {
        _messageReadDataService = messageReadDataService;
    }

    @Override
    public Map<ChatMessageId, ChatMessage> getByIds(final ImmutableSet<ChatMessageId> ids) {
        // No filtering or copying happens here; missing ids and empty input behave exactly as the
        // read service handles them.
        return _messageReadDataService.getMessagesByIds(ids);
    }
}
