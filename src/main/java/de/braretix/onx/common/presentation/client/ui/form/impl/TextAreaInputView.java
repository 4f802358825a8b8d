/*
 * Multi-line form of the shared text input, built on a TextArea with its own style name.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.google.gwt.user.client.ui.TextArea;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Multi-line text input of an attribute.
 */
@ParametersAreNonnullByDefault
public class TextAreaInputView extends AbstractTextInputView {

	public TextAreaInputView(final Presenter<String> presenter) {
		super(presenter, new TextArea());
		getTextBox().addStyleName("textarea-input");
	}
}
