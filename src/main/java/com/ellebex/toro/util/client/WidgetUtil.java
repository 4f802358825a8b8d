package com.ellebex.toro.util.client;

import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Collection of widget utility functions
 */
public final class WidgetUtil {

	public static final boolean IS_AFTER_LAUNCH = false;

    /** Constructor */
    private WidgetUtil() {
        // avoid instantiation of class
    }

    /**
     * Open popup with string message
     *
     * @param messageType the popup message type
     * @param message message to display
     * @param closeHandler gets called when the popup is closed
     * @return the shown popup, or null if the message is empty or another popup is shown
     */
    @CheckForNull
	public static JCDialogBox showPopUp(final int messageType,
            @Nonnull final String message, @Nullable final CloseHandler<PopupPanel> closeHandler) {

        // A blank message shows nothing and returns null, so the close handler is never attached.
        if (!ClientStringUtil.hasText(message)) {
            LoggingUtil.warn("Got empty message for Popup", null);
            return null;
        }
        // Null while a previous popup is still shown; the message is then dropped.
        MessagePopup dialog = getFakeSingletonMessageBox();
        if (dialog != null) {
	        dialog.setType(messageType);
	        dialog.setMessage(message);
	        if (closeHandler != null) {
	        	dialog.addCloseHandler(closeHandler);
	        }
	        dialog.show();
        }
        return dialog;
    }

    /**
     * Open popup with string message
     *
     * @param messageType the popup message type
     * @param message message to display
     * @return the shown popup
     */
    @CheckForNull
	public static JCDialogBox showPopUp(final int messageType, final String message) {

        return showPopUp(messageType, message, null);
    }

    /**
     * Open popup with widget message
     *
     * @param messageType the popup message type
     * @param message widget to display
     * @return the shown popup
     */
    @CheckForNull
	public static JCDialogBox showPopUp(final int messageType, final Widget message) {

        MessagePopup dialog = getFakeSingletonMessageBox();
        if (dialog != null) {
	        dialog.setType(messageType);
	        dialog.setMessage(message);
	        dialog.show();
        }
        return dialog;
    }

    /**
     * A link that runs the click handler without creating a history item.
     *
     * @param text the link text
     * @param clickHandler called on a click of the link
     * @return the new link
     */
    @Nonnull
    public static Anchor insertNoHistoryHyperlink(@Nonnull final String text, @Nonnull final ClickHandler clickHandler) {
        // An anchor created with text only gets the no-op href "javascript:;", so the browser
        // does not navigate.
        final Anchor link = new Anchor(text);
        link.addStyleName("no-history-link");
        link.addClickHandler(clickHandler);
        return link;
    }

    /** Singleton Popup to prevent stacked popups on repeated error conditions. */
    private static volatile MessagePopup _popupSingleton = null;

    /** Returns a new message popup, or null while the previous one is still shown. */
    public static MessagePopup getFakeSingletonMessageBox() {
    	// A fresh popup is built whenever none is showing, so close handlers added to earlier
    	// popups never carry over.
    	if (_popupSingleton == null) {
    		_popupSingleton = new MessagePopup(false, true);
    		return _popupSingleton;
    	}
    	if (_popupSingleton.isShown()) {
    		return null;
    	}
    	_popupSingleton = new MessagePopup(false, true);
    	return _popupSingleton;
    }

    public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(
			final String[] texts,
			final Map<String, ? extends IsWidget> widgets,
			final P panel) {
		// Blank parts are skipped; a part equal to a map key becomes that widget, and anything
		// else becomes plain text.
		for (String text : texts) {
			if (!StringUtil.isBlank(text)) {
				final IsWidget widget = widgets.get(text);
				if (widget != null) {
					panel.add(widget);
				} else {
					panel.add(new InlineLabel(text));
				}
			}
		}
		return panel;
	}

	/**
	 * One-character separator that splits translated text into text parts and widget-key parts.
	 */
	public static final String SEP = (char) 65535 + "";

	public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(
			final String text,
			final Map<String, ? extends IsWidget> widgets,
			final P panel) {
		// Example: "Click " + getWrappedKey(0) + " now" splits into "Click ", "key_w_0" and "
		// now", which yields label, widget, label.
		return i18nLinkedText(text.split(SEP), widgets, panel);
	}

	public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(
			final Iterator<? extends IsWidget> widgets,
			final String text,
			final P panel) {
		final Map<String, IsWidget> map =
				new HashMap<String, IsWidget>();
		int i = 0;
		// Widgets are keyed by position: the first is "key_w_0", the second "key_w_1".
		for (; widgets.hasNext(); i++) {
			map.put(getKey(i), widgets.next());
		}
		return i18nLinkedText(text, map, panel);
	}

	@ParametersAreNonnullByDefault
	public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(
			final Iterable<? extends IsWidget> widgets,
			final String text,
			final P panel) {
		return i18nLinkedText(widgets.iterator(), text, panel);

	}

	/**
	 * Like the variant taking an Iterable: the first widget replaces key 0, the second key 1.
	 */
	@ParametersAreNonnullByDefault
	public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(
			final String text,
			final P panel,
			final IsWidget... widgets) {
		return i18nLinkedText(Arrays.asList(widgets), text, panel);
	}

	public static String getKey(final int i) {
		return KEY_PREFIX + i;
	}

	public static String getWrappedKey(final int i) {
		return wrapKey(getKey(i));
	}

	public static String wrapKey(final String key) {
		return SEP + key + SEP;
	}

	private static final String KEY_PREFIX = "key_w_";

	private static final String LINK_START = "<a>";

	private static final String LINK_END = "</a>";

}
