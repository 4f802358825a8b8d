package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.google.gwt.user.client.ui.TextBox;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the value computed from other attributes. The field is read-only, so the user cannot
 * change the value; only {@link #setValue(String)} does.
 */
@ParametersAreNonnullByDefault
public class ArithmeticOperationInputView extends AbstractTextInputView {

	public ArithmeticOperationInputView(final Presenter<String> presenter) {
		super(presenter, new TextBox());
		getTextBox().setReadOnly(true);
		getTextBox().addStyleName("arithmetic-operation-input");
	}
}
