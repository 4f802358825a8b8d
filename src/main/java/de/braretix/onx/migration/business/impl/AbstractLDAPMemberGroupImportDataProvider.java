package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.core.support.BaseLdapPathSource;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.util.Assert;

/**
 * Base of the providers that read group entries from an LDAP search: every group entry lists its
 * members as DNs (read by the member value extractor); the members that are among the imported
 * persons of the current batch are handed, with the attributes of the group entry, to
 * {@link #mapMembersFromAttributes(ImmutableSet, Attributes)}. Groups without an imported member
 * yield no model.
 *
 * @param <M> the import model created for each group entry
 */
public abstract class AbstractLDAPMemberGroupImportDataProvider<M>
	implements ImportProcessor.ImportDataProvider<LDAPPersonImportModel, M>, InitializingBean {

	private InternalLDAPSearchContext _groupSearchContext;

	private LDAPValueExtractor<String> _memberValueExtractor;

	private String _noMemberDN = "cn=no-member";

	public void setGroupSearchContext(@Nonnull final LDAPSearchContext groupSearchContext) {
		_groupSearchContext = InternalLDAPSearchContext.createFrom(groupSearchContext);
	}

	public void setMemberValueExtractor(@Nonnull final LDAPValueExtractor<String> memberValueExtractor) {
		_memberValueExtractor = memberValueExtractor;
	}

	public void setNoMemberDN(@Nonnull final String noMemberDN) {
		_noMemberDN = noMemberDN;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_groupSearchContext, "Property 'groupSearchContext' is required.");
		Assert.notNull(_memberValueExtractor, "Property 'memberValueExtractor' is required.");
	}

	/**
	 * Creates the model of one group entry.
	 *
	 * @param memberAsPersonIds the imported persons that are members of the group, never empty
	 * @param attrs the attributes of the group entry
	 */
	protected abstract M mapMembersFromAttributes(ImmutableSet<PersonId> memberAsPersonIds, Attributes attrs);

	@Override
	public Iterable<M> getAdditionalImportDataFor(final List<? extends LDAPPersonImportModel> importedPersons)
		throws ImportException {
		if (importedPersons.isEmpty()) {
			return ImmutableList.of();
		}
		final Map<LdapName, PersonId> personIdsByDN = createPersonIdsByDN(importedPersons);

		PersonImportService.IMPORT_LOG.info("Loading group import data: {}", this.getClass().getName());
		final Iterator<List<M>> groupModels = LDAPSearchContextIterator
			.getImportModelsFromContext(_groupSearchContext, new GroupAttributeMapper(personIdsByDN));
		final ImmutableList.Builder<M> result = ImmutableList.builder();
		while (groupModels.hasNext()) {
			for (final M model : groupModels.next()) {
				// The unpaged search keeps the null results of groups without imported members.
				if (model != null) {
					result.add(model);
				}
			}
		}
		return result.build();
	}

	/**
	 * Keys each imported person by its DN, both as found by the search (relative to the base of
	 * the context source) and as absolute DN, since member attributes hold absolute DNs.
	 */
	@Nonnull
	private Map<LdapName, PersonId> createPersonIdsByDN(final List<? extends LDAPPersonImportModel> importedPersons) {
		final LdapName baseName = getBaseLdapName(_groupSearchContext.getLdapTemplate().getContextSource());
		final Map<LdapName, PersonId> personIdsByDN = new HashMap<>();
		for (final LDAPPersonImportModel importedPerson : importedPersons) {
			final PersonId personId = importedPerson.getPerson().getId();
			if (personId == null) {
				continue;
			}
			final Name dn = importedPerson.getDN();
			personIdsByDN.put(LdapUtils.newLdapName(dn), personId);
			if (baseName != null && !baseName.isEmpty()) {
				personIdsByDN.put(LdapUtils.newLdapName(LdapUtils.prepend(dn, baseName)), personId);
			}
		}
		return personIdsByDN;
	}

	@Nullable
	private static LdapName getBaseLdapName(final ContextSource contextSource) {
		return contextSource instanceof BaseLdapPathSource
			? ((BaseLdapPathSource) contextSource).getBaseLdapName()
			: null;
	}

	/**
	 * Maps one group entry to its model, or to null when none of its members is imported.
	 */
	private class GroupAttributeMapper extends AbstractContextMapper<M> {

		private final Map<LdapName, PersonId> _personIdsByDN;

		GroupAttributeMapper(final Map<LdapName, PersonId> personIdsByDN) {
			_personIdsByDN = personIdsByDN;
		}

		@Override
		@Nullable
		protected M doMapFromContext(final DirContextOperations contextOperations) {
			final Attributes attrs = contextOperations.getAttributes();
			final ImmutableSet.Builder<PersonId> memberAsPersonIds = ImmutableSet.builder();
			for (final String memberDN : _memberValueExtractor.getValues(attrs)) {
				// The configured placeholder DN marks groups without real members.
				if (memberDN.equals(_noMemberDN)) {
					continue;
				}
				try {
					final PersonId personId = _personIdsByDN.get(new LdapName(memberDN));
					if (personId != null) {
						memberAsPersonIds.add(personId);
					}
				} catch (final InvalidNameException e) {
					PersonImportService.IMPORT_LOG.warn("Invalid member DN " + memberDN + " in group "
						+ contextOperations.getDn() + ". Skipping this DN.");
				}
			}
			final ImmutableSet<PersonId> members = memberAsPersonIds.build();
			return members.isEmpty() ? null : mapMembersFromAttributes(members, attrs);
		}
	}
}
