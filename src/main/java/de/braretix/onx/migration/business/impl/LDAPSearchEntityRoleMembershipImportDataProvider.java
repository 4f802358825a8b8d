/*
 * Turns LDAP group entries whose cn matches a configured suffix into membership import models.
 * getImportModels narrows the membership context's filter, reads the matches in batches through
 * LDAPSearchContextIterator and MembershipAttributeMapper, and counts every model into the
 * statistics. The mapper reads entity ids and member DNs from each entry, looks each DN up through
 * the person context, and maps the resulting external id to an internal person id for the import
 * tenant. Both contexts, both extractors and the suffix must be set before the first call.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.MembershipImportService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.Filter;
import org.springframework.ldap.filter.WhitespaceWildcardsFilter;

/**
 * Imports Memberships from an LDAP into entityRoles
 */
public class LDAPSearchEntityRoleMembershipImportDataProvider implements MembershipImportService.MembershipImportDataProvider {

	/**
	 * The membership context is searched for groups; the person context only serves direct lookups
	 * of member DNs.
	 */
	private InternalLDAPSearchContext _membershipSearchContext;
	private InternalLDAPSearchContext _personSearchContext;
	/**
	 * Text that the cn of every searched group must contain.
	 */
	private String _entityIdDNSuffix;
	
	@Autowired
	private PersonImportMappingDAO _personImportMappingDAO;
	/**
	 * The tenant the queued imports run for: an external id names a person of each tenant it was imported into.
	 */
	@Autowired
	@Qualifier("importTenantIdSupplier")
	private Supplier<TenantId> _importTenantIdSupplier;

	private LDAPValueExtractor<EntityId> _entityIdExtractor;
	private LDAPValueExtractor<String> _memberValueExtractor;
	@Autowired
	private DomainResolver _domainResolver;
	/**
	 * Member DN that is skipped without a lookup; the setter can replace this default.
	 */
	private String _noMemberDN = "cn=no-member";
	
	public void setMembershipSearchContext(@Nonnull final LDAPSearchContext searchContext) {
		_membershipSearchContext = InternalLDAPSearchContext.createFrom(searchContext);
	}	

	public void setPersonSearchContext(@Nonnull final LDAPSearchContext personSearchContext) {
		_personSearchContext = InternalLDAPSearchContext.createFrom(personSearchContext);
	}
	
	public void setMemberValueExtractor(@Nonnull final LDAPValueExtractor<String> memberValueExtractor) {
		_memberValueExtractor = memberValueExtractor;
	}

	public void setEntityIdDNSuffix(@Nonnull final String entityIdDNSuffix) {
		_entityIdDNSuffix = entityIdDNSuffix;
	}

	public void setEntityIdExtractor(@Nonnull final LDAPValueExtractor<EntityId> entityIdExtractor) {
		_entityIdExtractor = entityIdExtractor;
	}
	
	public void setPersonImportDAO(@Nonnull final PersonImportMappingDAO personImportMappingDAO) {
		_personImportMappingDAO = personImportMappingDAO;
	}
	
	public void setNoMemberDN(@Nonnull final String noMemberDN) {
		_noMemberDN = noMemberDN;
	}
	
	@Override
	public Iterable<List<MembershipImportModel>> getImportModels(final ImportStatistics statistics)
			throws ImportException {
		// The configured filter is kept and ANDed with the cn condition, so an entry must match
		// both.
		final InternalLDAPSearchContext searchContextWithFilter = _membershipSearchContext.withFilter(createEntityRoleFilter(_membershipSearchContext.getFilter()));
		PersonImportService.IMPORT_LOG.info("Loading import models: {}", this.getClass().getName());
		final Iterator<List<MembershipImportModel>> importModelsIterator = LDAPSearchContextIterator
				.getImportModelsFromContext(searchContextWithFilter, new MembershipAttributeMapper());
		// All batches are materialised at once so they can be counted here and still be returned;
		// the whole result is held in memory.
		final ImmutableList<List<MembershipImportModel>> batches = ImmutableList.copyOf(importModelsIterator);
		final Iterable<MembershipImportModel> models = Iterables.concat(batches);
		// Counts models, not batches: batches of 3 and 2 models add 5 processed.
		statistics.incProcessed(Iterables.size(models));
		return batches;
	}

	/**
	 * Creates LDAP Filter matching the EntityIdDNSuffix
	 * @param configuredFilter additionally configured LDAP Filter, may be null
	 */
	@Nonnull
	private Filter createEntityRoleFilter(@Nullable final Filter configuredFilter) {
		// Spring LDAP's whitespace-wildcards filter matches cn values that contain the suffix,
		// with any whitespace in it treated as a wildcard.
		final WhitespaceWildcardsFilter cnRoleFilter = new WhitespaceWildcardsFilter("cn", _entityIdDNSuffix);
		final AndFilter andFilter = new AndFilter();
		andFilter.and(cnRoleFilter);
		// Without a configured filter, the AND holds only the cn condition.
		if (configuredFilter != null) {
			andFilter.and(configuredFilter);
		}
		return andFilter;
	}

	/**
	 * An inner class, so it can use the provider's extractors, contexts and DAO. It produces one
	 * model per group entry, even when no member resolves; in that case the person set is empty.
	 */
	private class MembershipAttributeMapper extends AbstractContextMapper<MembershipImportModel> {

		@Override
		public MembershipImportModel doMapFromContext(final DirContextOperations contextOperations) {
			final Attributes attrs = contextOperations.getAttributes();
			final ImmutableSet<EntityId> entityIds = _entityIdExtractor.getValues(attrs);
			final ImmutableSet<String> memberIds = _memberValueExtractor.getValues(attrs);
			ImmutableSet.Builder<PersonId> memberAsPersonIds = ImmutableSet.builder();
			Iterator<String> iterator = memberIds.iterator();
			while (iterator.hasNext()) {
				String memberDN = iterator.next();
				if (memberDN.equals(_noMemberDN)) {
					// do not check DN if it equals the configured invalid default DN 
					continue;
				}
				try {
					// The DN is looked up directly in the person context's template, and the
					// mapper reads the configured external id field, with help from the domain
					// resolver, into an identifier.
					LDAPPersonIdentifier identifier = _personSearchContext.getLdapTemplate()
							.lookup(memberDN, new LDAPExternalIdMapper(_personSearchContext.getExternalIdField(), _domainResolver));
					// A null identifier is dropped without logging.
					if (identifier != null) {
						String externalId = identifier.toExternalIdString();
						// The supplier is asked again for each member. A person who has no mapping
						// yet is logged and left out.
						PersonId internalId = _personImportMappingDAO.getInternalId(externalId, _importTenantIdSupplier.get());
						if (internalId != null) {
							memberAsPersonIds.add(internalId);
						} else {
							PersonImportService.IMPORT_LOG.warn("Could not find internal person with external id " + externalId);
						}
					}
				} catch (NameNotFoundException e) {
					PersonImportService.IMPORT_LOG.warn("Could not find member with DN " + memberDN + ". Skipping this DN.");
				}
			}
			// Two DNs that map to the same person collapse into one id in the set builder.
			return new MembershipImportModel(entityIds, memberAsPersonIds.build());
		}
	}

	
}
