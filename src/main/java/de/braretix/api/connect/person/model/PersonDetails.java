/*
 * Holds the public view of another person as the API returns it: every field shared with Person
 * plus one flag saying whether the caller may chat with that person. Each constructor parameter
 * carries a JsonProperty name, such as "id" for personId and "name" for fullname, which binds it
 * to JSON.
 */
package de.braretix.api.connect.person.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonDetails extends Person {

  private static final long serialVersionUID = 1L;

  /**
   * Set once in the constructor and read only through isMayChatWith. Unlike the Boolean activated
   * and blocked flags, it is a primitive boolean, so it can never be null.
   */
  private final boolean _mayChatWith;

  public PersonDetails(@JsonProperty("id") ProfileId personId,
          @JsonProperty("name") String fullname,
          @Nullable @JsonProperty("firstname") String firstname,
          @Nullable @JsonProperty("lastname") String lastname,
          @Nullable @JsonProperty("imageUrl") String imageUrl,
          @Nullable @JsonProperty("imageUrlPattern") String imageUrlPattern,
          @Nullable @JsonProperty("language") String language,
          @Nullable @JsonProperty("activeComponentTypes") ImmutableList<String> activeComponentTypes,
          @JsonProperty("visible") boolean visible,
          @Nullable @JsonProperty("activated") Boolean activated,
          @Nullable @JsonProperty("blocked") Boolean blocked,
          @JsonProperty("deleted") boolean deleted,
          @JsonProperty("mayChatWith") boolean mayChatWith) {
    // All JSON properties except mayChatWith go straight to Person in its parameter order.
    super(personId, fullname, firstname, lastname, imageUrl, imageUrlPattern, language, activeComponentTypes, visible, activated, blocked, deleted);
    _mayChatWith = mayChatWith;
  }

  public boolean isMayChatWith() {
    return _mayChatWith;
  }

}
