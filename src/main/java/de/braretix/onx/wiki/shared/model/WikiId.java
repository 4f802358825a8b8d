/*
 * String-based id of a wiki as a whole, typed ItemType.WIKI_WIKI. It is visitable both as an item
 * id and as a searchable id.
 */
package de.braretix.onx.wiki.shared.model;

import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.model.StringItemId;

/**
 * Id of a wiki.
 */
public class WikiId extends StringItemId implements SearchableId.SearchableItemId {

	@Deprecated
	public WikiId() {
	}

	public WikiId(final String id) {
		super(id);
	}

	@Override
	public ItemType getType() {
		// This is the type tag that marks the id as a whole wiki rather than an article or a
		// chapter.
		return ItemType.WIKI_WIKI;
	}

	@Override
	public <Result> Result accept(final ItemIdVisitor<Result> v) {
		// Dispatches to the WikiId overload of the item-id visitor.
		return v.visit(this);
	}

	@Override
	public <T> T accept(final SearchableId.Visitor<T> visitor) {
		// Dispatches to the WikiId overload of a search visitor.
		return visitor.visit(this);
	}
}
