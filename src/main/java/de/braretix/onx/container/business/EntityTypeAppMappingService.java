/*
 * Declares the mapping between entity types and core apps, which is read in both directions and
 * set per entity type.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityTypeAppMappingService
{

  @Nonnull
  CoreApp getAppForEntityType(EntityType entityType);

  @Nonnull
  ImmutableSet<EntityType> getEntityTypesForApp(CoreApp coreApp);

  /**
   * appId is the only nullable parameter; both getters are declared to return non-null values.
   */
  void setAppForEntityType(EntityType entityType, @Nullable AppId appId);
}
