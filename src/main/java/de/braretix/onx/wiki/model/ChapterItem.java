/*
 * Wraps a ChapterId as a server-side Item whose parent and module type are both null. accept
 * routes it to the ChapterItem case of an ItemVisitor.
 */
package de.braretix.onx.wiki.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wiki.shared.model.ChapterId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server item for a {@link ChapterId}.
 */
@ParametersAreNonnullByDefault
public class ChapterItem implements Item<ChapterId> {

	/**
	 * Final and assigned once, so getId always returns the id given at construction.
	 */
	private final ChapterId _id;

	public ChapterItem(final ChapterId id) { _id = id; }

	@Override
	public ChapterId getId() { return _id; }

	/**
	 * Returns null in every case, since only the id is kept.
	 */
	@Override
	public ItemId getParentId() { return null; }

	@Override
	public ComponentType getModuleType() { return null; }

	/**
	 * Java overload resolution on this selects the ChapterItem visit method, whose result is
	 * passed straight back.
	 */
	@Override
	public <T> T accept(final ItemVisitor<T> v) { return v.visit(this); }

	@Override
	public String toString() { return MoreObjects.toStringHelper(this).add("id", _id).toString(); }
}
