/*
 * Editor form for base-level properties. Viewing and editing each require the adapter's general
 * right for base properties and its right for the current property's name.
 */
package com.ellebex.superoperty.uicomponent;

import org.wings.STemplateLayout;

/**
 * Wird zu einer Property der Hauptebene angezeigt.
 */
class BaseEditorPanel extends AbstractEditorPanel {
    private static final long serialVersionUID = 200407232205L;

    public BaseEditorPanel(STemplateLayout templateLayout_, AuthorizationAdapter authAdapter_) {
        super(templateLayout_, authAdapter_);
    }

    @Override
    protected boolean mayEditCurrent() {
        return getAuthAdapter().mayEditBaseProperties()
               && getAuthAdapter().mayEditBaseProperty(
                               getCurrentProperty().getMetaProperty().getName());
    }
    
    @Override
    protected boolean mayViewCurrent() {
        return getAuthAdapter().mayViewBaseProperties()
               && getAuthAdapter().mayViewBaseProperty(
                               getCurrentProperty().getMetaProperty().getName());
    }
    
    
}
