/*
 * Gives the start date of an entity item and adds it, wrapped in an `Optional`, to the start-date
 * field. All other items get absent.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Date;

/**
 * Gets the start date of an item.
 */
final class StartDateLoader extends AbstractItemBasedSolrDataLoader<Optional<Date>>
{
	static final StartDateLoader INSTANCE = new StartDateLoader();

	private StartDateLoader()
	{
		// hide
	}

	@Override
	protected Optional<Date> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final EntityItem item)
	{
		final DBEntity entity = item.getEntity();
		// When the entity type's duration option is `OFF`, the result is absent even if the entity
		// has a start date stored.
		if (preloadedData.getEntityConfigService().getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.OFF)
		{
			return Optional.absent();
		}
		// A null start date becomes absent.
		return Optional.fromNullable(entity.getStartAt());
	}

	@Override
	protected Optional<Date> visitDefault(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> item)
	{
		return Optional.absent();
	}

	@Override
	protected void set(
		final JucoSolrInputDocument doc,
		final Optional<Date> value)
	{
		doc.addField(CommonSearchFields.START_DATE, value);
	}
}
