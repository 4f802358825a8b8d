/*
 * Bundles the loaded items, restricted to those whose id is in the allowed collection, with a map
 * from item id to root parent item. Loaders use it to pick the ids and items they need. Every
 * accessor is a lazy Guava `FluentIterable` chain over `_items`, so filters and transforms run
 * again on each iteration. The map values and the allowed collection are wrapped rather than
 * copied, so later changes to them show up in these views.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
final class ItemsAndRootParents {

	private final FluentIterable<? extends Item<?>> _items;

	private final ImmutableMap<ItemId, Item<?>> _rootParents;

	public ItemsAndRootParents(final Collection<SearchableId> allowed, final Map<? extends ItemId, ? extends Item<?>> items,
		final ImmutableMap<ItemId, Item<?>> rootParents) {
		// `allowed.contains` runs once per item on every iteration. For example, items with ids A,
		// B and C and allowed ids for A and C produce A and C.
		_items = FluentIterable.from(items.values()).filter(item -> allowed.contains(SearchableId.fromItemId(item.getId())));
		_rootParents = rootParents;
	}

	@Nonnull
	FluentIterable<ItemId> itemIds() {
		return _items.transform(Item::getId);
	}

	@Nonnull
	FluentIterable<EntityId> entities() {
		return itemIds().filter(EntityId.class);
	}

	@Nonnull
	FluentIterable<WorkstreamMessageId> workstreamMessageIds() {
		return itemIds().filter(WorkstreamMessageId.class);
	}

	@Nonnull
	FluentIterable<EntityId> rootEntities() {
		// Items missing from `_rootParents` map to null before `Identifiables.toId()` is applied.
		// Only root ids that are `EntityId`s survive. Duplicates are kept, so two items under one
		// root yield that root twice.
		return itemIds().transform(Functions.forMap(_rootParents, null)).transform(Identifiables.toId()).filter(EntityId.class);
	}

	@Nonnull
	FluentIterable<PersonId> persons() {
		// Only profile ids contribute, each converted to its person id with
		// `ProfileId.TO_PERSON_ID`. Entities and workstream ids are dropped.
		return itemIds().filter(ProfileId.class).transform(ProfileId.TO_PERSON_ID);
	}

	@Nonnull
	FluentIterable<EntityItem> entityItems() {
		// Selects by the item's runtime class. The three typed item views each keep only items of
		// one class.
		return _items.filter(EntityItem.class);
	}

	@Nonnull
	FluentIterable<WorkstreamItem> workstreamMessageItems() {
		return _items.filter(WorkstreamItem.class);
	}

	@Nonnull
	FluentIterable<ProfileItem> profileItems() {
		return _items.filter(ProfileItem.class);
	}

}
