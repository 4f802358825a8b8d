package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A modal dialog with a title, a content panel, an error area, a progress indicator and a footer.
 * Callers fill {@link #getContent()} and {@link #getFooter()}; the dialog stays hidden until
 * {@link #show()}.
 */
public class JCModalBox extends JCDialogBox {

	private static final String STYLE = "jc-modal-box";

	private final FlowPanel _content = new FlowPanel();

	private final FlowPanel _errors = new FlowPanel();

	private final WaitSpinner _progressIndicator = new WaitSpinner();

	private final FlowPanel _footer = new FlowPanel();

	public JCModalBox(@Nullable final String title) {
		super(false, true, title);
		getElement().addClassName(STYLE);

		final FlowPanel body = new FlowPanel();
		_errors.setStyleName("jc-modal-box-errors");
		_errors.setVisible(false);
		body.add(_errors);
		_content.setStyleName("jc-modal-box-content");
		body.add(_content);
		_progressIndicator.setVisible(false);
		body.add(_progressIndicator);
		setContent(body);

		_footer.setStyleName("jc-modal-box-footer");
		setFooter(_footer);
	}

	@Nonnull
	public FlowPanel getContent() {
		return _content;
	}

	@Nonnull
	public FlowPanel getFooter() {
		return _footer;
	}

	/**
	 * Adds a link to the footer that closes the dialog without its action.
	 */
	public void addCancelLink(@Nullable final String text) {
		final Anchor cancel = new Anchor(text != null ? text : I18nMediator.BASIC_CONSTANTS.cancel());
		cancel.setHref("javascript:;");
		cancel.addStyleName("jc-modal-box-cancel");
		cancel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				event.preventDefault();
				hideWithoutAction();
			}
		});
		_footer.add(cancel);
	}

	/**
	 * Shows or hides the progress indicator; while it shows, the footer cannot be used.
	 */
	public void showProgressIndicator(final boolean show) {
		_progressIndicator.setVisible(show);
		_footer.setVisible(!show);
	}

	/**
	 * Adds an error message above the content.
	 */
	public void error(@Nonnull final String message) {
		final Label error = new Label(message);
		error.addStyleName("error-message");
		_errors.add(error);
		_errors.setVisible(true);
	}

	public void clearErrors() {
		_errors.clear();
		_errors.setVisible(false);
	}
}
