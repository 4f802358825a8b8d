/*
 * Declares one operation that builds breadcrumb view data from an entity type id, optional entity
 * and parent entity ids, and a locale-aware authorization context.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.container.shared.model.BreadCrumbViewData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface BreadcrumbService {
  @Nonnull
  BreadCrumbViewData breadcrumb(
    @Nonnull GlobalId entityTypeId, @Nullable EntityId entityId, @Nullable EntityId parentEntityId, @Nonnull AuthorizationCheckContextWithLocale context);
}
