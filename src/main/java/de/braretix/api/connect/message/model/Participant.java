/*
 * Immutable participant view that extends PersonTeaser with optional first and last names. Both
 * factories feed the one protected constructor. fromJson is the Jackson creator and never receives
 * names, so a participant read from JSON always has null first and last names. fromDB passes the
 * names through. Unknown JSON properties are ignored, and TO_PROFILE_ID extracts ids for
 * Guava-style transforms.
 */
package de.braretix.api.connect.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;

import de.braretix.api.connect.person.model.PersonTeaser;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.concurrent.Immutable;

import org.jspecify.annotations.Nullable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Participant extends PersonTeaser {

  private static final long serialVersionUID = 1L;
  private final @Nullable String _firstname;
  private final @Nullable String _lastname;

  protected Participant(
      final ProfileId id,
      final String name,
      @Nullable final String firstname,
      @Nullable final String lastname,
      @Nullable final String imageUrl,
      @Nullable final String imageUrlTemplate,
      final boolean deleted,
      @Nullable final Boolean blocked,
      @Nullable final Boolean activated) {

    // The last PersonTeaser argument is always null for participants.
    super(id, name, imageUrl, imageUrlTemplate, deleted, blocked, activated, null);
    _firstname = firstname;
    _lastname = lastname;
  }

  @JsonCreator
  public static Participant fromJson(
      @JsonProperty("id") final ProfileId id,
      @JsonProperty("name") final String name,
      @JsonProperty("imageUrl") @Nullable final String imageUrl,
      @JsonProperty("imageUrlPattern") @Nullable final String imageUrlTemplate,
      @JsonProperty("deleted") final boolean deleted,
      @JsonProperty("blocked") @Nullable final Boolean blocked,
      @JsonProperty("activated") @Nullable final Boolean activated) {

    return new Participant(
        id, name, null, null, imageUrl, imageUrlTemplate, deleted, blocked, activated);
  }

  /**
   * Unlike the constructor, this factory takes activated before blocked. Callers must follow this
   * order, because both are Boolean and a swap would compile unnoticed.
   */
  public static Participant fromDB(
      final ProfileId id,
      final String name,
      @Nullable final String firstname,
      @Nullable final String lastname,
      @Nullable final String imageUrl,
      @Nullable final String imageUrlTemplate,
      final boolean deleted,
      @Nullable final Boolean activated,
      @Nullable final Boolean blocked) {

    // The arguments are reordered here into the constructor's blocked-then-activated order.
    return new Participant(
        id, name, firstname, lastname, imageUrl, imageUrlTemplate, deleted, blocked, activated);
  }

  public @Nullable String getFirstname() {
    return _firstname;
  }

  public @Nullable String getLastname() {
    return _lastname;
  }

  /**
   * Shared stateless mapper from a participant to its profile id, usable in Guava transforms over
   * participant collections.
   */
  public static final Function<Participant, ProfileId> TO_PROFILE_ID =
      new NullPermeableFunction<>() {

        @Override
        protected ProfileId applySafe(final Participant participant) {
          return participant.getId();
        }
      };
}
