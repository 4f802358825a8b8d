/*
 * Lists three settings: hints off, shown as an icon, or shown in the profile menu.
 */
package de.braretix.onx.person.shared.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ProductHintsOption {
    OFF,
    SHOW_ICON,
    SHOW_IN_PROFILE_MENU
}
