package de.braretix.onx.link.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Id of a link.
 */
public class LinkId extends GlobalId {

	private static final long serialVersionUID = 1L;

	/**
	 * Deprecated no-argument constructor that leaves the id as the GlobalId no-argument
	 * constructor sets it. Use LinkId(long) instead.
	 */
	@Deprecated
	public LinkId() {
		// nothing to do
	}

	/**
	 * Create new link id for given id.
	 * 
	 * @param id
	 *            the id.
	 */
	public LinkId(final long id) {
		super(id);
	}

	/**
	 * @param id
	 *            String id of the link
	 * @return LinkId the link id, or null if the string could not be parsed
	 */
	@CheckForNull
	public static LinkId parse(@Nullable final String id) {
		// parseId may return null for input it cannot parse, and then parse returns null too.
		// Callers must check the result.
		final Long parseId = parseId(id);
		// The null check has to come before unboxing, because passing a null Long to the long
		// constructor throws a NullPointerException.
		return parseId == null ? null : new LinkId(parseId);
	}

	@Override
	public ItemType getType() {
		return ItemType.LINK;
	}

	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		return v.visit(this);
	}

}
