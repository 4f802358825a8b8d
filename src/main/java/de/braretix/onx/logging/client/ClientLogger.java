package de.braretix.onx.logging.client;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Logs what goes wrong on the client, e.g. failed remote calls.
 */
@ParametersAreNonnullByDefault
public interface ClientLogger {

	void warn(String message);

	void error(String message, @Nullable Throwable cause);
}
