package com.ellebex.toro.common.presentation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.logging.client.ClientLogger;

import javax.annotation.Nullable;

/**
 * Callback of a remote call that handles failures in one place: the failure is logged and shown
 * to the user in an error popup. Subclasses implement handleSuccess and may override
 * handleFailure, calling super for the default handling.
 */
public abstract class ErrorHandlingAsyncCallback<T> implements AsyncCallback<T> {

	@Nullable
	private final PopupHelper _popupHelper;
	@Nullable
	private final ClientLogger _clientLogger;

	/**
	 * Uses the popup helper and logger of the client factory.
	 */
	public ErrorHandlingAsyncCallback() {
		this(null, null);
	}

	public ErrorHandlingAsyncCallback(final ClientFactory clientFactory) {
		this(clientFactory.popupHelper(), clientFactory.clientLogger());
	}

	/**
	 * Null for either one means the one of the client factory.
	 */
	@SuppressWarnings("deprecation")
	public ErrorHandlingAsyncCallback(@Nullable final PopupHelper popupHelper,
			@Nullable final ClientLogger clientLogger) {
		_popupHelper = popupHelper != null ? popupHelper : ClientFactoryImpl.INSTANCE.popupHelper();
		_clientLogger = clientLogger != null ? clientLogger : ClientFactoryImpl.INSTANCE.clientLogger();
	}

	@Override
	public void onSuccess(final T result) {
		handleSuccess(result);
	}

	@Override
	public void onFailure(final Throwable caught) {
		handleFailure(caught);
	}

	public abstract void handleSuccess(T result);

	/**
	 * Logs the failure and shows it in an error popup.
	 */
	public void handleFailure(final Throwable cause) {
		_clientLogger.error("remote call failed: " + cause, cause);
		_popupHelper.showErrorPopup(cause);
	}
}
