package de.braretix.onx.container.presentation.shared;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Javascript code can use JSNI calls that are in here, to reach Ones X logic in GWT code.
 */
@ParametersAreNonnullByDefault
public class JavascriptToGwt {

	/**
	 * Sets the title of the page, that is displayed in the tab.
	 *
	 * @param pageTitle gets displayed on the tab.
	 */
	public static void setPageTitle(final String pageTitle) {
		// Static entry point for page scripts; it forwards to the page title service of the shared
		// client factory instance.
		ClientFactoryImpl.INSTANCE.pageTitleService().setPageTitle(pageTitle);
	}

	/**
	 * Exposes {@link #setPageTitle(String)} to the Javascript code of the page as GWT.setPageTitle.
	 */
	public static native void init() /*-{
		$wnd.GWT = {
			setPageTitle : $entry(function(pageTitle) {
				@de.braretix.onx.container.presentation.shared.JavascriptToGwt::setPageTitle(Ljava/lang/String;)(pageTitle);
			})
		};
	}-*/;
}
