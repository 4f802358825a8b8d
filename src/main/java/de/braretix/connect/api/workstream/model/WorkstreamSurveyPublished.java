/*
 * Workstream message announcing a published survey. After the common data goes to the
 * WorkstreamMessage base, the survey id and title are copied from SurveyPublishedData.
 * getMessageType returns the constant SURVEY_PUBLISHED.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.SurveyPublishedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A survey was published.
 */
@ParametersAreNonnullByDefault
public class WorkstreamSurveyPublished extends WorkstreamMessage {

    private final SurveyId _surveyId;
    private final String _surveyTitle;


    public WorkstreamSurveyPublished(WorkstreamMessageCommonData commonData, SurveyPublishedData data) {
        super(commonData);
        // Both values are read once here and stored; the data object itself is not kept.
        this._surveyId = data.getSurveyId();
        this._surveyTitle = data.getSurveyTitle();
    }


    @Nonnull
    public SurveyId getSurveyId() {
        return _surveyId;
    }


    @Nonnull
    public String getSurveyTitle() {
        return _surveyTitle;
    }


    @Override
    public WorkstreamMessageType getMessageType() {
        return WorkstreamMessageType.SURVEY_PUBLISHED;
    }

}
