/*
 * Sets the browser page title through JSNI by assigning the string to $doc.title.
 */
package de.braretix.onx.common.presentation.client;

public class PageTitleServiceImpl implements PageTitleService {

	@Override
	public native void setPageTitle(final String title) /*-{
		$doc.title = title;
	}-*/;

}
