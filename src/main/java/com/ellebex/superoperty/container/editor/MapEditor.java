/*
 * Edits a string-to-string map as a three-column grid of key label, value field and remove button,
 * followed by a key field and an add button. The _textFields map is the model; update clears the
 * panel and rebuilds every row from it, and each add or remove changes the map and then calls
 * update. getValue reads the current text of each field into an immutable map.
 */
package com.ellebex.superoperty.container.editor;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Map.Entry;

import org.wings.SButton;
import org.wings.SGridLayout;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STextField;
import org.wings.border.SLineBorder;

public class MapEditor extends SPanel {

	private static final long serialVersionUID = 1L;

	private final STextField _keyTextField = new STextField();

	private final SButton _addButton = new SButton("add") {

		private static final long serialVersionUID = 1L;

		{
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					final String key = _keyTextField.getText();
					// Adding an existing key does nothing and keeps the typed key; an empty key is
					// accepted once like any other.
					if (!_textFields.containsKey(key)) {
						_textFields.put(key, createNewTextField(""));
						_keyTextField.setText("");
						update();
					}
				}
			});
		}
	};

	private final Map<String, STextField> _textFields = Maps.newHashMap();

	private String _removeButtonText;

	private Color _textFieldColor;

	public MapEditor(Map<String, String> existing) {
		super(new SGridLayout(3));
		for (final Entry<String, String> entry : existing.entrySet()) {
			_textFields.put(entry.getKey(), createNewTextField(entry.getValue()));
		}
		update();
	}

	/**
	 * The argument is the field's initial text, the entry's value.
	 */
	private STextField createNewTextField(final String key) {
		final STextField result = new STextField(key);
		applyTextFieldAttributes(result);
		return result;
	}

	private void applyTextFieldAttributes(final STextField textField) {
		// A null colour leaves the field with no border.
		final SLineBorder border = _textFieldColor != null
				? new SLineBorder(_textFieldColor, 2)
				: null;
		textField.setBorder(border);
	}

	public ImmutableMap<String, String> getValue() {
		final ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
		for (final Entry<String, STextField> entry : _textFields.entrySet()) {
			result.put(entry.getKey(), entry.getValue().getText());
		}
		return result.build();
	}

	private void update() {
		removeAll();
		// Rows follow HashMap iteration order, not insertion order.
		for (final Entry<String, STextField> entry : _textFields.entrySet()) {
			final String key = entry.getKey();
			add(new SLabel(key));
			add(entry.getValue());
			// The button text stays null until setRemoveButtonText is called, which rebuilds the
			// rows with the new label.
			add(new SButton(_removeButtonText) {
				private static final long serialVersionUID = 1L;

				{
					addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							_textFields.remove(key);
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
		_textFieldColor = color;
		// Restyles existing fields; fields created later pick up the colour through
		// createNewTextField.
		for (final STextField textField : _textFields.values()) {
			applyTextFieldAttributes(textField);
		}
	}

	public void setKeyTextFieldColor(final Color color) {
		_keyTextField.setBorder(new SLineBorder(color, 2));
	}

	public void setKeyTextFieldSize(final int size) {
		_keyTextField.setColumns(size);
	}

	public void setAddButtonText(final String s) {
		_addButton.setText(s);
	}

	public void setRemoveButtonText(final String s) {
		_removeButtonText = s;
		update();
	}

}
