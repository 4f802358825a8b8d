package de.braretix.onx.survey.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import java.util.ArrayList;

/**
 * Surveys of entities for the web client: reading, creating and changing surveys, answering them
 * and reading their results. Every call acts as the logged-in user.
 */
@RemoteServiceRelativePath(SurveyController.URL)
public interface SurveyController extends RemoteService {

    String URL = "/survey";

    /**
     * @return the survey with its questions
     */
    DBSurvey getRemoteBySurveyId(SurveyId surveyId);

    SurveyDetails getSurveyDetailsById(SurveyId surveyId);

    ListAndCount<SurveyTeaser> getSurveyTeasersByParentId(EntityId parentId, int start, int limit);

    /**
     * Creates the survey below its parent.
     *
     * @return the id of the new survey
     */
    SurveyId createSurvey(DBSurvey survey);

    /**
     * Stores the changed base data of an existing survey.
     */
    void updateSurvey(DBSurvey survey);

    /**
     * @param updateOnly true to only save when no participant answer gets lost
     */
    QuestionSaveResult saveQuestions(SurveyId surveyId, ArrayList<DBSurveyQuestion> questions, boolean updateOnly);

    void deleteSurvey(SurveyId surveyId);

    SurveyResult getSurveyResultById(SurveyId surveyId);

    void saveSurveyParticipantAnswers(SurveyId surveyId, ArrayList<DBSurveyParticipantAnswer> answers);

    void deleteSurveyParticipantAnswers(SurveyId surveyId);
}
