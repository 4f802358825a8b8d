package de.braretix.onx.link.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This service can operate on links.
 */
public interface LinkService {

	@Nonnull
	public ImmutableMap<LinkId, LinkModel> getByIds(@Nonnull Set<LinkId> ids);

	/**
	 * Stores a new link and returns its id. The title may be null.
	 */
	@Nonnull
	public LinkId saveLink(@Nonnull String url, @Nullable final String title);

	/**
	 * Updates the title of an existing link.
	 */
	public void updateLinkTitle(@Nonnull final LinkId id, @Nonnull final String newTitle);

}
