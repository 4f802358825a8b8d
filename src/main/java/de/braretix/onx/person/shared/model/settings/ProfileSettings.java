/*
 * Carries a profile's settings: an email address, whether the email notification section is shown,
 * a count of mobile devices, and a set of Action values held as may. The action set is fixed by
 * the constructor and has no setter. The other fields are mutable properties with void setters.
 */
package de.braretix.onx.person.shared.model.settings;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class ProfileSettings implements Serializable {

  private static final long serialVersionUID = 1L;

  private String _mail;

  private boolean _displayEmailNotificationSection;

  private long _mobileDevicesCount;

  private ImmutableSet<Action> _may;

  /**
   * Leaves the action set null; toString below allows for that case.
   */
  @Deprecated
  public ProfileSettings() {
  }

  /**
   * The set is stored as given. Because it is an ImmutableSet, its contents cannot change
   * afterwards.
   */
  public ProfileSettings(@Nonnull final ImmutableSet<Action> may) {
    _may = may;
  }

  public void setEmail(final String mail) {
    _mail = mail;
  }

  public String getEmail() {
    return _mail;
  }

  public boolean displayEmailNotificationSection() {
    return _displayEmailNotificationSection;
  }

  public void setDisplayEmailNotificationSection(final boolean displayEmailNotificationSection) {
    _displayEmailNotificationSection = displayEmailNotificationSection;
  }

  public long getMobileDevicesCount() {
    return _mobileDevicesCount;
  }

  public void setMobileDevicesCount(final long mobileDevicesCount) {
    _mobileDevicesCount = mobileDevicesCount;
  }

  @Nonnull
  public ImmutableSet<Action> getMay() {
    return _may;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("mail", _mail)
      .add("displayEmailNotificationSection", _displayEmailNotificationSection)
      .add("may", _may == null ? null : _may.size())
      .add("mobileDevicesCount", _mobileDevicesCount)
      .toString();
  }

}
