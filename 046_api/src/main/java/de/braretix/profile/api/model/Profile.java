/*
 * Models a user profile that Jackson builds from JSON through the annotated constructor, which
 * copies each property into a final field; the getters return those fields as stored. Only
 * allowedActions is normalized, with null becoming an empty set. equals and hashCode both read the
 * same field array from hashObjects, so two profiles match only when all eighteen fields match.
 * toString prints a shorter view that reports set sizes and omits timezone and birthday data.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Arrays;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Profile {

  private final ProfileId _id;
  private final String _fullname;
  private final String _title;
  private final String _firstname;
  private final String _lastname;
  private final String _additionalTitle;
  private final String _publicImageUrl;
  private final ImmutableSet<String> _roles;
  private final boolean _active;
  private final boolean _blocked;
  private final boolean _deleted;
  private final boolean _visible;

  private final ProfileAttributes _profileAttributes;

  /**
   * Never null after construction, unlike the other optional fields, because the constructor swaps
   * null for an empty set.
   */
  private final ImmutableSet<String> _allowedActions;
  private final boolean _usesDefaultImage;

  private final Birthday _birthday;
  private final BirthdayVisibility _birthdayVisibility;
  
  /**
   * Read directly by getTimezone and also through getGMTTimezone, which formats it for the moment
   * of the call.
   */
  private final TimeZone _timezone;
  

  /**
   * Jackson fails deserialization when a required property (id, fullname, firstname, lastname,
   * roles) is absent. An absent optional boolean arrives as false and an absent optional object as
   * null.
   */
  @JsonCreator
  public Profile(
      @JsonProperty(value = "id", required = true) final ProfileId id,
      @JsonProperty(value = "fullname", required = true) final String fullname,
      @Nullable @JsonProperty(value = "title", required = false) final String title,
      @JsonProperty(value = "firstname", required = true) final String firstname,
      @JsonProperty(value = "lastname", required = true) final String lastname,
      @Nullable @JsonProperty(value = "additionalTitle", required = false) final String additionalTitle,
      @Nullable @JsonProperty(value = "publicImageUrl", required = false) final String publicImageUrl,
      @JsonProperty(value = "roles", required = true) final ImmutableSet<String> roles,
      @JsonProperty(value = "active", required = false) final boolean active,
      @JsonProperty(value = "blocked", required = false) final boolean blocked,
      @JsonProperty(value = "deleted", required = false) final boolean deleted,
      @JsonProperty(value = "visible", required = false) final boolean visible,
      @Nullable @JsonProperty(value = "allowedActions", required = false) final ImmutableSet<String> allowedActions,
      @Nullable @JsonProperty(value = "profileAttributes", required = false) final ProfileAttributes profileAttributes,
      @JsonProperty(value = "usesDefaultImage", required = false) final boolean usesDefaultImage,
      @Nullable @JsonProperty(value = "birthday", required = false) final Birthday birthday,
      @Nullable @JsonProperty(value = "birthdayVisibility", required = false) final BirthdayVisibility birthdayVisibility,
      @Nullable @JsonProperty(value = "timezone", required = false) final TimeZone timezone) {
    _id = id;
    _fullname = fullname;
    _firstname = firstname;
    _lastname = lastname;
    _publicImageUrl = publicImageUrl;
    _roles = roles;
    _active = active;
    _blocked = blocked;
    _deleted = deleted;
    _profileAttributes = profileAttributes;
    _visible = visible;
    // Replacing null here keeps the @Nonnull promise of getAllowedActions and lets toString call
    // size() without a check. For example, JSON without allowedActions yields an empty set, and
    // toString prints allowedActions=0.
    _allowedActions = (allowedActions != null) ? allowedActions : ImmutableSet.<String> of();
    _usesDefaultImage = usesDefaultImage;
    _title = title;
    _additionalTitle = additionalTitle;
    _birthday = birthday;
    _birthdayVisibility = birthdayVisibility;
    _timezone = timezone;
  }

  @Nonnull
  public ProfileId getId() {
    return _id;
  }

  @Nonnull
  public String getFullname() {
    return _fullname;
  }

  @Nonnull
  public String getFirstname() {
    return _firstname;
  }

  @Nonnull
  public String getLastname() {
    return _lastname;
  }

  /**
   * Returns null when the JSON had no title, since the constructor stores the value without a
   * default.
   */
  @CheckForNull
  public String getTitle() {
    return _title;
  }

  @CheckForNull
  public String getAdditionalTitle() {
    return _additionalTitle;
  }

  @CheckForNull
  public String getPublicImageUrl() {
    return _publicImageUrl;
  }

  @Nonnull
  public ImmutableSet<String> getRoles() {
    return _roles;
  }

  /**
   * Null when profileAttributes was missing from the JSON; unlike allowedActions, no empty default
   * is substituted.
   */
  @CheckForNull
  public ProfileAttributes getProfileAttributes() {
    return _profileAttributes;
  }

  public boolean isActive() {
    return _active;
  }

  public boolean isBlocked() {
    return _blocked;
  }

  public boolean isDeleted() {
    return _deleted;
  }

  public boolean isVisible() {
    return _visible;
  }

  @Nonnull
  public ImmutableSet<String> getAllowedActions() {
    return _allowedActions;
  }

  public boolean isUsesDefaultImage() {
    return _usesDefaultImage;
  }

  @CheckForNull
  public Birthday getBirthday() {
    return _birthday;
  }

  @CheckForNull
  public BirthdayVisibility getBirthdayVisibility() {
    return _birthdayVisibility;
  }

  @CheckForNull
  public TimeZone getTimezone() {
    return _timezone;
  }
  
  /**
   * Returns null when no timezone was set. Otherwise it asks the timezone for its GMT string,
   * passing a fresh Date for the moment of the call.
   */
  @CheckForNull
  public String getGMTTimezone() {
    return _timezone != null ? _timezone.getGMTString(new Date()) : null;
  }
  
  /**
   * Hashes the array from hashObjects, which keeps it consistent with equals: equal profiles
   * produce equal array contents and therefore the same hash.
   */
  @Override
  public int hashCode() {    
    return Arrays.hashCode(hashObjects());
  }

  /**
   * Builds a new array on each call and boxes the five booleans. equals and hashCode both depend
   * on this content, so a field added to the class must be added here to take part in either.
   */
  private @Nonnull Object[] hashObjects() {
    return new Object[] { _id,
                          _fullname,
                          _title,
                          _firstname,
                          _lastname,
                          _additionalTitle,
                          _publicImageUrl,
                          _roles,
                          _active,
                          _blocked,
                          _deleted,
                          _visible,
                          _allowedActions,
                          _profileAttributes,
                          _usesDefaultImage,
                          _timezone,
                          _birthday,
                          _birthdayVisibility };
  }
  
  /**
   * Compares the two field arrays element by element with Arrays.equals. That call applies each
   * element's own equals, so sets and nested objects are compared by value rather than by
   * reference.
   */
  @Override
  public boolean equals(final Object obj) {
    return (this == obj) || ((obj instanceof Profile) && Arrays.equals(hashObjects(), ((Profile)obj).hashObjects()));
  }

  @Override
  public String toString() {
    // Prints the role and allowed-action counts instead of the names, and leaves out birthday,
    // birthday visibility and timezone. Two profiles with the same output can therefore still be
    // unequal.
    return MoreObjects.toStringHelper(getClass()).add("id", _id)
                                                 .add("fullname", _fullname)
                                                 .add("title", _title)
                                                 .add("firstname", _firstname)
                                                 .add("lastname", _lastname)
                                                 .add("additionalTitle", _additionalTitle)
                                                 .add("publicImageUrl", _publicImageUrl)
                                                 .add("roles", _roles.size())
                                                 .add("active", _active)
                                                 .add("blocked", _blocked)
                                                 .add("deleted", _deleted)
                                                 .add("_visible", _visible)
                                                 .add("allowedActions", _allowedActions.size())
                                                 .add("profileAttributes", _profileAttributes)
                                                 .add("usesDefaultImage", _usesDefaultImage)
                                                 .toString();
  }

}
