/*
 * Common read view of a core or external app configuration, as passed to
 * AppConfigService.saveAppConfig by the Kafka consumer.
 */
package de.braretix.onx.app.model;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

public interface AppConfigDto {
  AppId getId();

  TenantId getTenantId();

  String getColor();

  boolean isActive();

  AppIconDto getIcon();

  String getName();

  List<AppPlacementDto> getPlacements();
}
