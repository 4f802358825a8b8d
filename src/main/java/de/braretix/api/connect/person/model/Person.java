/*
 * Person model that Jackson builds from JSON through the annotated constructor. Identity, name,
 * image and status flags go to Participant, while language, active component types and visibility
 * are kept in final fields. Email, birthday, titles and the dynamic-attributes URL stay mutable
 * and are filled in through setters after construction. The birthday passes through Dates.clone on
 * both set and get.
 */
package de.braretix.api.connect.person.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.api.connect.message.model.Participant;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Person extends Participant {

  private static final long serialVersionUID = 1L;
  private final String _language;
  private final ImmutableList<String> _activeComponentTypes;
  private String _email;
  private Date _birthday;
  private String _title;
  private String _additionalTitle;
  /**
   * Final and set only from the "visible" JSON property, so it cannot change after construction.
   */
  private final boolean _visible;
  private String _dynamicAttributesResourceUrl;

  public Person(
      @JsonProperty("id") @Nonnull ProfileId participantId,
      @JsonProperty("name") @Nonnull String name,
      @JsonProperty("firstname") @Nullable String firstname,
      @JsonProperty("lastname") @Nullable String lastname,
      @JsonProperty("imageUrl") @Nullable String imageUrl,
      @JsonProperty("imageUrlPattern") @Nullable String imageUrlPattern,
      @JsonProperty("language") @Nullable String language,
      @JsonProperty("activeComponentTypes") @Nullable ImmutableList<String> activeComponentTypes,
      @JsonProperty("visible") boolean visible,
      @JsonProperty("activated") @Nullable Boolean activated,
      @JsonProperty("blocked") @Nullable Boolean blocked,
      @JsonProperty("deleted") boolean deleted) {
    // Participant receives deleted, blocked, activated in that order, the reverse of this
    // constructor's parameters. Keep the order matched to Participant's constructor when editing.
    super(participantId, name, firstname, lastname, imageUrl, imageUrlPattern, deleted, blocked, activated);
    _language = language;
    // Stored as given, so it stays null when the JSON omits the property.
    _activeComponentTypes = activeComponentTypes;
    _visible = visible;
  }

  @CheckForNull
  public String getLanguage() {
    return _language;
  }

  @CheckForNull
  public ImmutableList<String> getActiveComponentTypes() {
    return _activeComponentTypes;
  }

  @CheckForNull
  public String getEmail() {
    return _email;
  }

  /**
   * The setter requires non-null, yet getEmail returns null until it is called.
   */
  public void setEmail(@Nonnull String email) {
    _email = email;
  }

  @CheckForNull
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "CET")
  public Date getBirthday() {
    return Dates.clone(_birthday);
  }

  public void setBirthday(@Nullable Date birthday) {
    _birthday = Dates.clone(birthday);
  }

  @CheckForNull
  public String getTitle() {
    return _title;
  }

  public void setTitle(@Nullable String title) {
    _title = title;
  }

  @CheckForNull
  public String getAdditionalTitle() {
    return _additionalTitle;
  }

  public void setAdditionalTitle(@Nullable String additionalTitle) {
    _additionalTitle = additionalTitle;
  }
  
  @CheckForNull
  public String getDynamicAttributesResourceUrl() {
    return _dynamicAttributesResourceUrl;
  }
  
  /**
   * Null until set. The setter takes only non-null values.
   */
  public void setDynamicAttributesResourceUrl(@Nonnull String dynamicAttributesResourceUrl) {
    _dynamicAttributesResourceUrl = dynamicAttributesResourceUrl;
  }

  public boolean isVisible() {
    return _visible;
  }
  
  /**
   * Returns the same id that was passed to Participant as "id", exposed under the profile-id name.
   */
  public ProfileId getProfileId() {
    return getId();
  }
}
