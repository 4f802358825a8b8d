package de.braretix.web.design;

import jakarta.servlet.http.HttpServletRequest;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.cache.CacheStrategy;
import ro.isdc.wro.cache.CacheValue;
import ro.isdc.wro.model.group.DefaultGroupExtractor;
import ro.isdc.wro.model.resource.ResourceType;

/**
 * Reads the group of an asset request in the form the asset URLs are written (see WroCacheHandlerImpl):
 * "/assets/&lt;group&gt;__&lt;hash&gt;.css|js". The hash makes each content version a new URL: it is cut off the group
 * name, and a hash other than the one of the group's current content names no group. CSS groups are served
 * minimized, JS groups as they are, as the cache keys say.
 */
public class JucoGroupExtracor extends DefaultGroupExtractor {

	/**
	 * Separates the group name from the content hash in asset file names.
	 */
	static final String HASH_SEPARATOR = "__";

	private final Supplier<CacheStrategy<CacheKey, CacheValue>> _cacheStrategy;

	public JucoGroupExtracor(final Supplier<CacheStrategy<CacheKey, CacheValue>> cacheStrategy) {
		_cacheStrategy = cacheStrategy;
	}

	@Override
	public @Nullable String getGroupName(final HttpServletRequest request) {
		final String groupName = super.getGroupName(request);
		if (groupName == null) {
			return null;
		}
		final int separatorIndex = groupName.lastIndexOf(HASH_SEPARATOR);
		if (separatorIndex <= 0) {
			return groupName;
		}
		final String group = groupName.substring(0, separatorIndex);
		final CacheValue current = _cacheStrategy.get().get(new CacheKey(group, getResourceType(request), isMinimized(request)));
		return groupName.substring(separatorIndex + HASH_SEPARATOR.length()).equals(current.getHash())
				? group : null;
	}

	@Override
	public boolean isMinimized(final HttpServletRequest request) {
		return getResourceType(request) == ResourceType.CSS;
	}
}
