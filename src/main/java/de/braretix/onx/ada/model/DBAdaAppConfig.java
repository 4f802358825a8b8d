/*
 * Read view over a stored app configuration. It exposes the icon flattened into a nullable Drive
 * document id plus a default URL, rather than as a nested icon object.
 */
package de.braretix.onx.ada.model;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import org.jspecify.annotations.Nullable;

public interface DBAdaAppConfig {

    AdaAppId getId();

    TenantId getTenantId();

    String getHomeScreenAppColor();

    boolean isActive();

    @Nullable
    DriveDocumentId getIconDocumentId();

    String getIconDefaultUrl();

    String getName();

}
