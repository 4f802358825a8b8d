/*
 * Gives the names of a person's roles that are not hidden, for profile items, and adds them to the
 * field for roles that are not hidden. Every other item gets an empty set. Roles come from
 * `preloadedData._personRoles` by person id. Hidden roles come from
 * `preloadedData.getHiddenPersonRoles()`. `collectIds` registers the batch's persons in
 * `_personRolesPersonIds`.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Collection;

/**
 * Gets all active, not hidden roles of a person.
 */
final class RolesNotHiddenLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>>
{
	static final RolesNotHiddenLoader INSTANCE = new RolesNotHiddenLoader();

	private RolesNotHiddenLoader()
	{
		// hide
	}

	@Override
	protected ImmutableSet<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final ProfileItem item)
	{
		final ImmutableSet.Builder<String> result = ImmutableSet.builder();
		final Collection<PersonRole> roles = preloadedData._personRoles.get(item.getId().asPersonId());
		// The hidden roles are fetched once per item, before the loop, rather than once per role.
		final ImmutableSet<PersonRole> hiddenRoles = preloadedData.getHiddenPersonRoles();
		for (final PersonRole role : roles)
		{
			// The filter compares `PersonRole` objects, not names. For example, roles {A, B} with
			// hidden roles {B} give {"A"}.
			if (!hiddenRoles.contains(role))
			{
				addNonEmpty(result, role.getName());
			}
		}
		return result.build();
	}

	@Override
	protected ImmutableSet<String> visitDefault(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> item)
	{
		// Items that are not profiles have no roles to filter.
		return ImmutableSet.of();
	}

	@Override
	protected void set(
		final JucoSolrInputDocument doc,
		final ImmutableSet<String> value)
	{
		doc.addField(CommonSearchFields.ROLES_NOT_HIDDEN, value);
	}

	@Override
	public void collectIds(
		final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector,
		final ItemsAndRootParents ids)
	{
		idsCollector._personRolesPersonIds.addAll(ids.persons());
	}
}
