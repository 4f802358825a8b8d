/*
 * Wraps an ArticleId as a server-side Item with no parent and no module type. Callers branch on
 * the item kind through accept and an ItemVisitor.
 */
package de.braretix.onx.wiki.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wiki.shared.model.ArticleId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server item for an {@link ArticleId}.
 */
@ParametersAreNonnullByDefault
public class ArticleItem implements Item<ArticleId> {

	/**
	 * Set once in the constructor and read by getId and toString.
	 */
	private final ArticleId _id;

	public ArticleItem(final ArticleId id) { _id = id; }

	@Override
	public ArticleId getId() { return _id; }

	/**
	 * Always null, because this item stores nothing but its id.
	 */
	@Override
	public ItemId getParentId() { return null; }

	@Override
	public ComponentType getModuleType() { return null; }

	/**
	 * The static type of this picks the ItemVisitor overload for ArticleItem, and the visitor's
	 * result is returned unchanged.
	 */
	@Override
	public <T> T accept(final ItemVisitor<T> v) { return v.visit(this); }

	@Override
	public String toString() { return MoreObjects.toStringHelper(this).add("id", _id).toString(); }
}
