/*
 * Immutable read model of one tenant's old news zoom settings, which the migration DAO returns and
 * the news cover service turns into cover fields.
 */
package de.braretix.onx.news.migration.newscover;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.newszoom.shared.model.OpenOn;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSettingsMigration {

  private final TenantId _tenantId;
  private final boolean _cycleAutomatically;
  private final OpenOn _openOn;
  /**
   * The service uses this only when cycling automatically is on, and sends a cycle delay of 0
   * otherwise.
   */
  private final int _cycleTimeInSeconds;

  public NewsZoomSettingsMigration(
      TenantId tenantId, boolean cycleAutomatically, OpenOn openOn, int cycleTimeInSeconds) {
    _tenantId = tenantId;
    _cycleAutomatically = cycleAutomatically;
    _openOn = openOn;
    _cycleTimeInSeconds = cycleTimeInSeconds;
  }

  public OpenOn getOpenOn() {
    return _openOn;
  }

  public boolean isCycleAutomatically() {
    return _cycleAutomatically;
  }

  public TenantId getTenantId() {
    return _tenantId;
  }

  public int getCycleTimeInSeconds() {
    return _cycleTimeInSeconds;
  }
}
