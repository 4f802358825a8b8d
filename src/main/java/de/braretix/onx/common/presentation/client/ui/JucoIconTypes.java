package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;

/**
 * The icons of the common look for recurring actions, so all places show the same icon for the
 * same action.
 */
public final class JucoIconTypes {

	/**
	 * Adds a new item.
	 */
	public static final IconType ADD = IconType.PLUS;

	/**
	 * Shows all items, e.g. all members including the inherited ones.
	 */
	public static final IconType ALL = IconType.GROUP;

	private JucoIconTypes() {
	}
}
