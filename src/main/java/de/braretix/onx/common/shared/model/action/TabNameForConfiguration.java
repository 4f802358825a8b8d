/*
 * Each constant's name becomes the parameter of an ENTITY_MODIFY_TAB dynamic action.
 */
package de.braretix.onx.common.shared.model.action;

public enum TabNameForConfiguration
{
    PRIVACY,
    IMAGE,
    MEMBERS,
    SETTINGS
}
