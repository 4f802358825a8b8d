package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * The view side of a dialog: content to show, shown and hidden by its presenter.
 */
public interface DialogBoxView {

	void setContent(IsWidget content);

	void setHeadline(String headline);

	void show();

	void hide();
}
