package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.google.gwt.user.client.ui.FlowPanel;

/**
 * A section of a form: a panel of its own element that groups the form's fields.
 */
public class Section extends FlowPanel {

	public Section() {
		super("section");
		setStyleName("form-section");
	}
}
