/*
 * Editor form for a property on a domain level, which either inherits its value through the parent
 * chain or overrides it. Above the editor, a disabled component built by the same editor factory
 * shows the value the domain would inherit. Two grouped radio buttons switch between inheriting
 * and overriding. Choosing inherit with edit rights calls clearLocalValue at once, without the
 * save button; choosing override only unlocks the editor, and saving then stores the domain value.
 */
package com.ellebex.superoperty.uicomponent;

import com.ellebex.superoperty.Property;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.wings.SButtonGroup;
import org.wings.SComponent;
import org.wings.SPanel;
import org.wings.SRadioButton;
import org.wings.STemplateLayout;

/**
 * Wird zu einer Mandanten-Property angezeigt.
 * Über einen Klick auf Mandantenwert überschreiben wird die entsprechende Änderung sichtbar.
 */

class DomainEditorPanel extends AbstractEditorPanel {
    private static final long serialVersionUID = 200407232205L;

    /**
     * Holds the disabled copy of the editor that shows the inherited value; it is refilled on
     * every setProperty.
     */
    private final SPanel _defaultDisplayArea = new SPanel();
    private final SRadioButton _inheritValue;
    private final SRadioButton _overrideValue;
    private final SButtonGroup _overrideGroup = new SButtonGroup();
    
    
    public DomainEditorPanel(STemplateLayout layoutParam_, AuthorizationAdapter authAdapter_, String domain_) {
        super(layoutParam_, authAdapter_);
        
        add(_defaultDisplayArea, "default-value");
        
        _inheritValue = createRadio(_overrideGroup, 
                        "Diesen Default-Wert verwenden", 
                        "Für diesen Mandanten den Default Wert verwenden");
        
        _overrideValue = createRadio(_overrideGroup,
                        "Mandantenspezifisch überschreiben",
                        "Den Wert spezifisch für diesen Mandanten durch einen anderen Wert ersetzen");
        
        
        _inheritValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev_) {
                // Without edit rights, the choice falls back to the property's actual state, so
                // the radios and the editor keep matching whether the value is inherited.
                if (getCurrentProperty() != null) {
                    if (mayEditCurrent()) {
                        setMandantEditable(false);
                    } else {
                        setMandantEditable(!getCurrentProperty().isValueInherited());
                    }
                }
            }
        });
        
        _overrideValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev_) {
                if (getCurrentProperty() != null) {
                    setMandantEditable(true);
                }
            }
        });
        
        add(_inheritValue, "inherit-radio");
        add(_overrideValue, "override-radio");
        
        // Both radios are enabled according to the rights for the domain passed to this
        // constructor.
        _inheritValue.setEnabled(getAuthAdapter().mayEditDomainProperties(domain_));
        _overrideValue.setEnabled(getAuthAdapter().mayEditDomainProperties(domain_));
    }

    @Override
    public void setProperty(Property prop_) {
        // super.setProperty must run first, because it sets _currentEditorFactory for this
        // property, and that factory builds the display component below.
        super.setProperty(prop_);
        if (prop_ != null) {
            // Same climb as in AbstractEditorPanel: start at the parent and go up while a level
            // inherits and has a parent. Without a parent, the display component gets null as its
            // value.
            Property showProp = prop_.getParentProperty();
            if (showProp != null) {
                while(showProp != null && showProp.isValueInherited() && showProp.getParentProperty() != null) {
                    showProp = showProp.getParentProperty() != null
                               ? showProp.getParentProperty()
                               : showProp;
                }    
            }
            String baseValue = showProp != null ? showProp.getStringValue() : null;
            SComponent displayComp = _currentEditorFactory.createEditComponent(baseValue);
            displayComp.setEnabled(false);
            _defaultDisplayArea.removeAll();
            _defaultDisplayArea.add(displayComp);
            // Selects override when the property holds its own value. For an inherited property
            // this path also calls clearLocalValue when the user may edit.
            setMandantEditable(!prop_.isValueInherited());
        } else {
            _defaultDisplayArea.removeAll();
        }
    }

    @Override
    protected boolean mayEditCurrent() {
        String domain = getCurrentProperty().getDomain();
        return getAuthAdapter().mayEditDomainProperties(domain)
                    && getAuthAdapter().mayEditDomainProperty(getCurrentProperty().getMetaProperty().getName(), domain);
    }
    
    @Override
    protected boolean mayViewCurrent() {
        String domain = getCurrentProperty().getDomain();
        return getAuthAdapter().mayViewDomainProperties(domain)
                    && getAuthAdapter().mayViewDomainProperty(getCurrentProperty().getMetaProperty().getName(), domain);
    }
    
    /**
     * Runs after the base form's enableEditing and replaces its result: in inherit mode the hint,
     * the save button, the editor and the save error are hidden. Selecting the matching radio
     * keeps the buttons in step when this is called from setProperty.
     */
    private void setMandantEditable(boolean mandantOverride_) {
        if (!mandantOverride_ && mayEditCurrent()) {
            getCurrentProperty().clearLocalValue();
        }
        _editorDescription.setVisible(mandantOverride_);
        enableEditing(mandantOverride_, mandantOverride_ && mayViewCurrent());
        _saveError.setVisible(mandantOverride_);
        if (mandantOverride_) {
            _overrideValue.setSelected(true);
        } else {
            _inheritValue.setSelected(true);
        }
    }

    /**
     * Adding each radio to the shared group makes the two choices mutually exclusive.
     */
    private SRadioButton createRadio(SButtonGroup group_, String text_, String toolTip_) {
        SRadioButton button = new SRadioButton(text_);
        button.setToolTipText(toolTip_);
        button.setShowAsFormComponent(false);
        group_.add(button);
        return button;
    }

}
