/*
 * Lays out the theme editor from a UiBinder template with four fixed sections plus an apps section
 * built on demand. addControls appends each control's widget to the section's panel and shows that
 * section's container. removeControl detaches a fixed section's container. The apps fieldset is
 * built on first use, placed before the email container and cached, so later calls extend the same
 * fieldset. Button clicks from the template go straight to the presenter.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.Fieldset;
import com.github.gwtbootstrap.client.ui.Legend;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.form.impl.Section;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThemeEditorViewImpl implements ThemeEditorView {

	private static final ThemeEditorViewImplUIBinder UI_BINDER = GWT.create(ThemeEditorViewImplUIBinder.class);

	@SuppressWarnings("BoundFieldModified")
	@UiField
	Section _mainNavigationContainer;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	FlowPanel _mainNavigationControls;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	FlowPanel _otherSettings;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	Section _otherSettingsContainer;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	Section _emailSettingsContainer;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	FlowPanel _emailSettings;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	Section _jucoNgLoginSettingsContainer;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	FlowPanel _jucoNgLoginSettings;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	FlowPanel _designControlContainer;

	@SuppressWarnings("BoundFieldModified")
	@UiField
	JCButton _loadDefaultButton;

	/**
	 * Only APPS is ever stored here; an entry means its fieldset is already inserted into the
	 * layout.
	 */
	private final HashMap<ThemeEditorSection, Fieldset> _dynamicSections = new HashMap<>();

	private final Presenter _presenter;

	private final UIHtmlPanel _container;

	private final JucoDropdownButton _continueButton = new JucoDropdownButton();

	@SuppressWarnings("HardcodedFileSeparator")
	@UiTemplate("templates/ThemeEditorViewImpl.ui.xml")
	interface ThemeEditorViewImplUIBinder extends UiBinder<UIHtmlPanel, ThemeEditorViewImpl> {
		// intentionally empty
	}

	public ThemeEditorViewImpl(final Presenter presenter) {
		// Binding happens in the constructor body, so the @UiField widgets stay unset until this
		// call returns.
		_container = UI_BINDER.createAndBindUi(this);
		_presenter = presenter;
		_continueButton.add(new NavHeader("finish and continue"));
		_continueButton.setDropup(true);
	}

	@Override
	public void addControls(final ThemeEditorSection sectionType, final String sectionName, final Iterable<ThemeAttributeControl> controls) {
		// Calling twice for one section appends a second set of widgets rather than replacing the
		// first.
		switch (sectionType) {
			case HORIZONTAL_NAVIGATION:
				addControls(_mainNavigationControls, controls);
				_mainNavigationContainer.setVisible(true);
				break;
			case OTHER:
				addControls(_otherSettings, controls);
				_otherSettingsContainer.setVisible(true);
				break;
			case EMAIL:
				addControls(_emailSettings, controls);
				_emailSettingsContainer.setVisible(true);
				break;
			case NG_LOGIN:
				addControls(_jucoNgLoginSettings, controls);
				_jucoNgLoginSettingsContainer.setVisible(true);
				break;
			case APPS:
				// APPS has no template container; the fieldset itself is the target panel and is
				// made visible by the helper.
				addControls(getControlsForApps(ThemeEditorSection.APPS), controls);
				break;
		}
	}

	@Nonnull
	private Fieldset getControlsForApps(final ThemeEditorSection section) {
		Fieldset fieldset = _dynamicSections.get(section);
		if (fieldset == null) {
			fieldset = new Fieldset();
			fieldset.add(new Legend(I18nMediator.THEME_CONSTANTS.appSectionTitle()));
			// Inserted at the index _designControlContainer reports for the email container, which
			// pushes that container one slot down so the fieldset lands just before it.
			_designControlContainer.insert(fieldset, _designControlContainer.getWidgetIndex(_emailSettingsContainer));
			_dynamicSections.put(section, fieldset);
		}
		return fieldset;
	}

	@Override
	public void removeControl(final ThemeEditorSection section) {
		// Nothing in this class re-attaches a removed container. A later addControls for that
		// section fills a panel that is no longer on screen. APPS has nothing to remove.
		switch (section) {
			case HORIZONTAL_NAVIGATION:
				_mainNavigationContainer.removeFromParent();
				break;
			case OTHER:
				_otherSettingsContainer.removeFromParent();
				break;
			case EMAIL:
				_emailSettingsContainer.removeFromParent();
				break;
			case NG_LOGIN:
				_jucoNgLoginSettingsContainer.removeFromParent();
				break;
			case APPS:
				break;
		}
	}

	/**
	 * Widgets are appended in iteration order; an empty iterable still makes the panel visible.
	 */
	private void addControls(final Panel parent, final Iterable<ThemeAttributeControl> controls) {
		parent.setVisible(true);
		for (ThemeAttributeControl control : controls) {
			parent.add(control.asWidget());
		}
	}

	/**
	 * The cancel, finish and load-default handlers hold no logic and pass each click to the
	 * presenter.
	 */
	@UiHandler("_cancelButton")
	public void handleCancel(final ClickEvent event) {
		_presenter.handleCancel();
	}

	@UiHandler("_finishButton")
	public void handleFinish(final ClickEvent event) {
		_presenter.handleFinish();
	}

	@UiHandler("_loadDefaultButton")
	public void handleLoadDefault(final ClickEvent even) {
		_presenter.handleLoadDefault();
	}

	@Override
	public Widget asWidget() {
		return _container;
	}

	@Override
	public void setLoadDefaultDesignButtonText(final String loadDefaultDesignButtonText) {
		_loadDefaultButton.setText(loadDefaultDesignButtonText);
	}
}
