/*
 * Contract for setting the page title; its parameter is non-null by default.
 */
package de.braretix.onx.common.presentation.client;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PageTitleService {

	void setPageTitle(String title);
}
