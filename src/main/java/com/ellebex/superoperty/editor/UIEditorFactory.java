package com.ellebex.superoperty.editor;

import org.wings.SComponent;

/**
 * Makes the component that edits a property's string value in the settings editor, and reads
 * the edited value back from it.
 */
public interface UIEditorFactory {

    /**
     * @return the hint shown beside the editing component
     */
    String getUserHint();

    /**
     * @param value the property's current value, or null
     * @return a new component showing the value for editing
     */
    SComponent createEditComponent(String value);

    /**
     * @param component a component made by {@link #createEditComponent(String)}
     * @return the value as edited in the component
     */
    String extractEditedValue(SComponent component);
}
