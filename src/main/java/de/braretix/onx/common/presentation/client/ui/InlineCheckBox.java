package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.CheckBox;

/**
 * A {@link CheckBox} that stands in the line of the text around it, with the "inline-checkbox"
 * style.
 */
public class InlineCheckBox extends CheckBox {

	private static final String STYLE = "inline-checkbox";

	public InlineCheckBox() {
		super();
		addStyleName(STYLE);
	}

	public InlineCheckBox(final String label) {
		super(label);
		addStyleName(STYLE);
	}

	public InlineCheckBox(final SafeHtml label) {
		super(label);
		addStyleName(STYLE);
	}
}
