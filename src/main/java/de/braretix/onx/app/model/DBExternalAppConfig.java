/*
 * Stored configuration of one external app. It implements DBAppConfig and adds the URL, how that
 * URL is opened, an int position and the set of client kinds. Values are fixed at construction and
 * not checked.
 */
package de.braretix.onx.app.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import org.jspecify.annotations.Nullable;

public class DBExternalAppConfig implements DBAppConfig {
  private final AppId _id;

  private final TenantId _tenantId;

  /**
   * ExternalAppConfigDto has only color, while this stored form carries a home screen color.
   */
  private final String _homeScreenAppColor;

  private final boolean _active;

  private final String _name;

  private final String _url;

  private final int _position;

  private final OpenUrlIn _openUrlIn;

  /**
   * May be null, while iconDefaultUrl has no such marker.
   */
  private final @Nullable DriveDocumentId _iconDocumentId;

  private final String _iconDefaultUrl;

  /**
   * ExternalAppConfigClient.toString and fromString turn such a set into a comma-joined string and
   * back. For example, {DESKTOP, MOBILE} becomes "DESKTOP,MOBILE" or "MOBILE,DESKTOP", depending
   * on the set's iteration order.
   */
  private final Set<ExternalAppConfigClient> _clients;

  /**
   * Argument order is id, tenantId, name, url, homeScreenAppColor, position, openUrlIn, active,
   * iconDocumentId, iconDefaultUrl, clients. Several neighbours share a type, so positional
   * mix-ups still compile.
   */
  public DBExternalAppConfig(final AppId id, final TenantId tenantId, final String name,
      final String url, final String homeScreenAppColor, final int position,
      final OpenUrlIn openUrlIn, final boolean active,
      final @Nullable DriveDocumentId iconDocumentId, final String iconDefaultUrl,
      final Set<ExternalAppConfigClient> clients) {
    _id = id;
    _tenantId = tenantId;
    _homeScreenAppColor = homeScreenAppColor;
    _active = active;
    _name = name;
    _url = url;
    _position = position;
    _openUrlIn = openUrlIn;
    _iconDocumentId = iconDocumentId;
    _iconDefaultUrl = iconDefaultUrl;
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
  public String getHomeScreenAppColor() {
    return _homeScreenAppColor;
  }

  @Override
  public boolean isActive() {
    return _active;
  }

  @Override
  public String getName() {
    return _name;
  }

  public String getUrl() {
    return _url;
  }

  public int getPosition() {
    return _position;
  }

  public OpenUrlIn getOpenUrlIn() {
    return _openUrlIn;
  }

  @Override
  public @Nullable DriveDocumentId getIconDocumentId() {
    return _iconDocumentId;
  }

  @Override
  public String getIconDefaultUrl() {
    return _iconDefaultUrl;
  }

  /**
   * Returns the set passed to the constructor, not a copy, so changes made by a caller are visible
   * here.
   */
  public Set<ExternalAppConfigClient> getClients() {
    return _clients;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId)
        .add("homeScreenAppColor", _homeScreenAppColor).add("active", _active).add("name", _name)
        .add("url", _url).add("position", _position).add("openUrlIn", _openUrlIn)
        .add("iconDocumentId", _iconDocumentId).add("iconDefaultUrl", _iconDefaultUrl)
        .add("clients", _clients).toString();
  }
}
