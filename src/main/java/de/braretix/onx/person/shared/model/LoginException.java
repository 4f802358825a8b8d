/*
 * Checked exception for a failed login that carries a LoginErrorCode saying why; each code holds a
 * message key string for a bad password or username, an inactive account or a blocked account.
 */
package de.braretix.onx.person.shared.model;

public class LoginException extends Exception {

	public enum LoginErrorCode {
		BAD_PASSWORD_OR_USERNAME("ExceptionConstants.badPasswordOrUsername"),
		ACCOUNT_NOT_ACTIVE("BasicConstantsOld.accountNotActivated"),
		ACCOUNT_BLOCKED("BasicConstantsOld.yourAccountIsBlocked");

		private final String _key;

		private LoginErrorCode(String key) {
			_key = key;
		}
		
		public String getKey() {
			return _key;
		}
	}

	private static final long serialVersionUID = 1L;

	private final LoginErrorCode _error;
	
	public LoginException(LoginErrorCode error) {
		super();
		_error = error;
	}

	public LoginErrorCode getError() {
		return _error;
	}
}
