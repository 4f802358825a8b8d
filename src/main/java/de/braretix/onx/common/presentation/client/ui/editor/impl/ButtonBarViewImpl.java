/*
 * Builds a bar of edit, save and cancel buttons that pass their clicks on to the presenter, and
 * switches between them with setEditMode: edit alone while showing, save and cancel together while
 * editing. All three stay in the panel; only their visibility changes.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.editor.ButtonBarView;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Starts out showing the edit button only.
 */
@ParametersAreNonnullByDefault
public class ButtonBarViewImpl extends Composite implements ButtonBarView
{

	private final JCButton _editButton;

	private final JCButton _saveButton;

	private final JCButton _cancelButton;

	public ButtonBarViewImpl(final Presenter presenter)
	{
		_editButton = new JCButton(I18nMediator.BASIC_CONSTANTS.edit(), event -> presenter.onEdit());
		_saveButton = new JCButton(I18nMediator.BASIC_CONSTANTS.save(), event -> presenter.onSave());
		_cancelButton = new JCButton(I18nMediator.BASIC_CONSTANTS.cancel(), event -> presenter.onCancel());
		_editButton.addStyleName("edit-button");
		_saveButton.addStyleName("save-button");
		_cancelButton.addStyleName("cancel-button");

		final FlowPanel container = new FlowPanel();
		container.addStyleName("editor-button-bar");
		container.add(_editButton);
		container.add(_saveButton);
		container.add(_cancelButton);
		initWidget(container);
		// Sets the starting state of the edit button alone; without this call all three buttons
		// would show until the first setEditMode call.
		setEditMode(false);
	}

	@Override
	public void setEditMode(final boolean editing)
	{
		_editButton.setVisible(!editing);
		_saveButton.setVisible(editing);
		_cancelButton.setVisible(editing);
	}
}
