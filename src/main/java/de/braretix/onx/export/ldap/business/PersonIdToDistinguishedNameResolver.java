/*
 * Maps an internal person id to that person's LDAP distinguished name in three steps. The import
 * mapping DAO gives the stored external id. LDAPPersonIdentifier parses that id into a username,
 * using the search context's external-id field and the domain resolver. An LDAP search on that
 * username then returns the DN. Found DNs are kept in memory for the life of the instance, so a
 * person who is found is searched only once.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.DistinguishedNameContextMapper;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.business.impl.InternalLDAPSearchContext;
import de.braretix.onx.migration.business.impl.LDAPSearchContextIterator;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.Name;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.Filter;

public class PersonIdToDistinguishedNameResolver
{

	private static final Logger LOG = LoggerFactory.getLogger(PersonIdToDistinguishedNameResolver.class);
	private final PersonImportMappingDAO _personImportMappingDAO;
	private final InternalLDAPSearchContext _personSearchContext;

	/**
	 * Holds only DNs that were found and is never cleared; misses are not stored here.
	 */
	private final Map<PersonId, String> _resolvedMappings = Maps.newHashMap();
	private final DomainResolver _domainResolver;


	public PersonIdToDistinguishedNameResolver(@Nonnull final InternalLDAPSearchContext personSearchContext, @Nonnull final PersonImportMappingDAO personImportMappingDAO,
		@Nonnull final DomainResolver domainResolver)
	{
		_personSearchContext = personSearchContext;
		_personImportMappingDAO = personImportMappingDAO;
		_domainResolver = domainResolver;
	}

	@CheckForNull
	public String resolveToPersonDn(@Nonnull final PersonId personId)
	{
		// A cache hit skips both the DAO and the LDAP query.
		final String knownName = _resolvedMappings.get(personId);
		if (knownName != null)
		{
			return knownName;
		}

		// A missing mapping, or an identifier that cannot be parsed, ends with null without
		// querying LDAP.
		final String externalPersonId = _personImportMappingDAO.getExternalId(personId);
		if (externalPersonId == null)
		{
			return null;
		}

		final LDAPPersonIdentifier identifier = LDAPPersonIdentifier.parse(_personSearchContext.getExternalIdField().getFieldName(), externalPersonId, _domainResolver);
		if (identifier == null)
		{
			return null;
		}

		// The search value is the parsed username, not the raw external id from the DAO.
		final Name dn = searchLDAPByExternalId(identifier.getUsername());
		if (dn != null) {
			// Only here is a result cached, so a person who is not found is searched again on
			// every call.
			_resolvedMappings.put(personId, dn.toString());
			return dn.toString();
		}

		return null;
	}

	@CheckForNull
	private Name searchLDAPByExternalId(@Nonnull final String externalPersonId)
	{
		// The search uses the base context with its filter narrowed to this one value.
		final InternalLDAPSearchContext searchContextWithFilter = _personSearchContext.withFilter(createUserFilter(_personSearchContext.getFilter(), externalPersonId));

		try
		{
			LOG.info("({}) Searching person by external id: {}", getClass().getSimpleName(), externalPersonId);
			final Iterator<List<Name>> iterator = LDAPSearchContextIterator.getImportModelsFromContext(searchContextWithFilter, new DistinguishedNameContextMapper());
			// The iterator yields pages of names. An empty search gives List.of() here, and
			// getFirst then returns null.
			final List<Name> names = Iterators.getNext(iterator, List.of());
			final Name name = Iterables.getFirst(Objects.requireNonNull(names), null);
			// The remaining pages are consumed so the search runs to its end and the iterator
			// closes; only the first match of the first page is used.
			while (iterator.hasNext())
			{
				iterator.next(); /* close iterator */
			}

			return name;
		}
		catch (final ImportException e)
		{
			// Search failures are logged and treated as not found, so callers just see null.
			LOG.error("Error occurred while searching ldap person by external id " + externalPersonId, e);
			return null;
		}
	}

	@Nonnull
	private Filter createUserFilter(@Nullable final Filter configuredFilter, @Nonnull final String externalPersonId)
	{
		final String filterField = _personSearchContext.getExternalIdField().getFieldName();
		// For example, field uid, value jdoe and a configured filter (objectClass=person) give
		// (&(uid=jdoe)(objectClass=person)); with no configured filter, only the equals term sits
		// inside the AND.
		final AndFilter andFilter = new AndFilter();
		andFilter.and(new EqualsFilter(filterField, externalPersonId));
		if (configuredFilter != null)
		{
			andFilter.and(configuredFilter);
		}
		return andFilter;
	}

}
