/*
 * Extends the profile summary with title, first and last name, an additional title and two
 * permission flags. The base fields are copied out of an existing Profile, and the flags are
 * grouped into a nested object.
 */
package de.braretix.api.mobile.people.model;

import org.jspecify.annotations.Nullable;

public class ProfileDetails extends Profile {

  private final @Nullable String _title;
  private final String _firstName;
  private final String _lastName;
  private final @Nullable String _additionalTitle;
  private final ProfilePermissions _profilePermissions;

  /**
   * Reads the four base values through the Profile getters and passes them to super, so no
   * reference to the given profile is kept.
   */
  public ProfileDetails(
      final Profile profile,
      final @Nullable String title,
      final String firstName,
      final String lastName,
      final @Nullable String additionalTitle,
      final boolean mayChatWith,
      final boolean mayEditProfile) {
    super(profile.getId(), profile.getName(), profile.getState(), profile.getImageUrl());
    _title = title;
    _firstName = firstName;
    _lastName = lastName;
    _additionalTitle = additionalTitle;
    // Builds the two flags into one object, so they appear together under one property instead of
    // as two top-level booleans.
    _profilePermissions = new ProfilePermissions(mayChatWith, mayEditProfile);
  }

  public @Nullable String getTitle() {
    return _title;
  }

  public String getFirstName() {
    return _firstName;
  }

  public String getLastName() {
    return _lastName;
  }

  public @Nullable String getAdditionalTitle() {
    return _additionalTitle;
  }

  /**
   * Under bean-style naming this getter exposes the permissions as a property called allowed, and
   * the nested getters expose chatWith and editProfile inside it.
   */
  public ProfilePermissions getAllowed() {
    return _profilePermissions;
  }

  /**
   * Private and built only by the enclosing constructor, so outside code reaches it only through
   * getAllowed.
   */
  private static final class ProfilePermissions {

    private final boolean _chatWith;
    private final boolean _editProfile;

    public ProfilePermissions(final boolean chatWith, final boolean editProfile) {
      _chatWith = chatWith;
      _editProfile = editProfile;
    }

    public boolean isChatWith() {
      return _chatWith;
    }

    public boolean isEditProfile() {
      return _editProfile;
    }
  }
}
