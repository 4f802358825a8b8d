package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.RunAsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;

import javax.annotation.Nullable;

/**
 * Callback of a split point that handles a failed code download in one place: the failure is
 * logged and shown to the user in an error popup. Subclasses implement onSuccess.
 */
public abstract class ErrorHandlingRunAsyncCallback implements RunAsyncCallback {

	@Nullable
	private final ClientFactory _clientFactory;

	/**
	 * Uses the popup helper and logger of the client factory.
	 */
	protected ErrorHandlingRunAsyncCallback() {
		this(null);
	}

	/**
	 * Null means the client factory singleton.
	 */
	@SuppressWarnings("deprecation")
	protected ErrorHandlingRunAsyncCallback(@Nullable final ClientFactory clientFactory) {
		_clientFactory = clientFactory != null ? clientFactory : ClientFactoryImpl.INSTANCE;
	}

	@Override
	public void onFailure(final Throwable reason) {
		_clientFactory.clientLogger().error("code download failed: " + reason, reason);
		_clientFactory.popupHelper().showErrorPopup(reason);
	}
}
