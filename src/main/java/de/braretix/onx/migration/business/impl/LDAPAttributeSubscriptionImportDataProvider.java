/*
 * Builds subscription import entries from LDAP person imports: each imported person's LDAP
 * attributes pass through the configured value extractor to give entity ids, which are paired with
 * that person's id.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import java.util.List;

import javax.annotation.Nonnull;


/**
 * Provider for subscription import data coming from LDAP attributes
 */
public class LDAPAttributeSubscriptionImportDataProvider
		implements SubscriptionImportPostProcessor.SubscriptionImportDataProvider<LDAPPersonImportModel>
{
	/**
	 * Starts null and must be set through setLdapValueExtractor before getAdditionalImportDataFor
	 * runs, or the first person causes a NullPointerException.
	 */
	private LDAPValueExtractor<EntityId> _valueExtractor;

	public void setLdapValueExtractor(@Nonnull final LDAPValueExtractor<EntityId> valueExtractor)
	{
		_valueExtractor = valueExtractor;
	}

	@Override
	public Iterable<SubscriptionImportModel> getAdditionalImportDataFor(
			final List<? extends LDAPPersonImportModel> importedPersons)
	{
		final ImmutableList.Builder<SubscriptionImportModel> result = ImmutableList.builder();
		for (final LDAPPersonImportModel personImportModel : importedPersons)
		{
			// One entry per person, in input order, so an empty input gives an empty list.
			result.add(getImportedEntityIds(personImportModel));
		}
		return result.build();
	}

	@Nonnull
	private SubscriptionImportModel getImportedEntityIds(@Nonnull final LDAPPersonImportModel importedPerson)
	{
		final ImmutableSet<EntityId> entities = _valueExtractor.getValues(importedPerson.getAttributes());
		// Entity ids form the first set and the person's id alone the second.
		return new SubscriptionImportModel(entities, ImmutableSet.of(importedPerson.getPerson().getId()));
	}
}
