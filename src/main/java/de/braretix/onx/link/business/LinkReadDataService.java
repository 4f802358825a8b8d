/*
 * Read access to stored links: it returns the models found for the given ids as an immutable map.
 */
package de.braretix.onx.link.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.Nonnull;

public interface LinkReadDataService {

	@Nonnull
	public ImmutableMap<LinkId, LinkModel> getByIds(@Nonnull Set<LinkId> ids);
}
