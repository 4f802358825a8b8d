package de.braretix.onx.container.presentation.client.ui.design;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nullable;

/**
 * The editor control of one theme attribute (a color, an image, a switch) in the theme editor.
 */
public interface ThemeAttributeControl extends IsWidget {

	/**
	 * Gets told about the changes made in the control.
	 */
	interface Presenter {

		void handleAttributeChanged(@Nullable String value);

		void handleImageUploaded();
	}

	void setValue(@Nullable String value);

	@Nullable
	String getValue();

	void setPresenter(Presenter presenter);

	/**
	 * Sets the translated name of the attribute shown with the control.
	 */
	void setName(String name);
}
