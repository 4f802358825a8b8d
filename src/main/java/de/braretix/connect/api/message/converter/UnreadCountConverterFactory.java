package de.braretix.connect.api.message.converter;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.connect.api.message.model.UnreadMessagesCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.model.ConversationReadData;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Not a Spring bean; used through the static convert method.
 */
@ParametersAreNonnullByDefault
public class UnreadCountConverterFactory {

    @Nonnull
    public static final ImmutableMap<ConversationId, UnreadMessagesCount> convert(
            PersonId person,
            ImmutableMap<ConversationId, ConversationReadData> map) {

        // copyOf evaluates the lazy transformEntries view once, so each entry is converted right
        // away while the keys keep their original order.
        return ImmutableMap.copyOf(Maps.transformEntries(map,
                (conversation, readData) -> new UnreadMessagesCount(
                        person.asProfileId(),
                        conversation,
                        readData.getReadDate(),
                        readData.getUnreadCount()
                )));
    }
}
