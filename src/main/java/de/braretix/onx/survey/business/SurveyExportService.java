/*
 * Declares the CSV export of a survey's results, checked against an authorization context with
 * user ID. The result is declared non-null. The interface also exposes the UTF-8 byte order mark
 * as a one-character string.
 */
package de.braretix.onx.survey.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.survey.shared.model.SurveyId;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SurveyExportService {

	/**
	 * UTF-8 byte order mark.
	 */
	public static final String UTF_8_BOM = "\uFEFF";

	@Nonnull
	public String createSurveyResultCSV(SurveyId surveyId, AuthorizationCheckContextWithUserId authorizationContext) throws IOException;

}
