package de.braretix.onx.link.business;

import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LinkWriteDataService {

	/**
	 * Inserts a link and returns the id it was given.
	 */
	@Nonnull
	public LinkId persist(@Nonnull String url, @Nullable String title);

	/**
	 * Updates the title of an existing link.
	 * 
	 * @param newTitle
	 *            The new title for this link.
	 */
	public void updateLinkTitle(@Nonnull final LinkId id, @Nonnull final String newTitle);

	/**
	 * Removes all links with the given ids.
	 */
	public void deleteByIds(@Nonnull Iterable<LinkId> ids);

}
