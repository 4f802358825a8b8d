package de.braretix.web.design;

import jakarta.servlet.http.HttpServletRequest;

import org.jspecify.annotations.Nullable;

import ro.isdc.wro.model.group.DefaultGroupExtractor;
import ro.isdc.wro.model.resource.ResourceType;

/**
 * Reads the group of an asset request in the form the asset URLs are written (see WroCacheHandlerImpl):
 * "/assets/&lt;group&gt;__&lt;hash&gt;.css|js". The hash only makes each content version a new URL, so it is cut off
 * the group name. CSS groups are served minimized, JS groups as they are, as the cache keys say.
 */
public class JucoGroupExtracor extends DefaultGroupExtractor {

	/**
	 * Separates the group name from the content hash in asset file names.
	 */
	static final String HASH_SEPARATOR = "__";

	@Override
	public @Nullable String getGroupName(final HttpServletRequest request) {
		final String groupName = super.getGroupName(request);
		if (groupName == null) {
			return null;
		}
		final int separatorIndex = groupName.lastIndexOf(HASH_SEPARATOR);
		return separatorIndex > 0 ? groupName.substring(0, separatorIndex) : groupName;
	}

	@Override
	public boolean isMinimized(final HttpServletRequest request) {
		return getResourceType(request) == ResourceType.CSS;
	}
}
