/*
 * Persistence contract for links: bulk lookup by id, insert returning the new id, title update,
 * and bulk delete.
 */
package de.braretix.onx.link.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface LinkDAO {

	@Nonnull
	public ImmutableMap<LinkId, LinkModel> getByIds(@Nonnull Set<LinkId> ids);

	@Nonnull
	public LinkId persist(@Nonnull final String url, @Nullable final String title);

	public void updateLinkTitle(@Nonnull final LinkId id, @Nonnull final String newTitle);

	public void deleteByIds(@Nonnull Iterable<LinkId> ids);
}
