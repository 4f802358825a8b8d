/*
 * Models a conversation participant as a PersonTeaser that also carries optional first and last
 * names. Two factories cover the two sources: fromJson is the Jackson creator and never sets the
 * name parts, while fromDB fills them from stored data. Both funnel into the protected
 * constructor, which forwards the shared fields to PersonTeaser and keeps the names locally.
 * TO_PROFILE_ID lets Guava collection utilities map participants to their profile ids.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;

import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class Participant extends PersonTeaser {

    /**
     * Maps a participant to its id through applySafe; how a null participant is handled is left to
     * NullPermeableFunction.
     */
    public static final Function<Participant, ProfileId> TO_PROFILE_ID = new NullPermeableFunction<Participant, ProfileId>() {
        @Override
        protected ProfileId applySafe(final Participant participant) {
            return participant.getId();
        }
    };

    private static final long serialVersionUID = 1L;

    //can be null if Participant is parsed from JSON
    private final String _firstname;

    private final String _lastname;

    /**
     * Forwards every shared field to PersonTeaser, passing null as its last argument, and keeps
     * only the two name parts in this class.
     */
    protected Participant(final ProfileId id, final String fullName, @Nullable final String firstName, @Nullable final String lastName,
                          @Nullable final String imageUrl, @Nullable final String imageUrlPattern,
                          final boolean isDeleted, @Nullable final Boolean isBlocked, @Nullable final Boolean isActivated) {
        super(id, fullName, imageUrl, imageUrlPattern, isDeleted, isBlocked, isActivated, null);
        _firstname = firstName;
        _lastname = lastName;
    }

    /**
     * Only the listed JSON properties are read and any others are ignored by the class-level
     * annotation, so first and last name always end up null on this path.
     */
    @Nonnull
    @JsonCreator
    public static Participant fromJson(@JsonProperty("id") final ProfileId id,
                                       @JsonProperty("name") final String fullName,
                                       @JsonProperty("imageUrl") @Nullable final String imageUrl,
                                       @JsonProperty("imageUrlPattern") @Nullable final String imageUrlPattern,
                                       @JsonProperty("deleted") final boolean isDeleted,
                                       @JsonProperty("blocked") @Nullable final Boolean isBlocked,
                                       @JsonProperty("activated") @Nullable final Boolean isActivated) {
        return new Participant(id, fullName, null, null, imageUrl, imageUrlPattern, isDeleted, isBlocked, isActivated);
    }

    /**
     * Takes isActivated before isBlocked, the reverse of the constructor, and forwards each by
     * name, so callers must follow this method's parameter order.
     */
    @Nonnull
    public static Participant fromDB(final ProfileId id, final String fullName, @Nullable final String firstName, @Nullable final String lastName,
                                     @Nullable final String imageUrl, @Nullable final String imageUrlPattern,
                                     final boolean isDeleted, @Nullable final Boolean isActivated, @Nullable final Boolean isBlocked) {
        return new Participant(id, fullName, firstName, lastName, imageUrl, imageUrlPattern, isDeleted, isBlocked, isActivated);
    }

    @CheckForNull
    public String getFirstname() {
        return _firstname;
    }

    @CheckForNull
    public String getLastname() {
        return _lastname;
    }
}
