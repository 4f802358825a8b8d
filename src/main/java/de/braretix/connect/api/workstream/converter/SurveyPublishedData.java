/*
 * Immutable id and title of the survey that a survey-published workstream message announces.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.survey.shared.model.SurveyId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The published survey.
 */
@ParametersAreNonnullByDefault
public class SurveyPublishedData {

	private final SurveyId _surveyId;
	private final String _surveyTitle;

	/**
	 * Package-private; only converters in this package create it, and both arguments are required.
	 */
	SurveyPublishedData(final SurveyId surveyId, final String surveyTitle) {
		_surveyId = surveyId;
		_surveyTitle = surveyTitle;
	}

	@Nonnull
	public SurveyId getSurveyId() {
		return _surveyId;
	}

	@Nonnull
	public String getSurveyTitle() {
		return _surveyTitle;
	}

}
