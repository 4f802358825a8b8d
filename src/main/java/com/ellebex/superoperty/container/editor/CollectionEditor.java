/*
 * Offers a tabbed editor for a collection held as one delimited string, with a list tab of
 * per-element rows and a raw text tab, both on a CollectionConverter. createEditComponent builds
 * the UI from a string, and extractEditedValue reads the string back from whichever tab is
 * selected. Every edit (add, remove, tab switch) joins the current view into a string, reparses it
 * through the converter and rebuilds both views, so row numbering and the text area stay
 * consistent.
 */
package com.ellebex.superoperty.container.editor;

import com.ellebex.superoperty.container.CollectionConverter;
import com.ellebex.superoperty.editor.UIEditorFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.wings.SButton;
import org.wings.SComponent;
import org.wings.SGridLayout;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STabbedPane;
import org.wings.STextArea;

public class CollectionEditor implements UIEditorFactory {

	protected SComponent _myEditorUI;

	protected String _userHint;

	protected CollectionConverter _myConverter;

	/**
	 * The converter given here is used both for parsing inside each UI and for the separator when
	 * joining values.
	 */
	public CollectionEditor(final String userHint, final CollectionConverter myConverter) {
		super();
		this._userHint = userHint;
		this._myConverter = myConverter;
	}

	@Override
	public SComponent createEditComponent(final String value) {
		return new CollectionEditorUI(this._myConverter, value);
	}

	@Override
	public String extractEditedValue(final SComponent comp) {
		// The cast requires a component made by createEditComponent; any other component type
		// throws ClassCastException.
		final CollectionEditorUI collectionEditorUI = (CollectionEditorUI) comp;
		return collectionEditorUI.getStringRepresentation();
	}

	@Override
	public String getUserHint() {
		return this._userHint;
	}

	/**
	 * Tab 0 is the list view and tab 1 the text view, set by the order of the add calls at the end
	 * of the constructor.
	 */
	protected class CollectionEditorUI extends STabbedPane {
		/**
		 * One row with a label, a one-line text area and a button; both list entries and the "add"
		 * row use it.
		 */
		private class ElementItem extends SPanel {
			private static final long serialVersionUID = -7296010642425081243L;

			private final SLabel _title = new SLabel();

			private final STextArea _value = new STextArea();

			private final SButton _button = new SButton();

			public ElementItem(final String value, final String buttonText,
					final String title) {
				super();
				this.setLayout(new SGridLayout(3));
				this._value.setColumns(35);
				this._value.setRows(1);
				this._value.setText(value);
				this._button.setText(buttonText);
				this._title.setText(title);
				this._title.setHorizontalAlignment(50);
				this.add(this._title);
				this.add(this._value);
				this.add(this._button);
			}

			public String getValue() {
				return this._value.getText();
			}

			public void setValue(String value) {
				_value.setText(value);
			}

			public void addActionListener(final ActionListener listener) {
				this._button.addActionListener(listener);
			}
		}

		private class RemoveActionListener implements ActionListener {
			private final SPanel _parent;

			private final SComponent _element;

			public RemoveActionListener(SPanel parent, SComponent element) {
				_parent = parent;
				_element = element;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// Rebuilding from the remaining rows renumbers their labels and refreshes the text
				// area.
				_parent.remove(_element);
				updateFromString(getValueStringFromList());
			}
		}

		private static final long serialVersionUID = -4401500756619708140L;

		CollectionConverter _converter;

		final SPanel _textviewPanel = new SPanel(new SGridLayout(1));

		final STextArea _valueTextArea = new STextArea(20, 35);

		final SPanel _listViewPanel = new SPanel(new SGridLayout(1));

		final SPanel _listPanel = new SPanel(new SGridLayout(1));

		final ElementItem _addTextField = new ElementItem("", "add", "New value:");

		private int _selectedIndexBeforeDisabled = -1;

		public CollectionEditorUI(final CollectionConverter _converter, final String value) {
			super();
			this._converter = _converter;
			setLayout(new SGridLayout(1));
			// keeps list view and text view in sync when the tab changes
			addChangeListener(new ChangeListener() {
				// Stays null until the first change event, so the first selection only records the
				// index and does no sync.
				private Integer _lastSelectedIndex = null;

				@Override
				public void stateChanged(ChangeEvent e) {
					if (_lastSelectedIndex != null
							&& getSelectedIndex() != _lastSelectedIndex.intValue()) {
						if (getSelectedIndex() == 0) {
							// Switching to the list view parses the text the user typed; switching
							// away joins the rows instead.
							updateFromString(_valueTextArea.getText());
						} else {
							updateFromString(getValueStringFromList());
						}
					}
					_lastSelectedIndex = getSelectedIndex();
				}
			});
			// Runs before the tabs are added, which fills the rows and the text area from the
			// initial value.
			updateFromString(value);

			this._addTextField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Reads from the active tab, so typed but unsynced text in the text view is
					// kept; if the list held "a" and "b" with separator ";", adding "c" gives
					// "a;b;c".
					String values = getStringRepresentation();
					if (values != null && values.trim().length() != 0) {
						values += CollectionEditor.this._myConverter.getSeparator() + CollectionEditorUI.this._addTextField.getValue();
					} else {
						values = CollectionEditorUI.this._addTextField.getValue();
					}
					CollectionEditorUI.this._addTextField.setValue("");
					updateFromString(values);
				}
			});
			this._listViewPanel.add(this._listPanel);
			this._listViewPanel.add(this._addTextField);
			this.add(this._listViewPanel, "Listen-Ansischt");
			this._textviewPanel.add(this._valueTextArea);
			this.add(this._textviewPanel, "Text-Ansischt");
		}

		@Override
		public void setEnabled(final boolean enabled) {
			// while disabled the text view is shown; the previous tab is restored on enable
			if (!enabled) {
				_selectedIndexBeforeDisabled = getSelectedIndex();
				setSelectedIndex(1);
			} else if (_selectedIndexBeforeDisabled >= 0) {
				setSelectedIndex(_selectedIndexBeforeDisabled);
			}
			this._valueTextArea.setEnabled(enabled);
			super.setEnabled(enabled);
		}

		/**
		 * Each row gets a remove button bound to itself; the label shows its zero-based position,
		 * such as "0: ".
		 */
		private void updateFromArray(final String[] array) {
			this._listPanel.removeAll();
			for (int i = 0; i < array.length; i++) {
				ElementItem element = new ElementItem(array[i], "remove",
						String.valueOf(i) + ": ");
				element.addActionListener(new RemoveActionListener(_listPanel, element));
				this._listPanel.add(element);
			}
			this._valueTextArea.setText(getValueStringFromList());
		}

		private void updateFromString(final String stringRepresentation) {
			// Goes through the converter so that splitting, and whatever it does to empty or blank
			// input, matches the converter's rules.
			updateFromArray(this._converter.convertToCollection(
					stringRepresentation).toArray(new String[] {}));
		}

		public String getValueStringFromList() {
			StringBuilder result = new StringBuilder();
			String separator = "";
			// Only ElementItem rows count; the separator goes before every item except the first,
			// so two rows "x" and "y" give "x", separator, "y".
			for (SComponent component : this._listPanel.getComponents()) {
				if (component instanceof ElementItem) {
					ElementItem tArea = (ElementItem) component;
					result.append(separator);
					result.append(tArea.getValue());
					separator = CollectionEditor.this._myConverter.getSeparator();
				}
			}
			return result.toString();
		}

		public String getStringRepresentation() {
			if (getSelectedIndex() == 0) {
				return getValueStringFromList();
			} else {
				return this._valueTextArea.getText();
			}
		}

	}
}
