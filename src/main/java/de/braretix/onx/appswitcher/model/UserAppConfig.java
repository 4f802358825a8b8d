/*
 * Common view of an app switcher entry. Jackson serialises it with a type property whose value,
 * CORE or EXTERNAL, selects the core or external class when reading JSON. Callers can branch on
 * the concrete kind through the visitor instead of using instanceof.
 */
package de.braretix.onx.appswitcher.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import org.jspecify.annotations.Nullable;

/**
 * EXISTING_PROPERTY means the discriminator is the value of getType, not an extra field written by
 * Jackson.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
  @JsonSubTypes.Type(value = UserCoreAppConfig.class, name = "CORE"),
  @JsonSubTypes.Type(value = UserExternalAppConfig.class, name = "EXTERNAL"),
})
public interface UserAppConfig {
  AppId getAppId();

  String getName();

  @JsonProperty("type")
  JustAppType getType();

  InitialVisibility getInitialVisibility();

  @Nullable
  Integer getPosition();

  // Gives the icon as a document id string, or null when no icon document is set.
  default @Nullable String getIcon() {
    return getAppIcon() != null ? getAppIcon().toDocumentId() : null;
  }

  @Nullable
  DriveDocumentId getAppIcon();

  String getHomeScreenAppColor();

  // Left out of JSON, since it is behaviour and not data.
  @JsonIgnore
  <T> T visit(Visitor<T> visitor);

  interface Visitor<T> {
    T visitCoreApp(UserCoreAppConfig coreApp);

    T visitExternalApp(UserExternalAppConfig externalApp);
  }
}
