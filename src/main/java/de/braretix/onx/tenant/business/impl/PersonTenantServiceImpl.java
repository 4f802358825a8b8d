/*
 * Stores person–tenant memberships through PersonTenantDAO and mirrors them to two outputs:
 * PersonTenantPublisher, which receives a person's full tenant set, and
 * SingleRoleAssignmentProducer, which gets one role replacement per membership pairing the
 * tenant's role with the person's profile role. Single adds and deletes write the DAO first, read
 * the set back, publish it, then send the role change. Bulk adds only write the DAO. Full
 * republishing walks all persons in chunks. Deletions with a DeletionContext capture the ids they
 * need, attach the outbound messages to the context and delete rows immediately.
 */
package de.braretix.onx.tenant.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.tenant.integration.kafka.PersonTenantPublisher;
import de.braretix.onx.tenant.integration.persistence.PersonTenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.kafka.WaitForOffsets;
import de.braretix.permission.client.model.Role;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonTenantServiceImpl implements PersonTenantService {
  /**
   * Chunk size passed to every forAllPersonsChunked call here, so each batched DAO lookup covers
   * one chunk of persons.
   */
  private static final int CHUNK_SIZE = 100;
  private final SingleRoleAssignmentProducer _roleProducer;
  private final PersonTenantDAO _personTenantDAO;
  private final PersonTenantPublisher _personTenantPublisher;
  private final PersonDAO _personDAO;

  @Autowired
  public PersonTenantServiceImpl(
      final SingleRoleAssignmentProducer roleProducer,
      final PersonTenantDAO personTenantDAO,
      final PersonTenantPublisher personTenantPublisher,
      final PersonDAO personDAO) {
    _roleProducer = roleProducer;
    _personTenantDAO = personTenantDAO;
    _personTenantPublisher = personTenantPublisher;
    _personDAO = personDAO;
  }

  @Override
  public WaitForOffsets addPersonToTenant(
      final PersonId personId, final TenantId tenantId) {
    // The DAO write must come before the read below so the published set already holds the new
    // tenant; the whole set is published, e.g. a person in {A} added to B publishes {A, B}.
    _personTenantDAO.addTenantToPerson(personId, tenantId);
    _personTenantPublisher.publishPersonTenants(
        personId, _personTenantDAO.getPersonTenantIds(personId));
    return _roleProducer.addRoleReplacement(
        Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId()));
  }

  @Override
  public WaitForOffsets deletePersonFromTenant(
      final PersonId personId, final TenantId tenantId) {
    // Delete first, then publish what remains: a person in {A, B} removed from B publishes {A}.
    // The role replacement removed mirrors the one addPersonToTenant produces.
    _personTenantDAO.delete(personId, tenantId);
    _personTenantPublisher.publishPersonTenants(
        personId, _personTenantDAO.getPersonTenantIds(personId));
    return _roleProducer.deleteRoleReplacement(
        Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId()));
  }

  @Override
  public void republishAllPersonTenants() {
    // First pass: inside the publisher's republish, each chunk's ids become a set looked up in one
    // batched DAO query. Only persons with at least one tenant appear in the multimap's key set,
    // so persons without tenants get no message here.
    _personTenantPublisher.republish(() -> _personDAO.forAllPersonsChunked(CHUNK_SIZE, persons -> {
      final Set<PersonId> personIds =
          persons.stream().map(DBPerson::getId).collect(Collectors.toSet());
      final ImmutableSetMultimap<PersonId, TenantId> personTenantsMap =
          _personTenantDAO.getPersonTenantIds(personIds);
      personTenantsMap.keySet().forEach(
          personId -> _personTenantPublisher.publishPersonTenants(
              personId, personTenantsMap.get(personId)));
    }));
    // Second pass repeats the same chunked walk inside the role producer's republish, filtered by
    // Role::isTenantRole, and sends one role replacement per person and tenant pair, e.g. a person
    // in {A, B} yields two calls and a person in none yields zero.
    _roleProducer.republish(
        Role::isTenantRole,
        () -> _personDAO.forAllPersonsChunked(
            CHUNK_SIZE,
            persons -> {
              final Set<PersonId> personIds =
                  persons.stream().map(DBPerson::getId).collect(Collectors.toSet());
              final ImmutableSetMultimap<PersonId, TenantId> personTenantsMap =
                  _personTenantDAO.getPersonTenantIds(personIds);
              personTenantsMap.keySet().forEach(
                  personId -> {
                    final ImmutableSet<TenantId> personTenants = personTenantsMap.get(personId);
                    personTenants.forEach(
                        tenantId ->
                            _roleProducer.addRoleReplacement(
                                Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId())));
                  });
            }));
  }

  @Override
  public ImmutableSet<TenantId> getTenantIdsForPerson(final PersonId personId) {
    return _personTenantDAO.getPersonTenantIds(personId);
  }

  @Override
  public ImmutableSetMultimap<PersonId, TenantId> getTenantIdsForPersons(final Set<PersonId> personIds) {
    return _personTenantDAO.getPersonTenantIds(personIds);
  }

  @Override
  public void addTenantIdToEntityMembers(
      final ImmutableList<EntityMemberWithPerson> entityMembers, final TenantId tenantId) {
    // Person ids are collected into a set, so members sharing a person add the tenant once. Unlike
    // addPersonToTenant, nothing is published and no role is sent.
    _personTenantDAO.addTenantToPersons(
        tenantId,
        entityMembers.stream()
            .map(EntityMemberWithPerson::getPersonId)
            .collect(ImmutableSet.toImmutableSet()));
  }

  @Override
  public void addTenantIdToAllPersons(final TenantId tenantId) {
    // Same DAO write as above, applied chunk by chunk to every person; again no publication and no
    // roles.
    _personDAO.forAllPersonsChunked(
        CHUNK_SIZE,
        dbPersons -> _personTenantDAO.addTenantToPersons(
            tenantId,
            dbPersons.stream().map(DBPerson::getId).collect(ImmutableSet.toImmutableSet())));
  }

  @Override
  public void deletePersonTenantsForPerson(
      final PersonId personId, final DeletionContext deletionContext) {
    // Tenant ids are read before deleteForPerson removes the rows, so the attached action still
    // has them whenever the context runs it; it removes each role replacement and publishes an
    // empty set for the person.
    final ImmutableSet<TenantId> tenantIds = getTenantIdsForPerson(personId);
    deletionContext.attach(
        () -> {
          tenantIds.forEach(
              tenantId ->
                  _roleProducer.deleteRoleReplacement(
                      Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId())));
          _personTenantPublisher.publishPersonTenants(personId, Set.of());
        });
    _personTenantDAO.deleteForPerson(personId);
  }

  @Override
  public void deletePersonTenantsForTenant(
      final TenantId tenantId, final DeletionContext deletionContext) {
    // Person ids are captured before deleteForTenant; the attached action removes each person's
    // role for this tenant, then publishes each person's tenant set as the DAO returns it when the
    // action runs, e.g. {B} for a person in {A, B} once tenant A's rows are gone.
    final ImmutableSet<PersonId> personIdsForTenants =
        _personTenantDAO.getPersonIdsForTenant(tenantId);
    deletionContext.attach(
        () -> {
          personIdsForTenants.forEach(
              personId ->
                  _roleProducer.deleteRoleReplacement(
                      Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId())));
          personIdsForTenants.stream().forEach(
              personId -> _personTenantPublisher.publishPersonTenants(
                  personId, _personTenantDAO.getPersonTenantIds(personId)));
        });
    _personTenantDAO.deleteForTenant(tenantId);
  }

  @Override
  public ImmutableSet<Tenant> getPersonTenants(final PersonId id) {
    return _personTenantDAO.getPersonTenants(id);
  }

  @Override
  public boolean areAllPersonsMembersOfTenant(
      final ImmutableSet<PersonId> personIds, final TenantId tenantId) {
    // Compares counts: with three given persons of whom the DAO keeps two as members, 3 != 2 gives
    // false.
    return personIds.size()
        == _personTenantDAO.filterPersonsByTenantMembership(personIds, tenantId).size();
  }
}
