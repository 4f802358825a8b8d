/*
 * Picks the date an item counts as published and adds it, wrapped in an `Optional`, to the
 * publication-date field. For an entity, the entity type's release-process setting decides the
 * source. Without a mandatory release process the entity's create date is used; with one, the
 * release date of the preloaded entity version is used. Profiles and workstream messages use their
 * create dates, and all other items get absent. `collectIds` adds the batch's entities to the
 * collector's `_entityVersions`, which has the same name as the map `visit` reads versions from.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Date;

/**
 * Gets the publication date of an item. This is either the release date or the create
 * date.
 */
final class PublicationDateLoader extends AbstractItemBasedSolrDataLoader<Optional<Date>>
{
	static final PublicationDateLoader INSTANCE = new PublicationDateLoader();

	private PublicationDateLoader()
	{
		// hide
	}

	@Override
	public void collectIds(
		final SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector,
		final ItemsAndRootParents ids)
	{
		idsCollector._entityVersions.addAll(ids.entities());
	}

	@Override
	protected Optional<Date> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final EntityItem item)
	{
		final boolean releaseProcess = preloadedData.getEntityConfigService()
			.releaseProcessMandatory(item.getEntity().getType());
		// If the type has no mandatory release process, the entity counts as published when it was
		// created.
		if (!releaseProcess)
		{
			return Optional.fromNullable(item.getEntity().getCreateDate());
		}
		// This is absent when no version was preloaded for the entity. It is also absent when the
		// version has a null release date, because `fromNullable` maps null to absent.
		final Optional<EntityVersion> entityVersion = preloadedData._entityVersions.get(item.getId());
		if (entityVersion.isPresent())
		{
			return Optional.<Date> fromNullable(entityVersion.get().getReleaseDate());
		}
		return Optional.<Date> absent();
	}

	@Override
	protected Optional<Date> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final ProfileItem item)
	{
		// Unlike the other branches, `Optional.of` throws a `NullPointerException` if the person's
		// create date is null.
		return Optional.of(item.getPerson().getCreateDate());
	}

	@Override
	protected Optional<Date> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final WorkstreamItem item)
	{
		return Optional.fromNullable(item.getMessage().getCreateDate());
	}

	@Override
	protected Optional<Date> visitDefault(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> item)
	{
		// Items with no date of their own get absent instead of null.
		return Optional.absent();
	}

	@Override
	protected void set(
		final JucoSolrInputDocument doc,
		final Optional<Date> value)
	{
		doc.addField(CommonSearchFields.PUBLICATION_DATE, value);
	}
}
