/*
 * Extends the bootstrap Icon with the spinner icon set to spin, in the chosen size or the default
 * one, and adds a "wait-spinner" style for its own styling.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;

import javax.annotation.Nonnull;

/**
 * A spinning icon shown while something is loading.
 */
public class WaitSpinner extends Icon {

	public WaitSpinner() {
		this(IconSize.DEFAULT);
	}

	public WaitSpinner(@Nonnull final IconSize size) {
		super(IconType.SPINNER);
		setSpin(true);
		setIconSize(size);
		addStyleName("wait-spinner");
	}
}
