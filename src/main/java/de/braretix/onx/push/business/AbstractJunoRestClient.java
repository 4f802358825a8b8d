package de.braretix.onx.push.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.push.business.exception.JunoDisabledException;
import de.braretix.onx.push.business.exception.JunoLoginFailedException;
import de.braretix.pushnotification.client.model.PushNotificationResults;
import de.braretix.pushnotification.client.model.error.ErrorCode;
import de.braretix.pushnotification.client.model.error.ErrorResponse;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.NoHttpResponseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * This class takes care of HTTP communication with juno push notification server.
 * <p>
 * At first we authenticate ourselves against the juno push notification server by posting our license file. The
 * juno server verifies the license and, upon successful verification, returns an auth token.
 * <p>
 * After authentication, we can send push notifications to juno server which will verify our auth token by itself.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractJunoRestClient implements ServerEventHandler {

	private final Logger _log = LoggerFactory.getLogger(getClass());

	private final String _baseURL;

	private final RestOperations _restOperations;

	private final LicenseService _licenseService;

	private final JucoObjectMapper _objectMapper;

	private final String _loginPath;

	private final String _notificationPath;

	/**
	 * Auth Token for juno push notification server. If <code>null</code> we will try to load a new auth token
	 * during the next request. Using {@link #resetAuthToken()} we can force loading a new auth token, which also
	 * re-enables this client.
	 */
	private OAuth2AccessToken _authToken = null;

	/**
	 * Set to <code>true</code> if the login to juno server failed for a reason other than an unexpected exception,
	 * e.g. the license file is not available/readable or the license was rejected. If disabled, no push
	 * notifications are sent to juno server. Whenever disabled is set to <code>true</code> a log message is
	 * written. {@link #resetAuthToken()} re-enables this client.
	 */
	private boolean _disabled = false;

	public AbstractJunoRestClient(final String baseURL, final String loginPath, final String notificationPath, final RestOperations restOperations,
								  final LicenseService licenseService, final JucoObjectMapper objectMapper) {
      _baseURL = baseURL;
      _loginPath = loginPath;
      _notificationPath = notificationPath;
      _restOperations = restOperations;
      _licenseService = licenseService;
      _objectMapper = objectMapper;
	}

	/**
	 * Only LICENSE_FILE_CHANGED resets the token. The next request then logs in again with the new
	 * license, and the client is re-enabled.
	 */
	@Subscribe
	public void onLicenseChanged(final FileWatchService.FileChangeEvent event) {
		if (FileWatchService.FileChangeEvent.LICENSE_FILE_CHANGED.equals(event)) {
			resetAuthToken();
		}
	}

	/**
	 * As soon {@link AbstractJunoRestClient} detects an unrecoverable error we disable the client to interact
	 * with juno server. We will not be re-enabled until {@link #resetAuthToken()} is called, e.g. after a license
	 * change event was sent.
	 *
	 * @return <code>true</code> if this client is disabled and no push notifications will be sent, otherwise
	 *          <code>false</code>.
	 */
	public synchronized boolean isDisabled() {
		return _disabled;
	}

	/**
	 * Sends {@code pushNotifications} to juno push notification server. {@code pushNotifications} is transmitted
	 * as JSON.
	 *
	 * @param pushNotifications As JSON to juno server.
	 * @param <T>               Type of the push notifications
	 * @return When request was successful it returns {@link PushNotificationResults}.
	 * @throws JunoDisabledException We could not send any push notifications to juno server currently. We encountered
	 *                               an unrecoverable error when connecting to juno server.
	 * @throws RestClientException   When we were able to connect to juno server, we might have encountered another
	 *                               runtime exception while HTTP communication.
	 */
	@Nonnull
	public <T> PushNotificationResults send(final List<T> pushNotifications) throws JunoDisabledException,
			RestClientException {

		// The monitor is held only for this read. The send itself runs unlocked, so another thread
		// may disable the client meanwhile.
		if (isDisabled()) {
			_log.debug("Login to juno server failed. We won't send push notifications. Request to send push notifications "
					+ "will be ignored.");
			throw new JunoDisabledException();
		}

		// true allows exactly one new login after an expired-license failure or a 401 response.
		return junoAuthPostPushNotifications(pushNotifications, true);
	}

	@Nonnull
	private <T> PushNotificationResults junoAuthPostPushNotifications(final List<T> pushNotifications,
																			final boolean retryIfAuthTokenExpired)
			throws RestClientException {

		try {
			// getAuthHeaders may log in here and throw JunoLoginFailedException before any
			// notification is posted.
			final HttpEntity<List<T>> httpEntity = new HttpEntity<>(pushNotifications, getAuthHeaders());

			// true lets postForObject repeat the POST once when the server gave no HTTP response.
			return postForObject(_notificationPath, httpEntity, PushNotificationResults.class, true);
		} catch (final JunoLoginFailedException e) {
			// An expired license is retried once with a fresh login
			if (retryIfAuthTokenExpired && e.getErrorCode() == JunoLoginFailedException.ErrorCode.LICENSE_EXPIRED) {
				_log.info("Auth Token expired. We will retry to login to juno server.");

				// This also clears _disabled, which getOrLoadAuthToken set on LICENSE_EXPIRED.
				// Without it, the retry would not log in again. If the retry fails the same way,
				// the client stays disabled until the next reset.
				resetAuthToken();
				return junoAuthPostPushNotifications(pushNotifications, false); // No retry
			}

			// Rethrow as a runtime exception so the caller can retry the push notifications later.
			throw new HttpClientErrorException(HttpStatus.UNAUTHORIZED, e.getMessage());
		} catch (final HttpClientErrorException e) {
			// A 401 here means the stored token was rejected. On the second pass the flag is
			// false, so a repeated 401 is rethrown.
			if (e.getStatusCode() == HttpStatus.UNAUTHORIZED && retryIfAuthTokenExpired) {

				// Our auth token was rejected. Load a new auth token on the next request.
				resetAuthToken();

				// No further retry.
				return junoAuthPostPushNotifications(pushNotifications, false);
			}

			throw e;
		}
	}

	/**
	 * Resets {@link AbstractJunoRestClient#_authToken} and re-enables this client. At the next request to juno
	 * server we will try to load a new auth token.
	 */
	protected synchronized void resetAuthToken() {
		_authToken = null;

		_disabled = false;
	}

	/**
	 * Tries to post {@code body} at {@code path}(of baseURL). Converts the result to {@code T}.
	 */
	@Nonnull
	@VisibleForTesting
	<T> T postForObject(final String path, final Object body, final Class<T> responseType,
									 final boolean retryIfServerDidNotRespond) throws RestClientException {
		// _baseURL and path are joined as they are, with no separator added between them.
		try {
			return _restOperations.postForObject(_baseURL + path, body, responseType);
		} catch (final ResourceAccessException e) {
			// Only a NoHttpResponseException somewhere in the cause chain earns the one retry.
			// Other I/O failures are rethrown at once.
			if (retryIfServerDidNotRespond && serverDidNotRespond(e)) {
				_log.info("Juno server did not respond to POST request. Will try again.");
				return postForObject(path, body, responseType, false); // No retry
			} else {
				throw e;
			}
		}
	}

	private boolean serverDidNotRespond(final ResourceAccessException e) {
		// Looks for a NoHttpResponseException in the cause chain
		Throwable cause = e.getCause();
		while (cause != null) {
			if (cause instanceof NoHttpResponseException) {
				return true;
			}

			cause = cause.getCause();
		}

		return false;
	}

	/**
	 * Json headers including auth token header.
	 */
	@VisibleForTesting
	HttpHeaders getAuthHeaders() throws JunoLoginFailedException {
		final HttpHeaders authHeaders = new HttpHeaders();
		authHeaders.setContentType(MediaType.APPLICATION_JSON);

		final OAuth2AccessToken authToken = getOrLoadAuthToken();
		// The value is the token type, a space, then the token, e.g. type "bearer" and value "abc"
		// give "bearer abc".
		authHeaders.add("Authorization",
				authToken.getTokenType() + " " + authToken.getValue());

		return authHeaders;
	}

	/**
	 * Returns {@link AbstractJunoRestClient#_authToken} or tries to load a new auth token using
	 * {@link AbstractJunoRestClient#loginToJuno()}.
	 * <p>
	 * Sets {@link AbstractJunoRestClient#_disabled} to true if the login failed for a reason other than an
	 * unexpected exception.
	 *
	 * @return Auth token for juno server
	 * @throws JunoLoginFailedException Login attempt to juno server failed.
	 */
	@Nonnull
	private synchronized OAuth2AccessToken getOrLoadAuthToken() throws JunoLoginFailedException {
		// Synchronized, so concurrent senders share one login. The login HTTP call runs while the
		// monitor is held, which blocks isDisabled and resetAuthToken until it returns.
		if (_authToken != null) {
			return _authToken;
		}

		try {
			final OAuth2AccessToken authToken = loginToJuno();

			_authToken = authToken;
			return authToken;
		} catch (final JunoLoginFailedException e) {
			_log.error("Failed to login to juno: " + e.getErrorCode(), e);

			// Unexpected failures leave the client enabled, so the next request tries to log in
			// again. These include non-401 responses, unparsable bodies and transport errors.
			// Missing, unreadable, expired or invalid licenses disable it until resetAuthToken.
			if (e.getErrorCode() != JunoLoginFailedException.ErrorCode.UNEXPECTED_JUNO_EXCEPTION) {
				_disabled = true;
			}

			throw e;
		}
	}

	@Nonnull
	private OAuth2AccessToken loginToJuno() throws JunoLoginFailedException {
		final URL licenceFileURL = _licenseService.getLicenceFileURL();
		// LICENSE_NOT_FOUND is not UNEXPECTED_JUNO_EXCEPTION, so a missing license disables the
		// client.
		if (licenceFileURL == null) {
			throw new JunoLoginFailedException(JunoLoginFailedException.ErrorCode.LICENSE_NOT_FOUND);
		}

		try {
			// The whole license file is read as UTF-8 and posted as the raw request body.
			final String license = org.apache.commons.io.FileUtils.readFileToString(FileUtils.urlToFile(licenceFileURL),
					Charsets.UTF_8.toString());

			// The login POST gets the same single retry when the server gives no response.
			return postForObject(_loginPath, license, OAuth2AccessToken.class, true);
		} catch (final RestClientException e) {
			// Only 4xx responses are examined for a reason. 5xx responses and transport errors
			// become UNEXPECTED_JUNO_EXCEPTION.
			if (e instanceof HttpClientErrorException) {
				final HttpClientErrorException httpClientErrorException = (HttpClientErrorException) e;
				throw new JunoLoginFailedException(loginErrorCode(httpClientErrorException), e);
			} else {
				// HttpMessageNotReadableException is not detected as HttpClientErrorException
				throw new JunoLoginFailedException(JunoLoginFailedException.ErrorCode.UNEXPECTED_JUNO_EXCEPTION, e);
			}
		} catch (final IOException e) {
			_log.error("Could not login to juno server. License file is not readable/available?", e);
			throw new JunoLoginFailedException(JunoLoginFailedException.ErrorCode.LICENSE_NOT_READABLE, e);
		}
	}

	/**
	 * The {@link HttpClientErrorException} might contain the reason why juno server rejected our login.
	 *
	 * @return Reason why juno service rejected the login.
	 */
	@Nonnull
	private JunoLoginFailedException.ErrorCode loginErrorCode(final HttpClientErrorException e) {

		if (HttpStatus.UNAUTHORIZED != e.getStatusCode()) {
			return JunoLoginFailedException.ErrorCode.UNEXPECTED_JUNO_EXCEPTION;
		}

		// An unparsable body gives null here. That null, like an unknown juno code, ends in
		// UNEXPECTED_JUNO_EXCEPTION.
		final ErrorResponse error = parseJson(e.getResponseBodyAsString(), ErrorResponse.class);
		final ErrorCode errorCode =
				error == null ? null : error.getCode();
		if (errorCode == ErrorCode.LICENSE_EXPIRED) {
			return JunoLoginFailedException.ErrorCode.LICENSE_EXPIRED;
		} else if (errorCode == ErrorCode.LICENSE_INVALID) {
			return JunoLoginFailedException.ErrorCode.LICENSE_INVALID;
		}

		return JunoLoginFailedException.ErrorCode.UNEXPECTED_JUNO_EXCEPTION;
	}

	/**
	 * Parse errors are logged and swallowed; callers must handle null.
	 */
	@CheckForNull
	private <T> T parseJson(final String json, final Class<T> returnType) {
		try {
			return _objectMapper.readValue(json, returnType);
		} catch (final IOException e) {
			_log.error(e.getMessage(), e);
		}
		return null;
	}

	@VisibleForTesting
	synchronized OAuth2AccessToken getAuthToken() {
		return _authToken;
	}

}
