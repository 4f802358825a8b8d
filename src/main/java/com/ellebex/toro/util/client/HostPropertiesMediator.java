package com.ellebex.toro.util.client;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;

import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public final class HostPropertiesMediator {

	private final HostPropertiesControllerAsync _hostPropertiesProxy;

	/**
	 * Built eagerly when the class loads, so the proxy is created only once.
	 */
	public final static HostPropertiesMediator INSTANCE = new HostPropertiesMediator();

	private HostPropertiesBean _hostPropertiesBean;

	private HostPropertiesMediator() {
		_hostPropertiesBean = null;
		_hostPropertiesProxy = GWT.create(HostPropertiesController.class);
		UrlUtil.setRemoteServiceUrl(_hostPropertiesProxy, HostPropertiesController.URL);
	}

	/**
	 * Null until a load has succeeded.
	 */
	public static HostPropertiesBean getHostPropertiesBean() {
		return INSTANCE._hostPropertiesBean;
	}

	/**
	 * The client configuration of the entity type; the fallback configuration while the host
	 * properties are not loaded or when they have none for the type.
	 */
	@Nonnull
	public static ClientEntityConfig getClientEntityConfig(@Nonnull final EntityType entityType) {
		final HostPropertiesBean bean = INSTANCE._hostPropertiesBean;
		final ClientEntityConfig config =
				bean != null && bean.getClientEntityConfig() != null ? bean.getClientEntityConfig(entityType) : null;
		return config != null ? config : FallbackClientEntityConfig.INSTANCE;
	}

	public void loadHostPropertyBean(final Callback callback) {
		_hostPropertiesProxy.getHostPropertiesBean(new AsyncCallback<HostPropertiesBean>() {

			// Kept on the callback instance, which is sent again on retry, so the count carries
			// over: at most three retries, four attempts in total.
			int _try = 0;

			@Override
			public void onSuccess(final HostPropertiesBean result) {
				_hostPropertiesBean = result;
				callback.call();
			}

			@Override
			public void onFailure(final Throwable cause) {
				// Retry up to three times on internal server errors
				if(cause instanceof StatusCodeException && ((StatusCodeException) cause).getStatusCode() ==
						500 && _try < 3) {
					_try++;
					_hostPropertiesProxy.getHostPropertiesBean(this);

				} else {
					// Other errors, or a fourth 500, are logged and the callback passed in is
					// called with the host properties still unloaded.
					LoggingUtil.error(this, "error when loading host properties", cause);
					callback.call();
				}
			}
		});
	}

}
