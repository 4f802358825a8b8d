/*
 * Extends the membership row with person details: first and last name, title, additional title,
 * whether the person is active and whether an image exists. Title and additional title are
 * normalised on write so that null becomes an empty string, while first and last name are stored
 * as given. The static functions read single values; the two boolean ones answer false rather than
 * null for a null row, so they can serve as filters over lists of rows.
 */
package de.braretix.onx.container.integration.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

public class DBEntityMemberIdAndRoleWithPerson extends DBEntityMemberIdAndRole {
  /**
   * A null row counts as inactive: the && short-circuits and the result is false, never null.
   */
  public static final Function<DBEntityMemberIdAndRoleWithPerson, Boolean> IS_ACTIVE = new Function<DBEntityMemberIdAndRoleWithPerson, Boolean>() {

    @Override
    public Boolean apply(final DBEntityMemberIdAndRoleWithPerson input) {
      return (input != null) && input.isActive();
    }
  };

  public static final Function<DBEntityMemberIdAndRoleWithPerson, Boolean> HAS_IMAGE = new Function<DBEntityMemberIdAndRoleWithPerson, Boolean>() {

    @Override
    public Boolean apply(@Nullable final DBEntityMemberIdAndRoleWithPerson input) {
      return (input != null) && input.isHasImage();
    }
  };

  public static final Function<DBEntityMemberIdAndRoleWithPerson, String> FIRSTNAME = new Function<DBEntityMemberIdAndRoleWithPerson, String>() {

    @Override
    public String apply(@Nullable final DBEntityMemberIdAndRoleWithPerson input) {
      return (input != null) ? input.getFirstName() : null;
    }
  };

  public static final Function<DBEntityMemberIdAndRoleWithPerson, String> LASTNAME = new Function<DBEntityMemberIdAndRoleWithPerson, String>() {

    @Override
    public String apply(@Nullable final DBEntityMemberIdAndRoleWithPerson input) {
      return (input != null) ? input.getLastName() : null;
    }
  };

  public static final Function<DBEntityMemberIdAndRoleWithPerson, String> TITLE = new Function<DBEntityMemberIdAndRoleWithPerson, String>() {

    @Override
    public String apply(@Nullable final DBEntityMemberIdAndRoleWithPerson input) {
      return (input != null) ? input.getTitle() : null;
    }
  };

  public static final Function<DBEntityMemberIdAndRoleWithPerson, String> ADDITIONAL_TITLE = new Function<DBEntityMemberIdAndRoleWithPerson, String>() {

    @Override
    public String apply(@Nullable final DBEntityMemberIdAndRoleWithPerson input) {
      return (input != null) ? input.getAdditionalTitle() : null;
    }
  };

  private boolean _active;

  private boolean _hasImage;

  private String _firstName;

  private String _lastName;

  private String _title;

  private String _additionalTitle;

  @Nonnull
  public String getTitle() {
    return _title;
  }

  public void setTitle(@Nullable final String title) {
    // Strings.nullToEmpty turns null into an empty string, so once this setter has run getTitle
    // never returns null; the same holds for the additional title below.
    _title = Strings.nullToEmpty(title);
  }

  @Nonnull
  public String getAdditionalTitle() {
    return _additionalTitle;
  }

  public void setAdditionalTitle(@Nullable final String additionalTitle) {
    _additionalTitle = Strings.nullToEmpty(additionalTitle);
  }

  public boolean isActive() {
    return _active;
  }

  public void setActive(final boolean active) {
    _active = active;
  }

  /**
   * Read by HAS_IMAGE; the value comes from whichever of setHasImage or setImage ran last.
   */
  public boolean isHasImage() {
    return _hasImage;
  }

  public void setHasImage(final boolean hasImage) {
    _hasImage = hasImage;
  }

  /**
   * Stores only whether an image value is present, not the value itself: null, an empty string or
   * three spaces give false, while any other text gives true.
   */
  public void setImage(final String image) {
    _hasImage = StringUtils.isNotBlank(image);
  }

  /**
   * Unlike the titles, first and last name are not normalised and may be null.
   */
  public String getFirstName() {
    return _firstName;
  }

  public void setFirstName(final String firstName) {
    _firstName = firstName;
  }

  public String getLastName() {
    return _lastName;
  }

  public void setLastName(final String lastName) {
    _lastName = lastName;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("super", super.toString()).add("active", _active)
        .add("hasImage", _hasImage).add("firstName", _firstName).add("lastName", _lastName).add("title", _title)
        .add("additionalTitle", _additionalTitle).toString();
  }

}
