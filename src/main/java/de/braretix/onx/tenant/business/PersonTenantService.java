/*
 * Contract for which tenants each person belongs to. Methods changing one membership return a
 * WaitForOffsets from the permission client; in PersonTenantServiceImpl it comes from the role
 * producer after the membership is stored and published. Lookups over many persons take sets and
 * return Guava immutable collections.
 */
package de.braretix.onx.tenant.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.permission.client.kafka.WaitForOffsets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonTenantService {
  void republishAllPersonTenants();

  WaitForOffsets addPersonToTenant(PersonId personId, TenantId tenantId);

  @Nonnull
  ImmutableSet<TenantId> getTenantIdsForPerson(PersonId personId);

  @Nonnull
  ImmutableSetMultimap<PersonId, TenantId> getTenantIdsForPersons(Set<PersonId> personIds);

  void addTenantIdToEntityMembers(
      final ImmutableList<EntityMemberWithPerson> entityMembers, final TenantId tenantId);

  void addTenantIdToAllPersons(final TenantId tenantId);

  WaitForOffsets deletePersonFromTenant(PersonId personId, TenantId tenantId);

  /**
   * Both deletion methods take a DeletionContext; the implementation deletes stored rows at once
   * and attaches the role and publication messages to the context.
   */
  void deletePersonTenantsForPerson(PersonId personId, DeletionContext deletionContext);

  void deletePersonTenantsForTenant(TenantId tenantId, DeletionContext deletionContext);

  ImmutableSet<Tenant> getPersonTenants(final PersonId id);

  /**
   * True only when every given person is a member of the tenant.
   */
  boolean areAllPersonsMembersOfTenant(
      final ImmutableSet<PersonId> personIds, final TenantId tenantId);
}
