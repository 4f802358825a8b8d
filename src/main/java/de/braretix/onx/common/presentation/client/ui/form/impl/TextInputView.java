/*
 * One-line form of the shared text input, built on a TextBox with its own style name.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.google.gwt.user.client.ui.TextBox;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One-line text input of an attribute.
 */
@ParametersAreNonnullByDefault
public class TextInputView extends AbstractTextInputView {

	public TextInputView(final Presenter<String> presenter) {
		super(presenter, new TextBox());
		getTextBox().addStyleName("text-input");
	}
}
