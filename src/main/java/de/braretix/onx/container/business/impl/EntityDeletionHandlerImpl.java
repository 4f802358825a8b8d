/*
 * Cascade-deletion hook that acts only on tenant ids among the deleted parents. For each tenant,
 * it loads all of the tenant's entities and runs the shared cascade delete on them. It then
 * records them as deleted in the context, and finally has the entity service delete them and their
 * dependants with the same context.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.EntityDeletionHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class EntityDeletionHandlerImpl implements EntityDeletionHandler {

	@Autowired
	private EntityService _entityService;
	@Autowired
	private CascadeDeleteService _cascadeDeleteService;

	@Override
	public void handleCascadeDelete(@Nonnull final Set<? extends ItemId> parentIds,
			@Nonnull final DeletionContext deletionContext) {
		// Filtering by class drops every id that is not a TenantId, so an input without tenants
		// does nothing.
		Iterables.filter(parentIds, TenantId.class).forEach(tenantId->{
			final Set<EntityId> entitiesToDelete = _entityService.getAllForTenant(tenantId);
			_cascadeDeleteService.cascadeDelete(entitiesToDelete, deletionContext);
			// The entities are added to the context as deleted before the entity service removes
			// them, and it is given that same context.
			deletionContext.addDeletedItems(entitiesToDelete);
			_entityService.deleteEntitiesAndDependants(entitiesToDelete, deletionContext);
		});
	}
}
