package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * The frame of a page in the main area; its content may be set after the page is shown.
 */
public interface JustBasePage extends IsWidget {

	void setContent(IsWidget content);
}
