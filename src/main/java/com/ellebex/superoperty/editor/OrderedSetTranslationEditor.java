/*
 * Edits a property value that lists key/translation pairs in an order the user chooses, stored as
 * "key:translation" entries separated by "|". createEditComponent parses the stored string with
 * convert and extractValue and builds an OrderComponent. In that panel the source list holds the
 * allowed keys not yet used and the target list holds the chosen pairs; buttons move keys between
 * the lists and reorder the target. extractEditedValue casts to OrderComponent, so it must get a
 * component made by this editor's createEditComponent, and it joins the target pairs back into the
 * stored format in their displayed order.
 */
package com.ellebex.superoperty.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

import org.wings.SButton;
import org.wings.SComponent;
import org.wings.SLabel;
import org.wings.SList;
import org.wings.SListCellRenderer;
import org.wings.SPanel;
import org.wings.STemplateLayout;
import org.wings.STextField;

/**
 * Allow editing of a set of string translations.
 * The property value is a string with the format
 * {@code <key>:<value>|<key>:<value>|<key>:<value>} 
 */
public class OrderedSetTranslationEditor implements UIEditorFactory { 
    private final String _userHint;
    /**
     * Allowed keys; the order in which this set iterates becomes the starting order of the source
     * list.
     */
    private final Set<String> _validValues;

    public OrderedSetTranslationEditor(Set<String> validValues, String userHint_) {
        _userHint = userHint_;
        _validValues = validValues;
    }

    public String getUserHint() {
        return _userHint;
    }

    public SComponent createEditComponent(String value_) {
        return new OrderComponent(value_);
    }

    /**
     * Joins each pair as "key:translation" and puts "|" only between entries. An empty target list
     * gives the empty string, and the pairs [a,A],[b,B] give "a:A|b:B".
     */
    public String extractEditedValue(SComponent comp_) {
        String[][] values = ((OrderComponent) comp_).getResult();
        StringBuffer buf = new StringBuffer();
        boolean isFirst = true;
        for (String[] pair : values) {
            if (!isFirst) {
                buf.append("|");
            }
            buf.append(pair[0]).append(":").append(pair[1]);
            isFirst = false;
        }
        return buf.toString();
    }

    /**
     * Splits one entry at its first colon, so "de:Deutsch:x" becomes key "de" and translation
     * "Deutsch:x". An entry without a colon serves as both key and translation, so "en" becomes
     * ["en","en"].
     */
    private String[] extractValue(String val_) {
        String[] result = new String[2];
        int colonIndex = val_.indexOf(':');
        
        if (colonIndex < 0) {
            result[1] = val_;
            result[0] = val_;
        } else {
            result[0] = val_.substring(0, colonIndex);
            result[1] = val_.substring(colonIndex+1);
        }
        return result;
    }
    
    /**
     * Null yields no pairs. StringTokenizer skips empty tokens, so "" also yields no pairs, and
     * "a:A||b" yields two pairs, ["a","A"] and ["b","b"].
     */
    private String[][] convert(String stringRepresentation_) {
        List<String[]> result = new ArrayList<String[]>();
        if (stringRepresentation_ == null) {
            return new String[0][];
        }
        StringTokenizer tokenizer = new StringTokenizer(stringRepresentation_, "|");
        while(tokenizer.hasMoreElements()) {
            String tok = tokenizer.nextToken();
            String[] nameValue = extractValue(tok);
            result.add(nameValue);
        }
        return result.toArray(new String[result.size()][]);
    }

