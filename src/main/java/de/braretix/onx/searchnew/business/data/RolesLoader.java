/*
 * Gives the names of a person's roles for profile items and adds them to the roles field. Every
 * other item gets an empty set. Roles are read from `preloadedData._personRoles` by the profile's
 * person id. `collectIds` adds the batch's persons to the collector's `_personRolesPersonIds`.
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
 * Gets all active roles of a person.
 */
final class RolesLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>>
{
	static final RolesLoader INSTANCE = new RolesLoader();

	private RolesLoader()
	{
		// hide
	}

	@Override
	protected ImmutableSet<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final ProfileItem item)
	{
		final ImmutableSet.Builder<String> result = ImmutableSet.builder();
		// The profile item id is converted to a person id, because person ids are the keys of the
		// preloaded role data.
		final Collection<PersonRole> roles = preloadedData._personRoles.get(item.getId().asPersonId());
		for (final PersonRole role : roles)
		{
			// The set builder keeps one copy of each name, so two roles that share a name give a
			// single entry.
			addNonEmpty(result, role.getName());
		}
		return result.build();
	}

	@Override
	protected ImmutableSet<String> visitDefault(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> item)
	{
		return ImmutableSet.of();
	}

	@Override
	protected void set(
		final JucoSolrInputDocument doc,
		final ImmutableSet<String> value)
	{
		doc.addField(CommonSearchFields.ROLES, value);
	}

	@Override
	public void collectIds(
		final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector,
		final ItemsAndRootParents ids)
	{
		// The same person ids are registered as in the loader for non-hidden roles, so both read
		// from one preloaded role collection.
		idsCollector._personRolesPersonIds.addAll(ids.persons());
	}
}
