/*
 * Theme editor presenter for the default theme: every editable type is visible, loading and saving
 * use the controller's default-theme calls, and finishing or cancelling returns to "/homescreen".
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import java.util.function.Predicate;

import javax.annotation.Nonnull;

public class DefaultThemeEditorPresenter extends AbstractThemeEditorPresenter {

    public DefaultThemeEditorPresenter(@Nonnull final ClientFactory clientFactory) {
        super(clientFactory);
        // Starts the asynchronous control setup, which ends in refresh(false) loading the default
        // theme into the controls.
        initView();
        _view.setLoadDefaultDesignButtonText(
                clientFactory.localizedMessages().themeI18nMessages().loadFactoryDefaults());
    }

    @Override
    protected void saveTheme(final FrontendTheme theme, final AsyncCallback<FrontendTheme> callback) {
        _controller.updateDefaultTheme(theme, callback);
    }

    @Override
    protected void refresh() {
        refresh(false);
    }

    @Override
    protected void refreshImages() {
        refresh(true);
    }

    private void refresh(final boolean refreshOnlyImages) {
        // Fetches the current default theme; with refreshOnlyImages only its image attributes are
        // merged into the edited theme, otherwise it replaces the edited theme whole.
        _controller.getDefaultTheme(new ErrorHandlingAsyncCallback<FrontendTheme>(_clientFactory) {

            @Override
            public void handleSuccess(final FrontendTheme result) {
                if (refreshOnlyImages) {
                    initImages(result);
                }
                else {
                    init(result);
                }
            }
        });
    }

    @Override
    public ThemeAttributeControl getControlForType(final ThemeAttributeType type) {
        return _clientFactory.themeClientFactory().getControlForType(type);
    }

    @Override
    protected String getReturnHistoryToken() {
        return "/homescreen";
    }

    @Override
    public void handleUseDefault(final boolean useDefault) {
        // no-op
    }

    @Override
    protected Predicate<ThemeAttributeType> visibleInEditor() {
        // All types pass, so a section is removed only when the server lists no types for it.
        return themeAttributeType -> true;
    }

    @Override
    public void handleLoadDefault() {
        // Factory defaults are merged into the edited theme for every attribute it already has;
        // nothing is saved until handleFinish.
        _controller.getFactoryDefaultTheme(new ErrorHandlingAsyncCallback<FrontendTheme>(_clientFactory) {

            @Override
            public void handleSuccess(final FrontendTheme result) {
                initDefaultTheme(result);
            }
        });
    }

}
