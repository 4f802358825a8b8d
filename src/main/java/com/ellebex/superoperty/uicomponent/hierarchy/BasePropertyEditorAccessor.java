package com.ellebex.superoperty.uicomponent.hierarchy;

/**
 * Lets the hierarchy configuration panel switch the page back to the editor of the base
 * properties (its "Basis-Einstellungen" button).
 */
public interface BasePropertyEditorAccessor {
    /**
     * Shows the editor of the base properties.
     */
    void showBasisPropertyPanel();
}
