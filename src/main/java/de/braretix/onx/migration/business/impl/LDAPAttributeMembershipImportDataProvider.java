/*
 * Builds membership import entries from LDAP person imports: for each imported person, the
 * configured value extractor turns the person's LDAP attributes into entity ids, which are paired
 * with that person's id.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;


/**
 * Provider for membership import data coming from LDAP attributes
 */
public class LDAPAttributeMembershipImportDataProvider
		implements MembershipImportPostProcessor.MembershipImportDataProvider<LDAPPersonImportModel>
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
	public Iterable<MembershipImportModel> getAdditionalImportDataFor(
			final List<? extends LDAPPersonImportModel> importedPersons)
	{
		final ImmutableList.Builder<MembershipImportModel> result = ImmutableList.builder();
		for (final LDAPPersonImportModel personImportModel : importedPersons)
		{
			result.add(getImportedEntityIds(personImportModel));
		}
		return result.build();
	}

	@Nonnull
	private MembershipImportModel getImportedEntityIds(@Nonnull final LDAPPersonImportModel importedPerson)
	{
		final ImmutableSet<EntityId> entities = _valueExtractor.getValues(importedPerson.getAttributes());
		// Entity ids go first and the single person id second; attributes yielding no ids still
		// produce an entry, with an empty entity set.
		return new MembershipImportModel(entities, ImmutableSet.of(importedPerson.getPerson().getId()));
	}
}
