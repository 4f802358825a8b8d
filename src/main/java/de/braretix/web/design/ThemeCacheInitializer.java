package de.braretix.web.design;

/**
 * Fills the cache of the theme resources, so that the first request for a theme's CSS does not have to build it.
 */
public interface ThemeCacheInitializer {

	/**
	 * Builds the cached theme resources again from the current themes.
	 */
	void initThemeCache();
}
