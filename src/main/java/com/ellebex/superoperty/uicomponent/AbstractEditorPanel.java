/*
 * Base for the form that edits one selected Property. setProperty fills the labels and builds an
 * editor component through the converter's UIEditorFactory. The save button runs storeProperty,
 * which validates the value, checks rights and version, stores it and then rebuilds the editor.
 * Subclasses decide view and edit rights in mayEditCurrent and mayViewCurrent; these read the
 * current property, so they are only called here while one is set. The form stays hidden until a
 * non-null property is set.
 */
package com.ellebex.superoperty.uicomponent;

import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.wings.SButton;
import org.wings.SComponent;
import org.wings.SForm;
import org.wings.SLabel;
import org.wings.STemplateLayout;

abstract class AbstractEditorPanel extends SForm {
    private static final long serialVersionUID = 200407232205L;
    
    protected final SLabel _editorDescription = new SLabel();
    protected final SLabel _saveError = new SLabel();
    /**
     * Null while no property is set; the save listener then ignores clicks.
     */
    protected UIEditorFactory _currentEditorFactory;
    
    private final SLabel _propertyPath = new SLabel();
    private final SLabel _propertyDescription = new SLabel();
    private final SButton _saveButton = new SButton("Sichern");
    private final AuthorizationAdapter _authAdapter;
    /**
     * Version of the current property at the last editor rebuild. storeProperty refuses to save
     * when the property's version has changed since then, so a concurrent change is not
     * overwritten.
     */
    private int _lastVersion;
    private Property _currentProperty;
    private SComponent _currentEditorComponent;
    
    public AbstractEditorPanel(STemplateLayout layoutParam_, AuthorizationAdapter authAdapter_) {
        super(layoutParam_);
        _authAdapter = authAdapter_;
        ActionListener storeListener = new ActionListener() {
            public void actionPerformed(ActionEvent ev_) {
                if (_currentEditorFactory == null) {
                    return;
                }
                storeProperty();
            }
        }; 
        _saveButton.addActionListener(storeListener);
        
        add(_propertyPath, "property-path");
        add(_propertyDescription, "property-description");
        add(_editorDescription, "editor-description");
        add(_saveButton, "editor-save-button");
        add(_saveError, "editor-save-error");
        setVisible(false);
    }

    protected final AuthorizationAdapter getAuthAdapter() {
        return _authAdapter;
    }

    protected final Property getCurrentProperty() {
        return _currentProperty;
    }
    
    /**
     * Allows subclasses to customize authorisation
     */
    protected abstract boolean mayEditCurrent();
    /**
     * Allows subclasses to customize authorisation
     */
    protected abstract boolean mayViewCurrent();
    
    /**
     * The save button is shown and enabled only with edit rights. The editor is hidden without
     * view rights and is editable only with both rights.
     */
    protected void enableEditing(boolean mayEdit_, boolean mayView_) {
        _saveButton.setEnabled(mayEdit_);
        _saveButton.setVisible(mayEdit_);
        if (_currentEditorComponent != null) {
            _currentEditorComponent.setEnabled(mayEdit_ && mayView_);
            _currentEditorComponent.setVisible(mayView_);
        }
    }
       
    /**
     * An inherited value is shown from the nearest ancestor that holds its own value, or else from
     * the topmost ancestor. The climb starts at the parent and goes up while that level also
     * inherits and has a parent; for domain -> parent (inherits) -> root, the root's value is
     * shown. The old editor is then swapped for one built from that value.
     */
    private void refreshEditorComponent() {
        _lastVersion = _currentProperty.getVersion();
        String value;
        if (_currentProperty.getParentProperty() != null && _currentProperty.isValueInherited()) {
            Property showProp = _currentProperty.getParentProperty();
            while(showProp.isValueInherited() && showProp.getParentProperty() != null) {
                showProp = showProp.getParentProperty() != null ? showProp.getParentProperty() : showProp;
            }
            value = showProp.getStringValue();
        } else {
            value = _currentProperty.getStringValue();
        }
        remove(_currentEditorComponent);
        _currentEditorComponent = _currentEditorFactory.createEditComponent(value);
        add(_currentEditorComponent, "editor-component");
        enableEditing(mayEditCurrent(), mayViewCurrent());
    }

    public void setProperty(Property prop_) {
        _currentProperty = prop_;
        if (_currentProperty != null) {
            setVisible(true);
            MetaProperty meta = prop_.getMetaProperty();
            _propertyPath.setText(meta.getName());
            _propertyDescription.setText(meta.getDescription());
            _currentEditorFactory = meta.getConverter().getEditorFactory();
            _editorDescription.setText(_currentEditorFactory.getUserHint());
            refreshEditorComponent();
            _saveError.setText("");
        } else {
            _currentEditorFactory = null;
            setVisible(false);
        }
    }
    
    /**
     * checkValid may return a normalized value or throw, and a RuntimeException's message is shown
     * as the save error. Missing rights or a changed version also only set an error. After the try
     * block the editor is rebuilt from the stored value, which discards rejected input and records
     * the current version, so a retry after a version error is checked against the new version.
     */
    private void storeProperty() {
        _saveError.setText("");
        String strValue = _currentEditorFactory.extractEditedValue(_currentEditorComponent);
        try {
            strValue = _currentProperty.getMetaProperty().getConverter().checkValid(strValue);
            if (!mayEditCurrent()) {
                _saveError.setText("Sie sind nicht berechtigt, diese Property zu bearbeiten.");
            } else if (_lastVersion != _currentProperty.getVersion()) {
                _saveError.setText("Property wurde in der Zwischenzeit geändert!");
            } else {
                _currentProperty.setStringValue(strValue);
            }
        } catch (RuntimeException e) {
            _saveError.setText(e.getMessage());
        }
        refreshEditorComponent();
    }

}
