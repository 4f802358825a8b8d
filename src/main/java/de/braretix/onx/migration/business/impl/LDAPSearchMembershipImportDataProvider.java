/*
 * Builds membership import models from LDAP group entries. The shared member-group base resolves
 * the members to person ids, and mapMembersFromAttributes pairs them with the entity ids the
 * configured extractor reads from the same entry.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;


public class LDAPSearchMembershipImportDataProvider
	extends AbstractLDAPMemberGroupImportDataProvider<MembershipImportModel>
	implements MembershipImportPostProcessor.MembershipImportDataProvider<LDAPPersonImportModel> {

	private LDAPValueExtractor<EntityId> _entityIdExtractor;

	public void setEntityIdExtractor(@Nonnull final LDAPValueExtractor<EntityId> entityIdExtractor) {
		_entityIdExtractor = entityIdExtractor;
	}

	@Override
	protected MembershipImportModel mapMembersFromAttributes(ImmutableSet<PersonId> memberAsPersonIds, Attributes attrs) {
		// The extractor has no default, so it must be set before any entry is mapped.
		final ImmutableSet<EntityId> entityIds = _entityIdExtractor.getValues(attrs);
		return new MembershipImportModel(entityIds, memberAsPersonIds);
	}

}
