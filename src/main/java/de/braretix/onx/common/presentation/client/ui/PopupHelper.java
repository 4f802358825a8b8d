/*
 * Converts a failure into a localized error message and shows it in an error popup. The type
 * checks run in a fixed order, and the first match chooses the message. Failures that match none
 * of them are logged as a warning and produce no popup. Text taken from the exception itself is
 * HTML-escaped before it goes into the HTML popup.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.IllegalEmailException;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.ui.HTML;

import de.braretix.onx.common.shared.i18n.I18nServiceException;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.container.shared.model.ValueEmptyException;
import de.braretix.onx.container.shared.model.ValueTooLargeException;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PopupHelper {

	private final LocalizedMessages _localizedMessages;

	public PopupHelper(final LocalizedMessages localizedMessages) {
		_localizedMessages = localizedMessages;
	}

	public void showErrorPopup(final Throwable cause) {

		final String msg;

		final int errorType = 1;

		// An exception that matches several of these types gets the message of the first branch it
		// matches, so the general ServiceException check sits after the specific ones.
		if (cause instanceof PermissionDeniedException) {
			// A non-empty exception message is escaped and added in parentheses. For example,
			// "a<b" becomes the no-permission text followed by " (a&lt;b)".
			if (cause.getLocalizedMessage() != null && cause.getLocalizedMessage().length() > 0) {
				msg = _localizedMessages.basicConstants().noPermission() + " ("
						+ SafeHtmlUtils.htmlEscape(cause.getLocalizedMessage()) + ")";
			} else {
				msg = _localizedMessages.basicConstants().noPermission();
			}
		} else if (cause instanceof WrongPasswordException) {
			msg = I18nMediator.EXCEPTION.wrongPasswordSupplied();

		} else if (cause instanceof IncompatibleRemoteServiceException) {
			// Only this case is logged at error level with the stack trace. The popup is still
			// shown.
			logWithTrace("incompatible remote service", cause);
			msg = I18nMediator.EXCEPTION.incompatibleRemoteService();

		} else if (cause instanceof IllegalEmailException) {
			final IllegalEmailException e = (IllegalEmailException)cause;

			// The email and the pattern are both escaped, and escape passes null through
			// unchanged.
			msg = I18nMediator.EXCEPTION_MSG
					.illegalEmail(escape(e.getEmail()), escape(e.getPattern()));

		} else if (cause instanceof InvalidIdServiceException) {
			msg = I18nMediator.EXCEPTION
					.objectDoesntExist();

		} else if (cause instanceof I18nServiceException) {
			// The resolved message is used as it is, without escaping.
			msg = I18nMediator.resolveMessage(((I18nServiceException)cause).getI18nMessage());

		} else if (cause instanceof ValueTooLargeException) {
			msg = I18nMediator.EXCEPTION.valueTooLarge();
		} else if (cause instanceof ValueEmptyException) {
			msg =  I18nMediator.EXCEPTION.valueEmpty();
		} else if (cause instanceof ServiceException) {
			logWarn("handleFailure", cause);
			// Inside HTML the newline is ordinary whitespace, so under default white-space rules
			// it does not start a new line.
			msg = I18nMediator.EXCEPTION.serviceException() +
					"\n" + escape(cause.getMessage());

		} else {
			logWarn("handleFailure", cause);
			// Any other throwable only produces a warning in the log. The user sees no popup.
			return;
		}

		// msg is interpreted as HTML, which is why the parts taken from exceptions are escaped
		// above.
		WidgetUtil.showPopUp(errorType, new HTML(msg));
	}

	private static String escape(@javax.annotation.Nullable final String text) {
		return text == null ? null : SafeHtmlUtils.htmlEscape(text);
	}

	private void logWarn(final String string, final Throwable e) {
		// The log text combines the label, the exception's toString and its message. For example:
		// "handleFailure threw a X: msg".
		LoggingUtil.warn(this, string + " threw a " + e + ": " + e.getMessage());
	}

	private void logWithTrace(final String s, final Throwable e) {
		// The throwable itself is also passed to the logger, so its stack trace can be recorded.
		LoggingUtil.error(this, s + " threw a " + e + ": " + e.getMessage(), e);
	}
}
