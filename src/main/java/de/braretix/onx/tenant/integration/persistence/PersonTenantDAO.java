/*
 * Declares storage operations for the many-to-many link between persons and tenants. These cover
 * adding links for one person or a set of persons, and reading tenant ids per person, singly or in
 * bulk as a multimap. They also cover reading the persons of a tenant and deleting links by pair,
 * by person or by tenant.
 */
package de.braretix.onx.tenant.integration.persistence;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonTenantDAO {

  void addTenantToPerson(PersonId personId, TenantId tenantId);

  void addTenantToPersons(TenantId tenantId, Set<PersonId> personIds);

  @Nonnull
  ImmutableSet<TenantId> getPersonTenantIds(PersonId personId);

  @Nonnull
  ImmutableSetMultimap<PersonId, TenantId> getPersonTenantIds(Set<PersonId> personIds);

  void delete(PersonId personId, TenantId tenantId);

  void deleteForPerson(PersonId personId);

  @Nonnull
  ImmutableSet<PersonId> getPersonIdsForTenant(TenantId tenantId);

  void deleteForTenant(TenantId tenantId);

  @Nonnull
  ImmutableSet<Tenant> getPersonTenants(PersonId personId);

  @Nonnull
  ImmutableSet<PersonId> filterPersonsByTenantMembership(
      ImmutableSet<PersonId> personsToFilter, TenantId tenantId);
}
