package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBox;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The suggest box of the common look: a {@link SuggestBox} with the "jc-suggest-box" style whose
 * suggestion popup can carry extra styles, e.g. to show above a modal box.
 */
public class JCSuggestBox extends SuggestBox {

	private static final String PLACEHOLDER_ATTRIBUTE = "placeholder";

	/**
	 * Gives access to the popup of the suggestions, which the default display keeps protected.
	 */
	private static final class JCSuggestionDisplay extends DefaultSuggestionDisplay {

		void setPopupStyleName(final String styleName, final boolean add) {
			getPopupPanel().setStyleName(styleName, add);
		}
	}

	public JCSuggestBox(@Nonnull final SuggestOracle oracle) {
		super(oracle, new TextBox(), new JCSuggestionDisplay());
		addStyleName("jc-suggest-box");
	}

	/**
	 * Adds the style to the popup of the suggestions, or removes it if add is false.
	 */
	public void setSuggestPopupStyleName(@Nonnull final String styleName, final boolean add) {
		((JCSuggestionDisplay)getSuggestionDisplay()).setPopupStyleName(styleName, add);
	}

	/**
	 * Shows the text in the empty input; null removes it.
	 */
	public void setPlaceholder(@Nullable final String placeholder) {
		if (placeholder == null) {
			getValueBox().getElement().removeAttribute(PLACEHOLDER_ATTRIBUTE);
		} else {
			getValueBox().getElement().setAttribute(PLACEHOLDER_ATTRIBUTE, placeholder);
		}
	}
}
