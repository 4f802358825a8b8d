package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The data of a person's profile changed.
 */
@ParametersAreNonnullByDefault
public class PersonUpdateEvent extends UpdateEvent<ProfileId> {

    /**
     * Creates an event per id; null ids give null, which the event collectors drop.
     */
    public static final Function<ProfileId, PersonUpdateEvent> FROM_PROFILE_ID = new NullPermeableFunction<ProfileId, PersonUpdateEvent>() {
        @Override
        protected PersonUpdateEvent applySafe(final ProfileId input) {
            return new PersonUpdateEvent(input);
        }
    };

    public PersonUpdateEvent(final ProfileId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitPerson(this);
    }

}
