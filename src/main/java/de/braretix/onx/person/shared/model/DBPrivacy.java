/*
 * Holds a person's privacy choices: three PersonVisibilityOption values for the profile, contact
 * data and contact list, plus flags for showing activities and sending the newsletter. It is a
 * plain mutable bean with one getter and one setter per field, and toString prints all five
 * values.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

public class DBPrivacy implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The visibility fields start null and no getter substitutes a default option, so callers must
   * handle a missing value.
   */
  private PersonVisibilityOption _profileVisibility;
  private PersonVisibilityOption _contactDataVisibility;
  private PersonVisibilityOption _contactListVisibility;
  /**
   * Primitive booleans default to false, so a freshly built instance neither shows activities nor
   * sends the newsletter until its setters are called.
   */
  private boolean _showActivities;
  private boolean _sendNewsletter;

  public PersonVisibilityOption getProfileVisibility() {
    return _profileVisibility;
  }

  public void setProfileVisibility(final PersonVisibilityOption profileVisibility) {
    _profileVisibility = profileVisibility;
  }

  public PersonVisibilityOption getContactDataVisibility() {
    return _contactDataVisibility;
  }

  public void setContactDataVisibility(final PersonVisibilityOption contactDataVisibility) {
    _contactDataVisibility = contactDataVisibility;
  }

  public PersonVisibilityOption getContactListVisibility() {
    return _contactListVisibility;
  }

  public void setContactListVisibility(final PersonVisibilityOption contactListVisibility) {
    _contactListVisibility = contactListVisibility;
  }

  public boolean isShowActivities() {
    return _showActivities;
  }

  public void setShowActivities(final boolean showActivities) {
    _showActivities = showActivities;
  }

  public boolean isSendNewsletter() {
    return _sendNewsletter;
  }

  public void setSendNewsletter(final boolean sendNewsletter) {
    _sendNewsletter = sendNewsletter;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("profileVisibility", _profileVisibility)
      .add("contactDataVisibility", _contactDataVisibility)
      .add("contactListVisibility", _contactListVisibility)
      .add("showActivities", _showActivities)
      .add("sendNewsletter", _sendNewsletter)
      .toString();
  }
}
