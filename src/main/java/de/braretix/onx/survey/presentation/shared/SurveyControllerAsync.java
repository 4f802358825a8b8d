/*
 * Client-side twin of the synchronous survey RPC interface, as GWT expects. Each method takes the
 * same parameters plus a trailing callback typed to the synchronous return type, with void
 * becoming Void. A call returns at once, and its result or failure reaches the callback later.
 */
package de.braretix.onx.survey.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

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
 * GWT async counterpart of SurveyController; keep signatures in step.
 */
public interface SurveyControllerAsync {

    void getRemoteBySurveyId(SurveyId surveyId, AsyncCallback<DBSurvey> callback);

    void getSurveyDetailsById(SurveyId surveyId, AsyncCallback<SurveyDetails> callback);

    /**
     * The list presenter calls this with start 0 and limit 100; the server may shrink the limit.
     */
    void getSurveyTeasersByParentId(EntityId parentId, int start, int limit,
            AsyncCallback<ListAndCount<SurveyTeaser>> callback);

    void createSurvey(DBSurvey survey, AsyncCallback<SurveyId> callback);

    /**
     * A Void callback gets null on success, so only completion carries meaning.
     */
    void updateSurvey(DBSurvey survey, AsyncCallback<Void> callback);

    /**
     * updateOnly keeps the meaning it has on the synchronous method.
     */
    void saveQuestions(SurveyId surveyId, ArrayList<DBSurveyQuestion> questions, boolean updateOnly,
            AsyncCallback<QuestionSaveResult> callback);

    void deleteSurvey(SurveyId surveyId, AsyncCallback<Void> callback);

    void getSurveyResultById(SurveyId surveyId, AsyncCallback<SurveyResult> callback);

    void saveSurveyParticipantAnswers(SurveyId surveyId, ArrayList<DBSurveyParticipantAnswer> answers,
            AsyncCallback<Void> callback);

    void deleteSurveyParticipantAnswers(SurveyId surveyId, AsyncCallback<Void> callback);
}
