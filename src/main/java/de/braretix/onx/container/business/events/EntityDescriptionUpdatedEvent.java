package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;

/**
 * This event is reported if an entity description is updated.
 */
public class EntityDescriptionUpdatedEvent implements ServerEvent {

    private final PersonId _personId;

    /**
     * Holds the whole entity record rather than just its id.
     */
    private final DBEntity _entity;

    private final boolean _generateFeedMessage;

    /**
     * The notifySubscriber argument is stored as _generateFeedMessage and read back through
     * isGenerateFeedMessage. It is the same value under two names.
     */
    public EntityDescriptionUpdatedEvent(@Nonnull final DBEntity entity, @Nonnull final PersonId personId,
            final boolean notifySubscriber) {
        _entity = entity;
        _personId = personId;
        _generateFeedMessage = notifySubscriber;
    }

    /**
     * Returns id of the person who edited the description.
     * 
     * @return The id of the editor.
     */
    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public DBEntity getEntity() {
        return _entity;
    }

    public boolean isGenerateFeedMessage() {
        return _generateFeedMessage;
    }

}
