/*
 * Base of the inline edit views: it puts the display widget and a pencil icon in one panel and the
 * editor widget with save and cancel buttons in another, and shows one of them at a time.
 * Subclasses supply the value handling through resetEditor, isEditorEmpty and takeEditorValue. The
 * icon calls startEditing, which refills the editor before showing it; save checks the editor,
 * takes its value, switches back and only then tells the presenter.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Switches between the display widget with an edit icon and the editor widget with save and cancel
 * buttons. Saving a required value is refused while the editor is empty.
 */
@ParametersAreNonnullByDefault
abstract class AbstractInlineEditView extends Composite implements InlineEditView {

	private static final String ERROR_STYLE = "error";

	private final Presenter _presenter;

	private final boolean _required;

	private final FlowPanel _displayPanel = new FlowPanel();

	private final FlowPanel _editPanel = new FlowPanel();

	AbstractInlineEditView(final Presenter presenter, final boolean required, final Widget displayWidget,
			final Widget editorWidget) {
		_presenter = presenter;
		_required = required;

		final JCIconOnlyAnchor editIcon = new JCIconOnlyAnchor(IconType.PENCIL);
		editIcon.addStyleName("inline-edit-icon");
		editIcon.addClickHandler(event -> startEditing());
		_displayPanel.addStyleName("inline-edit-display");
		_displayPanel.add(displayWidget);
		_displayPanel.add(editIcon);

		final JCButton saveButton = new JCButton(I18nMediator.BASIC_CONSTANTS.save(), event -> save());
		final JCButton cancelButton = new JCButton(I18nMediator.BASIC_CONSTANTS.cancel(), event -> cancel());
		final FlowPanel buttons = new FlowPanel();
		buttons.addStyleName("inline-edit-buttons");
		buttons.add(saveButton);
		buttons.add(cancelButton);
		_editPanel.addStyleName("inline-edit-editor");
		_editPanel.add(editorWidget);
		_editPanel.add(buttons);
		// The view starts in display mode; only startEditing shows the edit panel.
		_editPanel.setVisible(false);

		final FlowPanel container = new FlowPanel();
		container.addStyleName("inline-edit");
		container.add(_displayPanel);
		container.add(_editPanel);
		initWidget(container);
	}

	/**
	 * Fills the editor with the current value.
	 */
	protected abstract void resetEditor();

	protected abstract boolean isEditorEmpty();

	/**
	 * Makes the editor's content the current value and shows it in the display widget.
	 */
	protected abstract void takeEditorValue();

	protected void startEditing() {
		// Refilling on each start drops whatever a cancelled edit left in the editor, so editing
		// always opens on the current value.
		resetEditor();
		// Clears the error mark left by an earlier refused save.
		_editPanel.removeStyleName(ERROR_STYLE);
		_displayPanel.setVisible(false);
		_editPanel.setVisible(true);
	}

	protected void stopEditing() {
		_editPanel.setVisible(false);
		_displayPanel.setVisible(true);
	}

	protected void save() {
		if (_required && isEditorEmpty()) {
			// The editor stays open so the user can correct the entry; the error style stays until
			// the next startEditing.
			_editPanel.addStyleName(ERROR_STYLE);
			return;
		}
		// The value is taken before onSave because the presenter reads the new value from the
		// view.
		takeEditorValue();
		stopEditing();
		_presenter.onSave();
	}

	protected void cancel() {
		stopEditing();
	}
}
