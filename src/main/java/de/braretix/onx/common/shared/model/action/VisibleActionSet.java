/*
 * Lists SEARCH_BADGES and OPTIONS_MODULE as plain constants with no fields or methods.
 */
package de.braretix.onx.common.shared.model.action;

public enum VisibleActionSet
{

    SEARCH_BADGES,

    OPTIONS_MODULE,

}
