/*
 * Binds the ChatMessageType enum to the enum handler base by passing its class; every conversion
 * step is inherited, and none is defined here.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;

public class ChatMessageTypeTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<ChatMessageType> {
    protected ChatMessageTypeTypeHandlerCallback() {
        super(ChatMessageType.class);
    }
}
