package de.braretix.onx.logging.client;

import com.ellebex.toro.util.client.LoggingUtil;

import javax.annotation.Nullable;

/**
 * Writes to the client log of {@link LoggingUtil} under the name of this class.
 */
public enum ClientLoggerImpl implements ClientLogger {
	INSTANCE;

	@Override
	public void warn(final String message) {
		LoggingUtil.warn(ClientLoggerImpl.class, message);
	}

	@Override
	public void error(final String message, @Nullable final Throwable cause) {
		LoggingUtil.error(ClientLoggerImpl.class, message, cause);
	}
}
