/*
 * Adds write access for both the teaser fields (id, type, name, logo) and the fields this model
 * adds. Code that fills an entity can depend on this interface instead of a concrete bean.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TimeZone;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityInfoSetters extends EntityInfo {

  void setId(EntityId id);

  void setType(EntityType type);

  void setName(String name);

  void setLogo(@Nullable String logo);

  void setSlideshowImage(@Nullable String slideshowImage);

  void setIcon(@Nullable String icon);

  void setStartAt(@Nullable DateWithoutTimezone startAt);

  void setEndAt(@Nullable DateWithoutTimezone endAt);

  void setTimeZone(@Nullable TimeZone timeZone);

  void setLocation(@Nullable String location);

  void setMemberWorkflow(EntityMemberWorkflow entityMemberWorkflow);

  void setApp(CoreApp app);

  void setTenantId(TenantId tenantId);

}
