package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A message shown inline, next to the field it is about. It is hidden until {@link #show(InlineType)}
 * is called; the type decides its look.
 */
public class InlineFeedbackWidget extends Composite {

	public enum InlineType {
		ERROR("inline-feedback-error"), WARNING("inline-feedback-warning"), SUCCESS("inline-feedback-success"),
		INFO("inline-feedback-info");

		private final String _styleName;

		InlineType(@Nonnull final String styleName) {
			_styleName = styleName;
		}

		@Nonnull
		public String getStyleName() {
			return _styleName;
		}
	}

	private final Label _message = new Label();

	@Nullable
	private InlineType _type;

	public InlineFeedbackWidget() {
		initWidget(_message);
		setStyleName("inline-feedback");
		setVisible(false);
	}

	public void setMessage(@Nullable final String message) {
		_message.setText(message);
	}

	public String getMessage() {
		return _message.getText();
	}

	/**
	 * Shows the message with the look of the given type; the look of an earlier type is removed.
	 */
	public void show(@Nonnull final InlineType type) {
		if (_type != null) {
			removeStyleName(_type.getStyleName());
		}
		_type = type;
		addStyleName(type.getStyleName());
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}
}
