/*
 * Configuration of a core app, read from a just.appConfig record whose key starts with "APP," but
 * not the external prefix. It implements AppConfigDto, so AppConfigService.saveAppConfig can take
 * it the same way as an external config. Beyond the shared fields, it carries a home screen color,
 * the CoreApp it configures and a default name.
 */
package de.braretix.onx.app.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.CoreApp;

import java.util.List;

public class CoreAppConfigDto implements AppConfigDto {
  private final AppId _id;

  private final TenantId _tenantId;

  private final String _color;

  private final String _homeScreenAppColor;

  private final boolean _active;

  private final AppIconDto _icon;

  private final CoreApp _app;

  private final String _name;

  private final String _nameDefault;

  private final List<AppPlacementDto> _placements;

  @JsonCreator
  public CoreAppConfigDto(@JsonProperty(value = "id", required = true) final AppId id,
      @JsonProperty(value = "tenantId", required = true) final String tenantId,
      @JsonProperty(value = "color", required = true) final String color,
      @JsonProperty("homeScreenAppColor") final String homeScreenAppColor,
      @JsonProperty(value = "active", required = true) final Boolean active,
      @JsonProperty(value = "icon", required = true) final AppIconDto icon,
      @JsonProperty(value = "type", required = true) final String type,
      @JsonProperty(value = "name", required = true) final String name,
      @JsonProperty(value = "nameDefault", required = true) final String nameDefault,
      @JsonProperty(value = "placements", required = true) final List<AppPlacementDto> placements) {
    _id = id;
    // A tenant id that TenantId.parse rejects makes orElseThrow throw NoSuchElementException,
    // which aborts construction.
    _tenantId = TenantId.parse(tenantId).orElseThrow();
    _color = color;
    // homeScreenAppColor is the only optional property and may be null.
    _homeScreenAppColor = homeScreenAppColor;
    // active is a Boolean unboxed into a primitive field, so a JSON null here throws
    // NullPointerException during construction.
    _active = active;
    _icon = icon;
    // valueOf needs the exact constant name, case included, and throws IllegalArgumentException
    // otherwise. AppId.fromCoreAppId, by contrast, compares after uppercasing.
    _app = CoreApp.valueOf(type);
    _name = name;
    _nameDefault = nameDefault;
    _placements = placements;
  }

  @Override
  public AppId getId() {
    return _id;
  }

  @Override
  public TenantId getTenantId() {
    return _tenantId;
  }

  @Override
  public String getColor() {
    return _color;
  }

  /**
   * Not part of AppConfigDto. Among the DTOs, only core configs carry this color next to color.
   */
  public String getHomeScreenAppColor() {
    return _homeScreenAppColor;
  }

  @Override
  public boolean isActive() {
    return _active;
  }

  @Override
  public AppIconDto getIcon() {
    return _icon;
  }

  public CoreApp getApp() {
    return _app;
  }

  @Override
  public String getName() {
    return _name;
  }

  /**
   * The default name is carried beside name, and neither is derived from the other here.
   */
  public String getNameDefault() {
    return _nameDefault;
  }

  @Override
  public List<AppPlacementDto> getPlacements() {
    return _placements;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId)
        .add("color", _color).add("homeScreenAppColor", _homeScreenAppColor).add("active", _active)
        .add("icon", _icon).add("app", _app).add("name", _name).add("nameDefault", _nameDefault)
        .add("placements", _placements.toString()).toString();
  }
}
