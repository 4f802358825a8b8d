/*
 * Declares the read-only view of a user's app config, shared by core and external apps. Jackson
 * picks the concrete class from the existing type property: CORE maps to UserCoreAppConfig and
 * EXTERNAL to UserExternalAppConfig. Callers branch on the app kind through visit, which takes a
 * Visitor with one method per kind.
 */
package de.braretix.onx.appswitcher.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
                  @JsonSubTypes.Type(value = UserCoreAppConfig.class, name = "CORE"),
                  @JsonSubTypes.Type(value = UserExternalAppConfig.class, name = "EXTERNAL")
              })
@ParametersAreNonnullByDefault
public interface UserAppConfig {

  @Nonnull
  AppId getAppId();

  @Nonnull
  String getName();

  // Its value is written as the type property that subtype resolution reads, so the names must
  // match the JsonSubTypes entries.
  @Nonnull
  @JsonProperty("type")
  JustAppType getType();

  @Nonnull
  InitialVisibility getInitialVisibility();

  @Nonnull
  @JsonIgnore
  <T> T visit(Visitor<T> visitor);

  @ParametersAreNonnullByDefault
  interface Visitor<T> {
    @Nonnull
    T visitCoreApp(UserCoreAppConfig coreAppConfig);

    @Nonnull
    T visitExternalApp(UserExternalAppConfig externalAppConfig);
  }
}
