/*
 * Declares the theme editor screen. Controls are added to or removed from fixed sections, and the
 * view calls back into a Presenter for cancel, finish and loading the default design.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeEditorView extends IsWidget {

	enum ThemeEditorSection {
		HORIZONTAL_NAVIGATION, OTHER, EMAIL, NG_LOGIN, APPS
	}

	void addControls(final ThemeEditorSection section, @Nullable final String sectionName, final Iterable<ThemeAttributeControl> controls);

	void removeControl(final ThemeEditorSection section);

	@ParametersAreNonnullByDefault
	interface Presenter {
		void show(HasOneWidget container);

		void handleCancel();

		void handleFinish();

		void handleUseDefault(boolean useDefault);

		void handleLoadDefault();
	}

	void setLoadDefaultDesignButtonText(String text);
}
