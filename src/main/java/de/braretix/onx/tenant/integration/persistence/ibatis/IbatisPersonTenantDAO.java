/*
 * Stores person-to-tenant links through an iBATIS statement builder created for the "PersonTenant"
 * group. Ids are passed either as one positional value or as named personId/tenantId parameters.
 * Bulk reads pass a set of person ids through partition and group the returned person_id and
 * tenant_id columns into a multimap. The single-person read reuses the bulk read and the bulk
 * insert reuses the single insert, so each behaviour lives in one statement.
 */
package de.braretix.onx.tenant.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.PersonTenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.DBTenantModel;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisPersonTenantDAO implements PersonTenantDAO {

  /**
   * Parameter names used by both the insert and the pair delete.
   */
  private static final String PERSON_ID = "personId";
  private static final String TENANT_ID = "tenantId";

  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisPersonTenantDAO(final StatementBuilderFactory statementBuilderFactory) {
    _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("PersonTenant");
  }

  @Override
  public void addTenantToPerson(final PersonId personId, final TenantId tenantId) {
    _statementBuilder
        .insertDbSpecific("create")
        .param(PERSON_ID, personId, TENANT_ID, tenantId);
  }

  /**
   * Issues one "create" insert per person, through addTenantToPerson, from inside the builder's
   * batch callback. An empty set issues none.
   */
  @Override
  public void addTenantToPersons(final TenantId tenantId, final Set<PersonId> personIds) {
    _statementBuilder.batch(
        sqlMapClient ->
            personIds.forEach(
                personId ->
                    addTenantToPerson(personId, tenantId)));
  }

  /**
   * Delegates to the bulk read with a one-element set. ImmutableSetMultimap.get returns an empty
   * set for a key with no entries, so a person without tenants yields an empty set, not null.
   */
  @Override
  public ImmutableSet<TenantId> getPersonTenantIds(final PersonId personId) {
    return getPersonTenantIds(ImmutableSet.of(personId)).get(personId);
  }

  @Nonnull
  @Override
  public ImmutableSetMultimap<PersonId, TenantId> getPersonTenantIds(
      final Set<PersonId> personIds) {
    return _statementBuilder
        .select("getPersonTenantIds")
        .partition(personIds)
        .asSetMultimap("person_id", "tenant_id");
  }

  @Override
  public void delete(final PersonId personId, final TenantId tenantId) {
    _statementBuilder
        .delete("deletePersonTenant")
        .param(PERSON_ID, personId, TENANT_ID, tenantId);
  }

  @Override
  public void deleteForPerson(final PersonId personId) {
    _statementBuilder.delete("deleteForPerson").param(personId);
  }

  @Override
  public ImmutableSet<PersonId> getPersonIdsForTenant(final TenantId tenantId) {
    return _statementBuilder.select("getPersonIdsForTenant").param(tenantId).asSet();
  }

  @Override
  public void deleteForTenant(final TenantId tenantId) {
    _statementBuilder.delete("deleteForTenant").param(tenantId);
  }

  /**
   * Loads the rows as DBTenantModel and converts each one with Tenant.fromDBModel into an
   * immutable set.
   */
  @Override
  public ImmutableSet<Tenant> getPersonTenants(final PersonId personId) {
    final ImmutableSet<DBTenantModel> personTenants =
        _statementBuilder.<DBTenantModel>select("getPersonTenants").param(personId).asSet();
    return personTenants.stream().map(Tenant::fromDBModel).collect(ImmutableSet.toImmutableSet());
  }

  /**
   * Sends the persons as the partitioned "personsToFilter" value, adds the tenant id as a fixed
   * "tenantId" parameter, and returns the person ids the statement selects.
   */
  @Nonnull
  @Override
  public ImmutableSet<PersonId> filterPersonsByTenantMembership(
      final ImmutableSet<PersonId> personsToFilter, final TenantId tenantId) {
    return _statementBuilder
        .select("filterPersonsByTenantMembership")
        .partition("personsToFilter", personsToFilter, ImmutableMap.of("tenantId", tenantId))
        .asSet();
  }
}
