/*
 * Configuration of an external app, read from a just.appConfig record whose key starts with
 * "APP,EXTERNAL_". AppConfigService.saveAppConfig receives it through AppConfigDto. Beyond the
 * shared fields, it carries the app's URL, how it is opened and the set of client kinds, and every
 * JSON property is required.
 */
package de.braretix.onx.app.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;
import java.util.Set;

public class ExternalAppConfigDto implements AppConfigDto {
  private final AppId _id;

  private final TenantId _tenantId;

  /**
   * The only name field, with no nameDefault as in CoreAppConfigDto.
   */
  private final String _name;

  private final String _url;

  /**
   * Shared color from AppConfigDto, since no separate home screen color is read for external apps.
   */
  private final String _color;

  private final boolean _active;

  private final AppIconDto _icon;

  /**
   * The same OpenUrlIn type is held by DBExternalAppConfig.
   */
  private final OpenUrlIn _openUrlIn;

  private final List<AppPlacementDto> _placements;

  private final Set<ExternalAppConfigClient> _clients;

  @JsonCreator
  public ExternalAppConfigDto(@JsonProperty(value = "id", required = true) final AppId id,
      @JsonProperty(value = "tenantId", required = true) final String tenantId,
      @JsonProperty(value = "name", required = true) final String name,
      @JsonProperty(value = "url", required = true) final String url,
      @JsonProperty(value = "color", required = true) final String color,
      @JsonProperty(value = "active", required = true) final boolean active,
      @JsonProperty(value = "icon", required = true) final AppIconDto icon,
      @JsonProperty(value = "openUrlIn", required = true) final OpenUrlIn openUrlIn,
      @JsonProperty(value = "placements", required = true) final List<AppPlacementDto> placements,
      @JsonProperty(value = "clients", required = true) final Set<ExternalAppConfigClient> clients) {
    _id = id;
    // A tenant id that TenantId.parse rejects makes orElseThrow throw NoSuchElementException,
    // which aborts construction.
    _tenantId = TenantId.parse(tenantId).orElseThrow();
    _name = name;
    _url = url;
    _color = color;
    _active = active;
    _icon = icon;
    _openUrlIn = openUrlIn;
    _placements = placements;
    // clients is a Set, so repeated entries in the JSON array collapse to one. Both clients and
    // placements are stored by reference, not copied.
    _clients = clients;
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

  @Override
  public boolean isActive() {
    return _active;
  }

  @Override
  public AppIconDto getIcon() {
    return _icon;
  }

  @Override
  public List<AppPlacementDto> getPlacements() {
    return _placements;
  }

  public Set<ExternalAppConfigClient> getClients() {
    return _clients;
  }

  /**
   * Not part of AppConfigDto, so it is only reachable through the concrete type.
   */
  public String getUrl() {
    return _url;
  }

  @Override
  public String getName() {
    return _name;
  }

  public OpenUrlIn getOpenUrlIn() {
    return _openUrlIn;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId)
        .add("name", _name).add("url", _url).add("homeScreenAppColor", _color)
        .add("active", _active).add("icon", _icon).add("openUrlIn", _openUrlIn)
        .add("placements", _placements.toString()).add("clients", _clients.toString()).toString();
  }
}
