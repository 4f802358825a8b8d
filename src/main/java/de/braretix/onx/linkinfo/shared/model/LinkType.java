package de.braretix.onx.linkinfo.shared.model;

import com.google.common.base.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This classes contains several predicates for getting the type of an url.
 */
@ParametersAreNonnullByDefault
public enum LinkType implements Predicate<String> {

	/** An internal link. */
	INTERNAL {
		@Override
		public boolean apply(final String input) {
			// Matches "#top" but not "page#top", because only a leading "#" counts.
			return input != null && input.startsWith("#");
		}
	},

	/** An external link. */
	EXTERNAL {
		@Override
		public boolean apply(final String input) {
			// This is the fallback for everything else, including null, "" and "MAILTO:x", since
			// the prefix test is case-sensitive.
			return !INTERNAL.apply(input) && !MAILTO.apply(input);
		}
	},

	/** A mailto link. */
	MAILTO {
		@Override
		public boolean apply(final String input) {
			return input != null && input.startsWith(MAILTO_PREFIX);
		}
	};

	public static final String MAILTO_PREFIX = "mailto:";

	/**
	 * @param url
	 *            URL
	 * @return the link type of the given URL.
	 */
	@Nonnull
	public static LinkType getLinkType(final String url) {
		// INTERNAL and MAILTO can never both match. EXTERNAL must stay last because it is defined
		// as "neither of the others".
		if (INTERNAL.apply(url)) {
			return INTERNAL;
		}
		if (MAILTO.apply(url)) {
			return MAILTO;
		}
		return EXTERNAL;
	}
}
