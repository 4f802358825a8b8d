/*
 * Turns a comma-separated tag string into a set of tags and adds it to the tags field. Entities
 * give tags only when tags are enabled for their type. Profiles give the person's tags. Everything
 * else gets an empty set. `asSet` does the splitting for both branches.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * Gets the comma separated tags of an item.
 */
final class TagsLoader extends AbstractItemBasedSolrDataLoader<ImmutableSet<String>>
{
	static final SolrDataLoader INSTANCE = new TagsLoader();

	private TagsLoader()
	{
		// hide
	}

	@Override
	protected ImmutableSet<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final EntityItem item)
	{
		final DBEntity entity = item.getEntity();
		// If tags are disabled for the entity type, the result is empty even when the entity has
		// tags stored.
		if (!preloadedData.getEntityConfigService().tagsEnabled(entity.getType()))
		{
			return ImmutableSet.of();
		}
		return asSet(entity.getTags());
	}

	@Override
	protected ImmutableSet<String> visit(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final ProfileItem item)
	{
		return asSet(Strings.nullToEmpty(item.getPerson().getTags()));
	}

	@Override
	protected ImmutableSet<String> visitDefault(
		final SearchDataServiceImpl.SearchPreloadedData preloadedData,
		final Item<?> item)
	{
		return ImmutableSet.of();
	}

	@Nonnull
	private static ImmutableSet<String> asSet(
		@Nullable
		final String value)
	{
		// A null, empty or whitespace-only value gives an empty set instead of a set containing
		// one blank tag.
		if (StringUtils.isBlank(value))
		{
			return ImmutableSet.of();
		}
		// The splitter neither trims parts nor drops empty ones. For example, "a, b,,a" gives
		// {"a", " b", ""}, and the repeated "a" collapses into one entry.
		return ImmutableSet.copyOf(Splitter.on(',').split(value));
	}

	@Override
	protected void set(
		final JucoSolrInputDocument doc,
		final ImmutableSet<String> value)
	{
		doc.addField(CommonSearchFields.TAGS, value);
	}
}
