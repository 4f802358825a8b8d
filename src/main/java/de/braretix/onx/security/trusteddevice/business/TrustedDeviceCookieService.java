package de.braretix.onx.security.trusteddevice.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Reads and writes the cookie that marks a browser as a trusted device of a person.
 */
@ParametersAreNonnullByDefault
public interface TrustedDeviceCookieService
{
	/**
	 * Issues a trusted-device token for the person and writes it as cookie into the response.
	 */
	void addTrustedDeviceCookieForPerson(HttpServletRequest request, HttpServletResponse response, PersonId personId);

	/**
	 * The token of the trusted-device cookie the request carries; null without one.
	 */
	@CheckForNull
	String getTrustedDeviceJwt(HttpServletRequest request);
}
