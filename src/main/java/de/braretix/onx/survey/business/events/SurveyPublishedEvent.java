/*
 * Server event that carries a published survey. The constructor stores the given DBSurvey as is,
 * and getSurvey returns that same instance.
 */
package de.braretix.onx.survey.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.survey.shared.model.DBSurvey;

import javax.annotation.Nonnull;

public class SurveyPublishedEvent implements ServerEvent {

	private final DBSurvey _survey;

	public SurveyPublishedEvent(@Nonnull DBSurvey survey) {
		_survey = survey;
	}

	@Nonnull
	public DBSurvey getSurvey() {
		return _survey;
	}

}
