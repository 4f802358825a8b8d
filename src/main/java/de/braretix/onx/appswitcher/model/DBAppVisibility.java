/*
 * Mutable row object pairing an app id and a role name with an initial visibility, with a
 * no-argument constructor and setters alongside the full constructor. Equality, hashing and
 * toString are built from two protected hooks, hashObject and toStringHelper, which subclasses
 * extend to add their own fields.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents the visibility of an app for a role.
 */
@ParametersAreNonnullByDefault
public class DBAppVisibility {

  private AppId _appId;
  private String _visibleForRole;
  private InitialVisibility _visibility;

  /**
   * Fields stay null until the setters run.
   */
  @Deprecated
  public DBAppVisibility() {
  }

  public DBAppVisibility(AppId appId, String visibleForRole, InitialVisibility visibility) {
    _appId = appId;
    _visibleForRole = visibleForRole;
    _visibility = visibility;
  }

  @Nonnull
  public AppId getAppId() {
    return _appId;
  }

  public void setAppId(AppId appId) {
    _appId = appId;
  }

  @Nonnull
  public String getVisibleForRole() {
    return _visibleForRole;
  }

  public void setVisibleForRole(String visibleForRole) {
    _visibleForRole = visibleForRole;
  }

  @Nonnull
  public InitialVisibility getVisibility() {
    return _visibility;
  }

  public void setVisibility(InitialVisibility visibility) {
    _visibility = visibility;
  }

  /**
   * Protected so a subclass can add fields; equals and hashCode call it virtually, so an override
   * changes both.
   */
  @Nonnull
  protected Object[] hashObject() {
    return new Object[]{ _appId, _visibleForRole, _visibility };
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || obj instanceof DBAppVisibility
                              && Arrays.equals(hashObject(), ((DBAppVisibility) obj).hashObject());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(hashObject());
  }

  @Override
  public String toString() {
    return toStringHelper(this).toString();
  }

  /**
   * Returns the unfinished helper rather than a string, so a subclass can append fields before
   * calling toString.
   */
  @Nonnull
  protected MoreObjects.ToStringHelper toStringHelper(DBAppVisibility self) {
    return MoreObjects.toStringHelper(self)
        .add("appId", _appId)
        .add("visibleForRole", _visibleForRole)
        .add("visibility", _visibility);
  }
}
