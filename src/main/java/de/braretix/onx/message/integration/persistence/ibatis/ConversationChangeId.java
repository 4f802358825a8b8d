package de.braretix.onx.message.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Id of a DBConversationChange, wrapping a single UUID, kept in this package next to its type
 * handler.
 */
@ParametersAreNonnullByDefault
public class ConversationChangeId extends AbstractUUIDBasedId {
    /** the serial version UID. */
    private static final long serialVersionUID = 1L;

    /** Creates a new {@link ConversationChangeId} instance. */
    public ConversationChangeId(final UUID id) {
        super(id);
    }

    /**
     * Create a new random {@link ConversationChangeId} object.
     *
     * @return a newly generated {@link ConversationChangeId}
     */
    @Nonnull
    public static ConversationChangeId random() {
        // A version 4 UUID from UUID.randomUUID, so new ids can be made without a database round
        // trip.
        return new ConversationChangeId(UUID.randomUUID());
    }
}
