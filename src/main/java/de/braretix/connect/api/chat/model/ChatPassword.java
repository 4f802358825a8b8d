package de.braretix.connect.api.chat.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Wraps the password so the response body is an object with a password property rather than a bare
 * string.
 */
@ParametersAreNonnullByDefault
@Immutable
public class ChatPassword {

	private final String _password;

	/**
	 * Creates a chat password object
	 * @param password the chat password
	 */
	public ChatPassword(String password) {
		_password = password;
	}

	/**
	 * @return the chat password
	 */
	@Nonnull
	public String getPassword() {
		return _password;
	}
}
