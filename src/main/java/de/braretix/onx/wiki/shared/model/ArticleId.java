/*
 * String-based id of a wiki article that reports ItemType.WIKI_ARTICLE. It can be dispatched both
 * as an item id and as a searchable id.
 */
package de.braretix.onx.wiki.shared.model;

import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.model.StringItemId;

/**
 * Id of an article in the wiki.
 */
public class ArticleId extends StringItemId implements SearchableId.SearchableItemId {

	@Deprecated
	public ArticleId() {
	}

	public ArticleId(final String id) {
		super(id);
	}

	@Override
	public ItemType getType() {
		// This constant separates article ids from chapter and wiki ids, which share the same
		// StringItemId base.
		return ItemType.WIKI_ARTICLE;
	}

	@Override
	public <Result> Result accept(final ItemIdVisitor<Result> v) {
		// Selects the ArticleId overload of the item-id visitor.
		return v.visit(this);
	}

	@Override
	public <T> T accept(final SearchableId.Visitor<T> visitor) {
		// The same double dispatch, for search visitors.
		return visitor.visit(this);
	}
}
