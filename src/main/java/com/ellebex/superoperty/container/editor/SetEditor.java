/*
 * Edits a set of strings in a two-column grid: each entry is a text field beside its own remove
 * button, and a final row holds the key field and the add button. The _textFields list is the
 * model, and update() rebuilds the whole panel from it after each add, each removal or a change of
 * the remove-button label. getValue reads the current texts back, so text typed into the fields
 * counts without any extra step.
 */
package com.ellebex.superoperty.container.editor;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wings.SButton;
import org.wings.SGridLayout;
import org.wings.SPanel;
import org.wings.STextField;
import org.wings.border.SLineBorder;

/**
 * A component for editing String-sets.
 */
public class SetEditor extends SPanel {

  private static final long serialVersionUID = 1L;

  private final STextField _keyTextField;

  private final SButton _addButton;

  /**
   * Ordered model of entry fields; its order is the row order and the order in which getValue adds
   * values.
   */
  private final LinkedList<STextField> _textFields;

  /**
   * Null until setRemoveButtonText, which relabels by rebuilding all rows.
   */
  private String _removeButtonText;

  private Color _textFieldColor;

  public SetEditor(final Set<String> existing) {
    super(new SGridLayout(2));
    _textFields = Lists.newLinkedList();
    _keyTextField = new STextField();
    _addButton = new SButton("add") {
      private static final long serialVersionUID = 1L;

      {
        this.addActionListener(new ActionListener() {

          @Override
          public void actionPerformed(final ActionEvent e) {
            // The key field is not cleared, and a blank key still adds a row; getValue skips it
            // later.
            final String key = _keyTextField.getText();
            _textFields.add(createNewTextField(key));
            update();
          }
        });
      }
    };

    for (final String key : existing) {
      _textFields.add(createNewTextField(key));
    }
    update();
  }

  private STextField createNewTextField(final String key) {
    final STextField result = new STextField(key);
    applyTextFieldAttributes(result);
    return result;
  }

  private void applyTextFieldAttributes(final STextField textField) {
    // A null color removes the border instead of drawing one.
    final SLineBorder border = _textFieldColor != null ? new SLineBorder(
        _textFieldColor, 2) : null;
    textField.setBorder(border);
  }

  public ImmutableSet<String> getValue() {
    final ImmutableSet.Builder<String> result = ImmutableSet.builder();
    for (final STextField textField : _textFields) {
      final String text = textField.getText();
      // Blank entries are dropped and duplicates collapse to the first, e.g. "a", " ", "a" gives
      // {a}.
      if (StringUtils.isNotBlank(text)) {
        result.add(text);
      }
    }
    return result.build();
  }

  private void update() {
    // Clearing first keeps rows from appearing twice; the key field and add button are added last
    // so they stay on the bottom row.
    removeAll();
    for (final STextField entry : _textFields) {

      add(entry);
      add(new SButton(_removeButtonText) {

        private static final long serialVersionUID = 1L;

        {
          this.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
              _textFields.remove(entry);
              update();
            }
          });
        }
      });
    }
    add(_keyTextField);
    add(_addButton);
  }

  public void setTextFieldColor(final Color color) {
    this._textFieldColor = color;
    applyTextFieldAttributes();
  }

  private void applyTextFieldAttributes() {
    for (final STextField entry : _textFields) {
      applyTextFieldAttributes(entry);
    }
  }

  public void setKeyTextFieldColor(final Color color) {
    _keyTextField.setBorder(new SLineBorder(color, 2));
  }

  public void setKeyTextFieldSize(final int size) {
    _keyTextField.setColumns(size);

  }

  public void setAddButtonText(final String text) {
    _addButton.setText(text);
  }

  public void setRemoveButtonText(final String text) {
    this._removeButtonText = text;
    update();
  }

}
