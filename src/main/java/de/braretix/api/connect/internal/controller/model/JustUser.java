/*
 * Builds a read-only JSON view of a stored person: profile, name, picture, birthdate, locale and
 * modification time come from the DBPerson, and four account-status flags come from the security
 * user derived from that person. The constructor sets every field and the getters only return
 * them, so the values are a snapshot taken at construction. Because of NON_NULL inclusion,
 * optional values that are absent are left out of the JSON instead of being written as null. The
 * four flags have no JsonProperty, so Jackson names them from their is-getters by default, for
 * example "accountNonExpired".
 */
package de.braretix.api.connect.internal.controller.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;

import java.time.Instant;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class JustUser {

  private final ProfileId _profileId;
  private final String _email;
  private final String _username;
  private final @Nullable TenantId _tenantId;
  private final @Nullable String _fullName;
  private final @Nullable String _givenName;
  private final @Nullable String _familyName;
  private final @Nullable String _picture;
  private final @Nullable String _birthdate;
  private final @Nullable String _locale;
  private final @Nullable Instant _updatedAt;
  private final boolean _accountNonExpired;
  private final boolean _accountNonLocked;
  private final boolean _credentialsNonExpired;
  private final boolean _enabled;

  public JustUser(final DBPerson person) {
    _profileId = person.getId().asProfileId();
    _tenantId = person.getTenantId();
    _username = Objects.requireNonNull(person.getEmail());
    _fullName = person.getFullName();
    _givenName = person.getFirstName();
    _familyName = person.getLastName();
    _email = person.getEmail();
    // The picture is always resolved at the large size and the user-image type from the person's
    // stored image reference; nothing else influences the URL.
    _picture = ImageUrlUtil.getImageUrl(ImageSize.LARGE, ImageType.USER_IMAGE, person.getImage());
    final DateWithoutTimezone birthday = person.getBirthday();
    // A missing birthday leaves the field null, which drops "birthdate" from the JSON; otherwise
    // the date's own string form is used unchanged.
    _birthdate = (birthday != null) ? birthday.toString() : null;
    _locale = person.getLanguageId();
    // getModifyDate() is dereferenced without a null check, so a person without a modify date
    // makes construction fail here.
    _updatedAt = person.getModifyDate().toInstant();
    final JustConnectUser user = SecurityUtils.getJustConnectUser(person);
    _accountNonExpired = user.isAccountNonExpired();
    _accountNonLocked = user.isAccountNonLocked();
    _credentialsNonExpired = user.isCredentialsNonExpired();
    _enabled = user.isEnabled();
  }

  /* *** Getter *** */

  @JsonProperty("profileId")
  public ProfileId getProfileId() {
    return _profileId;
  }

  @JsonProperty("tenantId")
  public @Nullable TenantId getTenantId() {
    return _tenantId;
  }

  @JsonProperty("username")
  public String getUsername() {
    return _username;
  }

  @JsonProperty("name")
  public @Nullable String getFullName() {
    return _fullName;
  }

  @JsonProperty("given_name")
  public @Nullable String getGivenName() {
    return _givenName;
  }

  @JsonProperty("family_name")
  public @Nullable String getFamilyName() {
    return _familyName;
  }

  @JsonProperty("picture")
  public @Nullable String getPicture() {
    return _picture;
  }

  @JsonProperty("email")
  public String getEmail() {
    return _email;
  }

  @JsonProperty("birthdate")
  public @Nullable String getBirthdate() {
    return _birthdate;
  }

  @JsonProperty("locale")
  public @Nullable String getLocale() {
    return _locale;
  }

  @JsonProperty("updated_at")
  public @Nullable Instant getUpdatedAt() {
    return _updatedAt;
  }

  public boolean isAccountNonExpired() {
    return _accountNonExpired;
  }

  public boolean isAccountNonLocked() {
    return _accountNonLocked;
  }

  public boolean isCredentialsNonExpired() {
    return _credentialsNonExpired;
  }

  public boolean isEnabled() {
    return _enabled;
  }
}
