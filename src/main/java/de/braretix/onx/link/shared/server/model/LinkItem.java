package de.braretix.onx.link.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link LinkModel} wrapped as an {@link Item}.
 */
public class LinkItem implements Item<LinkId> {

	/**
	 * A function that transforms {@link LinkModel}s to {@link LinkItem}s.
	 */
	public static final Function<LinkModel, LinkItem> FROM_LINK_MODEL = new Function<LinkModel, LinkItem>() {
		// Goes through of(), so a null model maps to a null item instead of failing.
		@Override
		public LinkItem apply(LinkModel input) {
			return LinkItem.of(input);
		}
	};

	/**
	 * The wrapped model. Id, URL and title are all read from it on each call.
	 */
	private final LinkModel _link;

	/**
	 * Create a link item from a link model.
	 * 
	 * @param link
	 */
	public LinkItem(@Nonnull final LinkModel link) {
		// There is no null check here. A null link only fails later, when getId, getUrl or
		// getTitle is called.
		_link = link;
	}

	/**
	 * @param link
	 *            if null, return null
	 * @return the link item for the given link model
	 */
	@CheckForNull
	public static LinkItem of(@Nullable final LinkModel link) {
		return link != null ? new LinkItem(link) : null;
	}

	@Override
	public <T> T accept(final ItemVisitor<T> v) {
		return v.visit(this);
	}

	@Override
	public LinkId getId() {
		return _link.getId();
	}

	/**
	 * Always null, so code that walks parents must treat a link as a root item.
	 */
	@Override
	public GlobalId getParentId() {
		// links have no parent
		return null;
	}

	/**
	 * Always null as well, so callers must not expect a module type for links.
	 */
	@Override
	public ComponentType getModuleType() {
		// links have no module type
		return null;
	}

	/**
	 * @return URL of the link.
	 */
	@Nonnull
	public String getUrl() {
		return _link.getUrl();
	}

	/**
	 * @return Title of the link.
	 */
	@CheckForNull
	public String getTitle() {
		return _link.getTitle();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("link", _link).toString();
	}

}
