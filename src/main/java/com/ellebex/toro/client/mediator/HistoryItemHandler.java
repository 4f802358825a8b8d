package com.ellebex.toro.client.mediator;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.PopupPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A handler for a HistoryToken. To add a new HistoryItemHandler: - create a
 * class implementing this interface - register the implementation in
 * {@link HistoryHandlerForToken}
 */
public interface HistoryItemHandler {

	/**
	 * Receives the result of
	 * {@link HistoryItemHandler#createWidget(ClientFactory, HistoryTokenState, WidgetCreatedCallback, PageTitleCallback)}.
	 */
	@ParametersAreNonnullByDefault
	public static interface WidgetCreatedCallback {

		/** To be called if a widget was successfully created */
		public void onWidgetCreated(final IsWidget widget);

		/** To be called if a popup was successfully created */
		public void onPopupCreated(final PopupPanel widget);

		/** To be called if the creation failed */
		public void onCreationFailed(@Nonnull final Throwable t);
	}

	/**
	 * To be implemented by {@link HistoryItemHandler HistoryItemHandlers} to
	 * obtain a Widget for a given token.
	 *
	 * @param clientFactory
	 *            The client factory.
	 * @param newTokenState
	 *            Current token state.
	 * @param onCreation
	 *            Receives the created widget or popup.
	 * @param widgetTitleCallback
	 *            Implementors can return a title for the widget that
	 *            should be created.
	 */
	public void createWidget(@Nonnull ClientFactory clientFactory, @Nonnull HistoryTokenState newTokenState,
			@Nonnull WidgetCreatedCallback onCreation, @Nonnull PageTitleCallback widgetTitleCallback);

	/**
	 * @return the parameter types of this handler.
	 */
	@Nonnull
	public String getParamTypes();

	/**
	 * @return the default parameters of this handler, or {@code null}
	 */
	@CheckForNull
	public Object[] getDefaultParams();

	/**
	 * Receives the decision whether a change of only the hash of the history item needs the page
	 * to be created again.
	 */
	public static interface NeedsReloadWhenHashChangedCallback {

		/** The page has to be created again. */
		public void reload();

		/** The page stays; the given element is scrolled into view. */
		public void scrollToElement(@Nonnull com.google.gwt.dom.client.Element element);
	}

	/**
	 * Called when only the hash of the history item changed. By default the page is created again.
	 */
	public default void needsReloadWhenHashChanged(@Nonnull final HistoryTokenState state,
			@Nonnull final NeedsReloadWhenHashChangedCallback callback) {
		callback.reload();
	}
}
