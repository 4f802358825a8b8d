/*
 * Builds static-role import models from LDAP group entries. The shared member-group base resolves
 * each entry's members to person ids, then passes them with the entry's attributes to
 * mapMembersFromAttributes, which pairs them with the role names read by the configured extractor.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.annotation.Required;

public class LDAPSearchStaticRoleImportDataProvider
	extends AbstractLDAPMemberGroupImportDataProvider<StaticRoleImportPostProcessor.StaticRoleImportModel>
	implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<LDAPPersonImportModel> {

	private LDAPValueExtractor<String> _roleExtractor;

	@Required
	public void setRoleExtractor(@Nonnull final LDAPValueExtractor<String> roleExtractor) {
		_roleExtractor = roleExtractor;
	}

	@Override
	protected StaticRoleImportPostProcessor.StaticRoleImportModel mapMembersFromAttributes(final ImmutableSet<PersonId> memberAsPersonIds, final Attributes attrs) {
		// The role names come from the same entry as the members, so each model ties one group's
		// members to that group's roles; the extractor must be set before mapping.
		final ImmutableSet<String> roleNames = _roleExtractor.getValues(attrs);
		return new StaticRoleImportPostProcessor.StaticRoleImportModel(memberAsPersonIds, roleNames);
	}

}
