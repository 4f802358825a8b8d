/*
 * Holds one recommendation of an entity: which entity, the person it is aimed at, the person who
 * made it, the message and when it was made. All fields are final and set once in the constructor,
 * so an instance never changes after creation. The date alone goes through Dates.clone, both on
 * the way in and on the way out; the other fields are kept and returned exactly as given.
 */
package de.braretix.onx.container.server.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.Nonnull;

public class EntityRecommendation {

    private final EntityId _entityId;
    private final PersonId _personId;
    private final PersonId _recommenderId;
    private final String _recommendationMessage;
    private final Date _recommendationDate;

    public EntityRecommendation(
        @Nonnull EntityId entityId,
        @Nonnull PersonId personId,
        @Nonnull PersonId recommenderId,
        @Nonnull String recommendationMessage,
        @Nonnull Date recommendationDate) {
        _entityId = entityId;
        _personId = personId;
        _recommenderId = recommenderId;
        _recommendationMessage = recommendationMessage;
        _recommendationDate = Dates.clone(recommendationDate);
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public PersonId getRecommenderId() {
        return _recommenderId;
    }

    @Nonnull
    public String getRecommendationMessage() {
        return _recommendationMessage;
    }

    @Nonnull
    public Date getRecommendationDate() {
        return Dates.clone(_recommendationDate);
    }

    @Override
    public String toString() {
        // Prints the stored date field itself rather than going through Dates.clone, since
        // toString only reads it.
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("personId", _personId)
            .add("recommenderId", _recommenderId)
            .add("recommendationMessage", _recommendationMessage)
            .add("recommendationDate", _recommendationDate)
            .toString();
    }
}
