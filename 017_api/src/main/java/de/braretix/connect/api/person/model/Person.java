/*
 * Profile data of a person as exchanged in JSON, extending the message Participant with language,
 * component types, visibility and contact details. The constructor fixes the identity, display and
 * status fields and binds each argument by its JSON property name. Email, birthday, titles and the
 * dynamic attributes URL are left unset by it and are filled in afterwards through setters.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.message.model.Participant;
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

  private final boolean _visible;

  private String _dynamicAttributesResourceUrl;

  public Person(@JsonProperty("id") @Nonnull ProfileId personId,
          @Nonnull @JsonProperty("name") String fullname,
          @Nullable @JsonProperty("firstname") String firstname,
          @Nullable @JsonProperty("lastname") String lastname,
          @Nullable @JsonProperty("imageUrl") String imageUrl,
          @Nullable @JsonProperty("imageUrlPattern") String imageUrlPattern,
          @Nullable @JsonProperty("language") String language,
          @Nullable @JsonProperty("activeComponentTypes") ImmutableList<String> activeComponentTypes,
          @JsonProperty("visible") boolean visible,
          @Nullable @JsonProperty("activated") Boolean activated,
          @Nullable @JsonProperty("blocked") Boolean blocked,
          @JsonProperty("deleted") boolean deleted) {
    // Participant takes the flags in the order deleted, blocked, activated, which is the reverse
    // of this constructor's own parameter order, so the positions here have to be matched by name.
    super(personId, fullname, firstname, lastname, imageUrl, imageUrlPattern, deleted, blocked, activated);
    _language = language;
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

  public void setEmail(@Nonnull String email) {
    this._email = email;
  }

  /**
   * Serialized as a yyyy-MM-dd string in the CET zone, so an instant late in the evening UTC can
   * come out as the next calendar day. The value passes through Dates.clone on both read and
   * write.
   */
  @CheckForNull
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "CET")
  public Date getBirthday() {
    return Dates.clone(_birthday);
  }

  public void setBirthday(@Nullable Date birthday) {
    this._birthday = Dates.clone(birthday);
  }

  @CheckForNull
  public String getTitle() {
    return _title;
  }

  public void setTitle(@Nullable String title) {
    this._title = title;
  }

  @CheckForNull
  public String getAdditionalTitle() {
    return _additionalTitle;
  }

  public void setAdditionalTitle(@Nullable String additionalTitle) {
    this._additionalTitle = additionalTitle;
  }

  @CheckForNull
  public String getDynamicAttributesResourceUrl() {
    return _dynamicAttributesResourceUrl;
  }

  /**
   * As with email, null is refused on input, but the URL is absent until this setter is called.
   */
  public void setDynamicAttributesResourceUrl(@Nonnull String dynamicAttributesResourceUrl) {
    this._dynamicAttributesResourceUrl = dynamicAttributesResourceUrl;
  }

  public boolean isVisible() {
    return _visible;
  }

}
