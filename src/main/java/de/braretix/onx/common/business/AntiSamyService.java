/*
 * Contract for cleaning HTML with the OWASP AntiSamy library, as full scan results or as a cleaned
 * string.
 */
package de.braretix.onx.common.business;

import javax.annotation.Nonnull;

import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

public interface AntiSamyService {

	@Nonnull
	CleanResults scan(@Nonnull final String unclean) throws ScanException, PolicyException;

	/**
	 * Declares no checked exceptions, unlike scan.
	 */
	@Nonnull
	String checkAndCleanHtml(@Nonnull String unchecked);
	
}
