/*
 * Base presenter for a theme editor. It loads the editable attribute types, groups them into view
 * sections and creates one control per visible type, then lets the subclass load a theme into
 * those controls. _theme holds the edited theme; control edits write straight into its attributes,
 * and handleFinish saves it through saveTheme, reloads styles and navigates back. initCopy merges
 * a freshly loaded theme into _theme for partial reloads. Subclasses decide visibility, where
 * themes come from and where to return.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasOneWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.design.client.model.FrontendTheme;
import de.braretix.onx.design.client.model.FrontendThemeAttribute;
import de.braretix.onx.design.client.util.WebResourceReloader;
import de.braretix.onx.design.shared.ThemeControllerAsync;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.design.shared.model.ThemeVariableType;
import de.braretix.onx.design.shared.model.ThemeWebResource;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractThemeEditorPresenter implements ThemeEditorView.Presenter {
    protected final ThemeControllerAsync _controller;
    protected final ClientFactory _clientFactory;
    protected final ThemeEditorView _view;
    /**
     * One control per attribute type, filled by addControlsToSection; init looks values up here,
     * so controls must exist before a theme is loaded.
     */
    private final HashMap<ThemeAttributeType, ThemeAttributeControl> _controlMap = new HashMap<>();
    private final ThemeAttributeToThemeEditorSectionVisitor _themeSectionVisitor =
            new ThemeAttributeToThemeEditorSectionVisitor();
    /**
     * The theme being edited; null until init runs, and null again after init(null).
     */
    private FrontendTheme _theme;

    protected AbstractThemeEditorPresenter(final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
        _controller = clientFactory.themeClientFactory().getController();
        _view = clientFactory.themeClientFactory().getDefaultThemeEditorView(this);
    }

    @Nonnull
    protected abstract Predicate<ThemeAttributeType> visibleInEditor();

    protected void initView() {
        // Controls are created only once this asynchronous call succeeds; until then _controlMap
        // is empty.
        _controller.getEditableThemeAttributes(new ErrorHandlingAsyncCallback<Set<ThemeAttributeType>>(_clientFactory) {
            @Override
            public void handleSuccess(final Set<ThemeAttributeType> editableAttributes) {
                final Set<ThemeAttributeType> appTypes = new HashSet<>();
                final Set<ThemeAttributeType> otherTypes = new HashSet<>();
                final Set<ThemeAttributeType> emailTypes = new HashSet<>();
                final Set<ThemeAttributeType> loginTypes = new HashSet<>();
                final Set<ThemeAttributeType> navTypes = new HashSet<>();
                for (final ThemeAttributeType editableAttribute : editableAttributes) {
                    final ThemeEditorView.ThemeEditorSection section =
                            editableAttribute.accept(_themeSectionVisitor).orElse(null);
                    if (section != null) {
                        switch (section) {
                            case EMAIL:
                                emailTypes.add(editableAttribute);
                                break;
                            case APPS:
                                appTypes.add(editableAttribute);
                                break;
                            case OTHER:
                                otherTypes.add(editableAttribute);
                                break;
                            case NG_LOGIN:
                                loginTypes.add(editableAttribute);
                                break;
                            case HORIZONTAL_NAVIGATION:
                                navTypes.add(editableAttribute);
                                break;
                            default:
                                break;
                        }

                    }
                }
                // Sections are filled in this fixed order, and a section left with no visible
                // types is removed from the view.
                addControlsToSection(navTypes, ThemeEditorView.ThemeEditorSection.HORIZONTAL_NAVIGATION);
                addControlsToSection(appTypes, ThemeEditorView.ThemeEditorSection.APPS);
                addControlsToSection(otherTypes, ThemeEditorView.ThemeEditorSection.OTHER);
                addControlsToSection(emailTypes, ThemeEditorView.ThemeEditorSection.EMAIL);
                addControlsToSection(loginTypes, ThemeEditorView.ThemeEditorSection.NG_LOGIN);
                // Runs last so the subclass loads the theme only after every control is in
                // _controlMap.
                refresh();
            }
        });
    }

    private void addControlsToSection(final Set<ThemeAttributeType> types,
                                      final ThemeEditorView.ThemeEditorSection section) {
        // visibleInEditor() is called once per section and drops the types the subclass hides.
        final Set<ThemeAttributeType> visibleAttributes =
                types.stream().filter(visibleInEditor()).collect(Collectors.toSet());
        if (visibleAttributes.isEmpty()) {
            _view.removeControl(section);
        }
        else {
            // Sorting gives a stable order by ThemeAttributeType's natural ordering, since HashSet
            // iteration order is unspecified.
            final List<ThemeAttributeType> sortedAttributes =
                    visibleAttributes.stream().sorted().collect(Collectors.toList());
            for (final ThemeAttributeType type : sortedAttributes) {
                final ThemeAttributeControl control = initControlForType(type);
                _controlMap.put(type, control);
                // Controls are added to the section one at a time, in sorted order.
                _view.addControls(section, null, List.of(control));
            }
        }
    }

    /**
     * Stores the theme and pushes each attribute value into its control; a null theme only clears
     * _theme and leaves control values unchanged.
     */
    protected void init(@Nullable final FrontendTheme theme) {
        _theme = theme;
        if (theme != null) {
            for (final FrontendThemeAttribute attribute : theme.getThemeAttributes()) {
                updateControlValue(_controlMap, attribute.getAttributeType(), attribute.getValue());
            }
        }
    }

    /**
     * Reloads only image attributes from the given theme, keeping local edits to every other
     * attribute.
     */
    protected void initImages(@Nullable final FrontendTheme theme) {
        initCopy(theme,
                new NullIsFalsePredicate<FrontendThemeAttribute>() {
                    @Override
                    protected boolean applySafe(final FrontendThemeAttribute input) {
                        return input.getAttributeType().getElementType() == ThemeVariableType.IMAGE;
                    }
                });
    }

    private void initCopy(@Nullable final FrontendTheme theme,
                          final Predicate<? super FrontendThemeAttribute> copyPredicate) {
        // For a non-null theme, _theme must already hold a loaded theme, since its attribute list
        // is the base of the merge.
        if (theme == null) {
            init(null);
        }
        else {
            final List<FrontendThemeAttribute> replacedAttributes = new LinkedList<>();
            // Example: _theme has image A and colour B, theme has image A2 of A's type; with the
            // image predicate the result is [A2, B]. A matching attribute with no counterpart in
            // theme is dropped, and types only in theme are not added.
            for (final FrontendThemeAttribute themeAttribute : _theme.getThemeAttributes()) {
                if (copyPredicate.test(themeAttribute)) {
                    final FrontendThemeAttribute attribute = theme.getAttribute(themeAttribute.getAttributeType());
                    if (attribute != null) {
                        replacedAttributes.add(attribute);
                    }
                }
                else {
                    replacedAttributes.add(themeAttribute);
                }
            }
            // The merged copy goes through init, so controls show the new values and _theme
            // becomes the copy.
            init(FrontendTheme.copyOf(_theme, replacedAttributes));
        }
    }

    protected void initDefaultTheme(@Nullable final FrontendTheme theme) {
        // Every attribute matches, so all values come from the given theme, limited to the types
        // the current theme already has.
        initCopy(theme, frontendThemeAttribute -> true);
    }

    private void updateControlValue(@Nullable final Map<ThemeAttributeType, ThemeAttributeControl> controlMap,
                                    final ThemeAttributeType type, @Nullable final String value) {
        if (controlMap != null) {
            final ThemeAttributeControl control = controlMap.get(type);
            // No control is found for types filtered out by visibleInEditor, so their values are
            // skipped.
            if (control != null) {
                control.setValue(value);
            }
        }
    }

    @Override
    public void show(final HasOneWidget parentWidget) {
        parentWidget.setWidget(_view);
    }

    @Override
    public void handleFinish() {
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show();
        // After a successful save the loading dialog stays up until styles are reloaded, or no
        // reload is needed; only then does the editor navigate back. A failed save hides it.
        saveTheme(_theme, new OnThemeUpdatedCallback(() -> {
            dialog.hide();
            History.newItem(getReturnHistoryToken());
        }) {
            @Override
            public void onFailure(final Throwable caught) {
                // On failure the dialog closes and the inherited error handling runs; no
                // navigation happens.
                dialog.hide();
                super.onFailure(caught);
            }
        });
    }

    /**
     * Runs the given callback once the saved theme's styles are reloaded, or immediately when the
     * save returns no theme id.
     */
    @ParametersAreNonnullByDefault
    private class OnThemeUpdatedCallback extends ErrorHandlingAsyncCallback<FrontendTheme> {

        private final WebResourceReloader.ResourceReloadedCallback _callback;

        public OnThemeUpdatedCallback(final WebResourceReloader.ResourceReloadedCallback resourceReloadedCallback) {
            super();
            _callback = resourceReloadedCallback;
        }

        @Override
        public void handleSuccess(final FrontendTheme result) {
            final ThemeId themeId = result != null ? result.getId() : null;
            if (themeId != null) {
                // Logs the theme id through LoggingUtil.error before asking the reloader to
                // refresh this theme's web resource.
                LoggingUtil.error(this, "reloading theme " + themeId);
                _clientFactory.themeClientFactory().getResourceReloader().refreshStyles(
                        new HashSet<>(Set.of(ThemeWebResource.of(themeId))), _callback);
            }
            else {
                // Without an id there is nothing to reload, so the callback runs straight away and
                // the dialog still closes.
                _callback.onResourcesReloaded();
            }
        }
    }

    @Override
    public void handleCancel() {
        // Cancelling navigates back without saving; edits already written into _theme's attributes
        // are not sent.
        History.newItem(getReturnHistoryToken());
    }

    @Nonnull
    protected abstract String getReturnHistoryToken();

    protected abstract void saveTheme(FrontendTheme theme, AsyncCallback<FrontendTheme> callback);

    protected abstract void refresh();

    protected abstract void refreshImages();

    @Nonnull
    protected ThemeAttributeControl initControlForType(final ThemeAttributeType type) {
        final ThemeAttributeControl control = getControlForType(type);
        // The presenter captures the type, not the attribute, so it looks up _theme at change time
        // and keeps working after init replaces _theme.
        control.setPresenter(new ThemeAttributeControl.Presenter() {

            @Override
            public void handleAttributeChanged(final String value) {
                final FrontendThemeAttribute attribute = _theme.getAttribute(type);
                // A change for a type the current theme lacks is dropped.
                if (attribute != null) {
                    // Edits change the attribute in place and reach the server only when
                    // handleFinish saves _theme.
                    attribute.setValue(value);
                }
            }

            @Override
            public void handleImageUploaded() {
                // An upload triggers a reload of image attributes only, so other unsaved edits
                // survive.
                refreshImages();

            }

        });
        return control;
    }

    @Nonnull
    protected abstract ThemeAttributeControl getControlForType(ThemeAttributeType type);
}
