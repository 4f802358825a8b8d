/*
 * Common read view over core and external app configurations, so callers such as the service's
 * save path can handle both kinds alike.
 */
package de.braretix.onx.ada.model;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

public interface AdaAppConfigDto {

    AdaAppId getId();

    TenantId getTenantId();

    String getColor();

    boolean isActive();

    AdaAppIconDto getIcon();

    String getName();

    List<AdaAppPlacementDto> getPlacements();

}
