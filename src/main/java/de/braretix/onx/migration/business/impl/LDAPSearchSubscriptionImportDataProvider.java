/*
 * Builds subscription import models from LDAP group entries. The shared member-group base resolves
 * the members to person ids, and mapMembersFromAttributes pairs them with the entity ids read from
 * the same entry.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.SubscriptionImportModel;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;


public class LDAPSearchSubscriptionImportDataProvider
	extends AbstractLDAPMemberGroupImportDataProvider<SubscriptionImportModel>
	implements SubscriptionImportPostProcessor.SubscriptionImportDataProvider<LDAPPersonImportModel> {

	private LDAPValueExtractor<EntityId> _entityIdExtractor;

	public void setEntityIdExtractor(@Nonnull final LDAPValueExtractor<EntityId> entityIdExtractor) {
		_entityIdExtractor = entityIdExtractor;
	}

	@Override
	protected SubscriptionImportModel mapMembersFromAttributes(ImmutableSet<PersonId> memberAsPersonIds, Attributes attrs) {
		// The extractor has no default and must be set first. An entry without entity ids still
		// yields a model, with an empty entity set.
		final ImmutableSet<EntityId> entityIds = _entityIdExtractor.getValues(attrs);
		return new SubscriptionImportModel(entityIds, memberAsPersonIds);
	}

}
