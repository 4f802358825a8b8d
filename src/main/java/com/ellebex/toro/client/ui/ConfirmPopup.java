package com.ellebex.toro.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HTML;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A modal question with a confirm and a cancel button. Either button closes the popup before its
 * handler runs; closing by the close icon runs neither.
 */
public class ConfirmPopup extends JCDialogBox {

	private ConfirmPopup(@Nonnull final String question, @Nonnull final ClickHandler onConfirm,
			@Nullable final ClickHandler onCancel, @Nonnull final String confirmText,
			@Nonnull final String cancelText) {
		super(false, true);
		addStyleName("confirm-popup");
		setContent(new HTML(question));
		addButton(new JCButton(cancelText, new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				hide();
				if (onCancel != null) {
					onCancel.onClick(event);
				}
			}
		}));
		addButton(new JCButton(confirmText, new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				hide();
				onConfirm.onClick(event);
			}
		}));
	}

	/**
	 * A popup asking the question, with the usual "OK" and "Cancel" texts; cancel only closes it.
	 * The popup is not shown yet.
	 */
	@Nonnull
	public static ConfirmPopup makeConfirmPopup(@Nonnull final String question, @Nonnull final ClickHandler onConfirm) {
		return new ConfirmPopup(question, onConfirm, null, I18nMediator.BASIC_CONSTANTS.ok(), I18nMediator.BASIC_CONSTANTS.cancel());
	}

	/**
	 * A popup with own button texts and a handler for cancel. The popup is not shown yet.
	 */
	@Nonnull
	public static ConfirmPopup makeConfirmPopup(@Nonnull final String question, @Nonnull final ClickHandler onConfirm,
			@Nullable final ClickHandler onCancel, @Nonnull final String confirmText, @Nonnull final String cancelText) {
		return new ConfirmPopup(question, onConfirm, onCancel, confirmText, cancelText);
	}
}
