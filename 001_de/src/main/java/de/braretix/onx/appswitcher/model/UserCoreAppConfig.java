/*
 * Holds one user's configuration entry for a built-in core app: the resolved core app, a display
 * name and an initial visibility. Code can build it directly from a CoreApp, in which case the app
 * id is read from the app. Jackson builds it from an app id, which is resolved to a CoreApp, and
 * unknown ids are rejected. Equality, hashing and toString use the app id, the app and the
 * visibility but not the name, and visitors are sent to visitCoreApp.
 */
package de.braretix.onx.appswitcher.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UserCoreAppConfig implements UserAppConfig {

  private final AppId _appId;
  private final CoreApp _app;
  private final String _name;
  private final InitialVisibility _initialVisibility;

  public UserCoreAppConfig(final CoreApp app, final String name, final InitialVisibility initialVisibility) {
    _app = app;
    _name = name;
    // The id is taken from the app itself, so _appId and _app cannot disagree on this path.
    _appId = _app.getAppId();
    _initialVisibility = initialVisibility;
  }

  @JsonCreator
  public UserCoreAppConfig(@JsonProperty(value = "appId", required = true) final AppId appId,
                           @JsonProperty(value = "name", required = true) final String name,
                           @JsonProperty(value = "initialVisibility", required = true) final InitialVisibility initialVisibility) {
    // Unknown ids throw here, so every instance built from JSON holds a non-null app for
    // getThemeAttributeType to use.
    _app = CoreApp.byAppId(appId);
    if (_app == null) {
      throw new IllegalArgumentException("no core app by appId="+appId);
    }
    _name = name;
    _appId = appId;
    _initialVisibility = initialVisibility;
  }

  @Override
  public AppId getAppId() {
    return _appId;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public JustAppType getType() {
    return JustAppType.CORE;
  }

  @Override
  public InitialVisibility getInitialVisibility() {
    return _initialVisibility;
  }

  @Nonnull
  @JsonIgnore
  public ThemeAttributeType getThemeAttributeType() {
    return _app.getThemeAttributeType();
  }

  @Override
  public <T> T visit(Visitor<T> v) {
    return v.visitCoreApp(this);
  }

  @Nonnull
  private Object[] hashObjects() {
    // The name is left out, so two configs that differ only in name are equal and share a hash
    // code.
    return new Object[] {
      _appId, _app, _initialVisibility
    };
  }

  @Override
  public boolean equals(Object obj) {
    // Arrays.equals compares the two arrays element by element with equals, in the same order
    // hashCode hashes them.
    return this == obj || obj instanceof UserCoreAppConfig && Arrays.equals(hashObjects(), ((UserCoreAppConfig)obj).hashObjects());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(hashObjects());
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("appId", _appId)
      .add("app", _app)
      .add("initialVisibility", _initialVisibility)
      .toString();
  }

}
