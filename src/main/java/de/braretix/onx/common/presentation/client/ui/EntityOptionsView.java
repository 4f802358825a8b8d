package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The options of an entity page: links to what the user may do with the entity, and the version
 * shown.
 */
@ParametersAreNonnullByDefault
public interface EntityOptionsView extends IsWidget {

	/**
	 * Removes all options and the version.
	 */
	void clear();

	/**
	 * Adds an option that leads to the history token; options keep the order they are added in.
	 */
	void addOption(String title, String historyToken);

	/**
	 * Shows the version of the entity; null shows none.
	 */
	void setVersion(@Nullable String version);

	void setVisible(boolean visible);
}
