package de.braretix.onx.server.i18n;

import javax.annotation.Nonnull;

/**
 * Delivers the JavaScript i18n dictionaries. The URL of a dictionary carries the hash of the
 * current texts, so clients reload it whenever the texts change.
 */
public interface I18nServlet
{
	/**
	 * @return the hash of the currently delivered texts
	 */
	@Nonnull
	String getCurrentHash();
}
