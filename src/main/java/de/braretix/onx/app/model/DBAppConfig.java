/*
 * Shared read view of stored app configs, core or external. Unlike AppConfigDto, the icon is
 * flattened into a nullable document id and a default URL.
 */
package de.braretix.onx.app.model;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import org.jspecify.annotations.Nullable;

public interface DBAppConfig {
  AppId getId();

  TenantId getTenantId();

  String getHomeScreenAppColor();

  boolean isActive();

  @Nullable
  DriveDocumentId getIconDocumentId();

  String getIconDefaultUrl();

  String getName();
}