    /**
     * Looks the template up through the class loader. An IOException while reading it is rethrown
     * as IllegalStateException, so building an OrderComponent fails with that exception.
     */
    private static STemplateLayout createTemplateLayout(String templateName_) {
        URL resource = OrderedSetTranslationEditor.class.getClassLoader().getResource(templateName_);
        try {
            return new STemplateLayout(resource);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Panel laid out by the "OrderedSetTranslationEditor.html" template. Adding moves a key out of
     * the source model and removing moves it back, so each button click keeps that key in only one
     * of the two lists.
     */
    private class OrderComponent extends SPanel {
        private static final long serialVersionUID = 1L;
        /**
         * The same model the target list shows. getResult reads it, so its element order is the
         * saved order.
         */
        private final DefaultListModel<String[]> _resultModel;
        /**
         * Whether the source list still has entries. setEnabled reads it so that enabling the
         * whole panel does not turn the add controls back on while no key is left to add.
         */
        private boolean _sourceIsEnabled;
        private final SList _source;
        private final STextField _translation;
        private final SButton _hinzu;
        private final SButton _up = new SButton("^");
        private final SButton _down = new SButton("v");
        private final SButton _weg;
        private final SList _target;

        public OrderComponent(String value_) {
            super(createTemplateLayout("OrderedSetTranslationEditor.html"));
            _translation = new STextField();
            _translation.setColumns(15);
            
            _hinzu = new SButton("Hinzufügen->");
            _weg = new SButton("^-Herausnehmen");
            final DefaultListModel<String> sourceModel;
            {
                DefaultListModel<String> model = new DefaultListModel<String>();
                for (String validValue : _validValues) {
                    model.addElement(validValue);
                }
                sourceModel = model;
            }
            final DefaultListModel<String[]> targetModel;
            {
                DefaultListModel<String[]> model = new DefaultListModel<String[]>();
                // Stored pairs enter the target in stored order. removeElement drops only the
                // first matching key from the source, and a stored key that is not among the valid
                // values is simply not found there.
                for (String[] pair : convert(value_)) {   
                    model.addElement(pair);
                    sourceModel.removeElement(pair[0]);
                }
                targetModel = model;
            }
            _resultModel = targetModel;
            
            _source = new SList(sourceModel);
            _source.setVisibleRowCount(1);
            _source.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _target = new SList(targetModel);
            // Shows each String[] pair as "key = translation".
            _target.setCellRenderer(new Renderer());
            _target.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            _hinzu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev_) {
                    int idx = _source.getSelectedIndex();                   
                    if (idx < 0) {
                        return; 
                    }
                    String modelName = sourceModel.remove(idx);
                    String modelValue = _translation.getText();
                    // A blank or whitespace-only translation falls back to the key, so adding "en"
                    // with an empty field stores ["en","en"].
                    if (modelValue == null || modelValue.trim().length() == 0) {
                        modelValue = modelName;
                    }
                    targetModel.addElement(new String[] { modelName, modelValue } );
                    _translation.setText("");
                    // Disables and hides the add controls once the last key has been moved.
                    setSourceEnabled(sourceModel.getSize() > 0);
                    // Selects the last remaining source key and the newly appended target pair, so
                    // repeated clicks work without selecting again.
                    _source.setSelectedIndex(sourceModel.getSize() - 1);
                    _target.setSelectedIndex(targetModel.getSize() - 1);
                }
            });
            
            _weg.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev_) {
                    int idx = _target.getSelectedIndex();
                    if (idx < 0) {
                        return; 
                    }
                    // The removed key goes to the end of the source list and its translation goes
                    // into the text field, so it can be edited and added again.
                    String[] pair = targetModel.remove(idx);
                    sourceModel.addElement(pair[0]);
                    _translation.setText(pair[1]);
                    setSourceEnabled(sourceModel.getSize() > 0);
                    _source.setSelectedIndex(sourceModel.getSize() - 1);
                    _target.setSelectedIndex(targetModel.getSize() - 1);
                }
            });
            
            _up.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev_) {
                    int idx = _target.getSelectedIndex();
                    // Does nothing for the first row or when no row is selected.
                    if (idx <= 0) {
                        return;
                    }
                    // Swaps the selected pair with the one above. With [A,B,C] and C selected (idx
                    // 2), the two removals at index 1 take B and then C, leaving [A]. Inserting B
                    // and then C at index 1 gives [A,C,B], and the selection follows C to index 1.
                    String[] before = targetModel.remove(idx-1);
                    String[] element = targetModel.remove(idx-1);
                    targetModel.add(idx-1, before);
                    targetModel.add(idx-1, element);
                    
                    _target.setSelectedIndex(idx-1);
                }
            });
              
            _down.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev_) {
                    int idx = _target.getSelectedIndex();
                    // Needs a selected row that has a row below it; the last index, size-1, is
                    // excluded.
                    if (idx < 0 || idx > targetModel.getSize() - 2) {
                        return;
                    }
                    // With [A,B,C] and A selected (idx 0), the two removals at 0 take A and then
                    // B. Inserting A and then B at 0 gives [B,A,C], and the selection moves to A
                    // at index 1.
                    String[] element = targetModel.remove(idx);
                    String[] after = targetModel.remove(idx);
                    targetModel.add(idx, element);
                    targetModel.add(idx, after);
                    
                    _target.setSelectedIndex(idx+1);
                }
            });          
            add(_source, "source-set");
            add(_target, "target-set");
            add(_translation, "element-name");
            add(_up, "button-up");
            add(_down, "button-down");
            add(_hinzu, "element-hinzu");
            add(_weg, "element-weg");
            
            // Starts with the add controls disabled when every valid key is already in use.
            setSourceEnabled(sourceModel.getSize() > 0);
        }
        
        /**
         * Does not change the 'display' status of components that are disabled. 
         */
        @Override
        public void setEnabled(boolean b_) {
            // The source controls are enabled only when both the panel and _sourceIsEnabled allow
            // it, while the target controls follow b_ directly.
            super.setEnabled(b_);
            setSourceElementsEnabled(_sourceIsEnabled && b_);
            setTargetElementsEnabled(b_);
        }
        private void setTargetElementsEnabled(boolean b_) {
            _up.setEnabled(b_);
            _down.setEnabled(b_);
            _weg.setEnabled(b_);
            _target.setEnabled(b_);
        }
        /**
         * Besides disabling them, this hides the add button whenever the source controls are off.
         */
        private void setSourceElementsEnabled(boolean b_) {
            _source.setEnabled(b_);
            _translation.setEnabled(b_);
            _hinzu.setEnabled(b_);
            _hinzu.setVisible(b_);
        }
        private void setSourceEnabled(boolean b_) {
            setSourceElementsEnabled(b_);
            _sourceIsEnabled = b_;
        }
        
        /**
         * Returns the target pairs in display order. The arrays are the model's own elements, not
         * copies.
         */
        public String[][] getResult() {
            String[][] result = new String[_resultModel.size()][];
            int len = _resultModel.size();
            for (int i = 0; i < len; i++) {
                result[i] = _resultModel.get(i);
            }
            return result;
        }
        
    }

    
    /**
     * Reuses one label for every row and overwrites its text on each call. Each value must be a
     * two-element String[], as the target model stores them.
     */
    private static final class Renderer implements SListCellRenderer { 
        private final SLabel label = new SLabel();

        public SComponent getListCellRendererComponent(SComponent list, Object value_, boolean isSelected, int index_) {
            String[] val = (String[]) value_;
            label.setText(val[0] + " = " + val[1]);
            return label;
        }
    }

}
