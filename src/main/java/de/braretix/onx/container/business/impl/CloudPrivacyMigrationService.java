/*
 * Grants the LOGGED_IN role entity read access, and entity edit access where members may edit, on
 * each tenant's root entity and on the child entities that inherit its members. The DAO drives the
 * iteration and calls migrateTenant once per tenant id.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The service which is responsible for cloud tenant privacy migration.
 */
@Service
@ParametersAreNonnullByDefault
public class CloudPrivacyMigrationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(CloudPrivacyMigrationService.class);
	private final TenantService _tenantService;
	private final EntityPrivacyMigrationService _entityPrivacyMigrationService;
	private final EntityChildrenService _entityChildrenService;
	private final TenantDAO _tenantDao;

	/**
	 * Dependencies arrive through this single constructor, which Spring uses for injection.
	 */
	public CloudPrivacyMigrationService(
		final TenantService tenantService,
		final EntityPrivacyMigrationService entityPrivacyMigrationService,
		final EntityChildrenService entityChildrenService,
		final TenantDAO tenantDao)
	{
		_tenantService = tenantService;
		_entityPrivacyMigrationService = entityPrivacyMigrationService;
		_entityChildrenService = entityChildrenService;
		_tenantDao = tenantDao;
	}

	/**
	 * Collects all tenants and changes their root entities and the children inheriting their members:
	 * <ul>
	 *    <li> Tenant reader may read entity.
	 *    <li> Tenant reader may edit entity if entity members may edit themself.
	 * </ul>
	 * @return number of migrated tenants
	 */
	public int migratePrivacyForMultiTenant() {
		LOGGER.info("Migration of privacy settings of entity tenants triggered.");

		// The count comes from forAllTenants; migrateTenant returns nothing, so tenants it skips
		// cannot change that count.
		return _tenantDao.forAllTenants(this::migrateTenant);
	}

	private void migrateTenant(final TenantId tenantId) {
		// Tenants with no entity id are skipped without logging.
		_tenantService.getEntityIdForTenantId(tenantId).ifPresent(rootEntityId -> {
			LOGGER.info("update visibilities for tenant: {} entity: {} ", tenantId, rootEntityId);
			// The service answers per parent id, so the root's own entry is read from the returned
			// map.
			final ImmutableSet<EntityId> childEntitiesWithInheritedMembers = _entityChildrenService
					.getMemberInheritedEntityChildrenByParentIds(ImmutableSet.of(rootEntityId)).get(rootEntityId);
			// Sets.union gives a view, not a copy; the root is added explicitly, and an id present
			// in both sets appears once.
			final Sets.SetView<EntityId> entitiesToUpdate = Sets.union(childEntitiesWithInheritedMembers, Set.of(rootEntityId));
			LOGGER.info("will add LOGGED_IN for entity read to: {}", entitiesToUpdate);
			// Read access is granted before edit access, both calls receiving the same set.
			_entityPrivacyMigrationService.allowEntityReadForTenantReaders(entitiesToUpdate, "LOGGED_IN");
			LOGGER.info("will add LOGGED_IN for entity edit to: {}", entitiesToUpdate);
			_entityPrivacyMigrationService.allowEntityEditForRoleIfMemberMayEdit(entitiesToUpdate, "LOGGED_IN");
		});
	}

}
