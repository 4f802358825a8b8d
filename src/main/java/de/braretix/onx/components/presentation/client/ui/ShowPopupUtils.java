package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;

/**
 * Shows popups so that they fit the window: after showing, a content taller than the window gets a
 * maximal height and scrolls.
 */
public final class ShowPopupUtils {

	/**
	 * Space kept free above and below a popup, in pixels.
	 */
	private static final int WINDOW_MARGIN_PX = 40;

	/**
	 * The actual show call of the popup (show, center, ...).
	 */
	public interface ShowPopupCallback {
		void action();
	}

	private ShowPopupUtils() {
	}

	public static void showPopupAction(@Nonnull final PopupPanel popup, @Nonnull final Widget content,
			@Nonnull final ShowPopupCallback callback) {
		callback.action();
		final int maxHeight = Window.getClientHeight() - 2 * WINDOW_MARGIN_PX;
		if (popup.isShowing() && maxHeight > 0 && content.getOffsetHeight() > maxHeight) {
			content.getElement().getStyle().setProperty("maxHeight", maxHeight, Unit.PX);
			content.getElement().getStyle().setOverflowY(Overflow.AUTO);
		}
	}
}
