package de.braretix.onx.scim.model;

import org.jspecify.annotations.Nullable;

/**
 * A change of the profile picture - either the picture is to be changed (present) or deleted
 * (absent).
 */
public record ProfilePictureUpdate(boolean delete, @Nullable ProfilePicture picture) {

  /**
   * One shared instance is enough because the record is immutable.
   */
  private static final ProfilePictureUpdate DELETION = new ProfilePictureUpdate(true, null);

  /**
   * Exactly one state is allowed: either a deletion without a picture, or a picture without the
   * deletion flag.
   */
  public ProfilePictureUpdate {
    if (delete && picture != null) {
      throw new IllegalArgumentException("A profile picture deletion must not contain a picture");
    }
    if (!delete && picture == null) {
      throw new IllegalArgumentException("A profile picture update must contain a picture");
    }
  }

  public static ProfilePictureUpdate of(final ProfilePicture picture) {
    return new ProfilePictureUpdate(false, picture);
  }

  public static ProfilePictureUpdate deletion() {
    return DELETION;
  }
}
