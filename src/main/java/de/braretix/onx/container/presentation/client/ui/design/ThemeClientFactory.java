/*
 * Gives callers one object that supplies the theme editor's view, a control for each attribute,
 * the async theme service and the web resource reloader; every method is declared to return
 * non-null.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import de.braretix.onx.design.client.util.WebResourceReloader;
import de.braretix.onx.design.shared.ThemeControllerAsync;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ThemeClientFactory {

	@Nonnull
	ThemeEditorView getDefaultThemeEditorView(final ThemeEditorView.Presenter presenter);

	@Nonnull
	ThemeAttributeControl getControlForType(ThemeAttributeType type);

	@Nonnull
	ThemeControllerAsync getController();

	@Nonnull
	WebResourceReloader getResourceReloader();
}
