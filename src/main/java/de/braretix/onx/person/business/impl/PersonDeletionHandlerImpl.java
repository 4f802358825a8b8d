/*
 * Handles the deletion of tenants. It removes each tenant's person-tenant links, then deletes the
 * persons who are left with no tenant at all, except superadmins. For each TenantId among the
 * parent ids, it reads the tenant's person ids before the links are removed, so these persons are
 * still known afterwards. Roles and remaining tenant memberships are then looked up only for those
 * persons. Parent ids of other types are skipped.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonDeletionHandler;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.tenant.integration.persistence.PersonTenantDAO;
import de.braretix.permission.client.model.Role;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonDeletionHandlerImpl implements PersonDeletionHandler {

	// =================================================================================================================
	// FIELDS

	@Autowired
	private PersonTenantService _personTenantService;

	@Autowired
	private PersonTenantDAO _personTenantDAO;

	@Autowired
	private PersonRoleService _personRoleService;

	@Autowired
	private PersonService _personService;

	// =================================================================================================================
	// METHODS

	// -----------------------------------------------------------------------------------------------------------------
	// INTERFACE PersonDeletionHandler

	@Override
	public void handleCascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext) {
		// Each tenant is handled in turn. For example, if a person belongs to tenants T1 and T2
		// and both are deleted, the T1 pass still finds T2 and keeps the person, and the T2 pass
		// finds no tenant and deletes them.
		Iterables.filter(parentIds, TenantId.class).forEach(tenantId -> {
			ImmutableSet<PersonId> personIdsForTenant = _personTenantDAO.getPersonIdsForTenant(tenantId);
			// This must come after the read above and before the membership lookup below, which
			// relies on this tenant's links already being gone.
			_personTenantService.deletePersonTenantsForTenant(tenantId, deletionContext);

			ImmutableSetMultimap<PersonId, PersonRole> personRoles = _personRoleService.getPersonRoles(personIdsForTenant);
			// filterEntries keeps a person if any one of their roles maps to the SUPERADMIN
			// permission role; keySet then holds each such person once.
			Set<PersonId> superadmins = Multimaps
					.filterEntries(personRoles, entry -> entry.getValue().asPermissionRole()
							.equals(Role.SUPERADMIN))
					.keySet();

			ImmutableSetMultimap<PersonId, TenantId> tenantIdsForPersons = _personTenantService
					.getTenantIdsForPersons(personIdsForTenant);

			// Example: the tenant has persons A, B and C; A still belongs to another tenant and B
			// is a superadmin, so only C is collected.
			Set<PersonId> personsToDelete = personIdsForTenant.stream()
					.filter(id -> tenantIdsForPersons.get(id).isEmpty() && !superadmins.contains(id))
					.collect(Collectors.toSet());

			// The set can be empty when every person still has a tenant or is a superadmin.
			_personService.deleteDependentPersons(personsToDelete, deletionContext);
		});
	}

}
