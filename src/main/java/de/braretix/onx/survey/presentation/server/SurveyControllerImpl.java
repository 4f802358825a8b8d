/*
 * Answers the survey RPC calls on the server and acts as the user of the current session, whose
 * authorization context is fetched anew for each call. Reading a survey, updating it, reading its
 * results and creating one check permissions here before the survey service is used. Reading or
 * updating a survey or reading its results first loads the stored survey, then checks the action
 * on a SurveyItem built from that stored copy. The remaining calls hand the context to the service
 * together with the arguments.
 */
package de.braretix.onx.survey.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.presentation.shared.SurveyController;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyTeaser;
import de.braretix.onx.survey.shared.server.model.SurveyItem;

import java.util.ArrayList;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link SurveyController}: checks the current user's permission on the survey or
 * its parent and hands the call to the survey service.
 */
@Service
@ParametersAreNonnullByDefault
public class SurveyControllerImpl implements SurveyController {

    @Autowired
    private SurveyService _surveyService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    /**
     * Not cached in a field, so each request is checked against whoever is logged in for that
     * request.
     */
    private AuthorizationContext auth() {
        return _authorizationContextProvider.getAuthorizationContextForCurrentUser();
    }

    private DBSurvey loadSurvey(final SurveyId surveyId) {
        // Used before every permission check in this class, so the checks always run against
        // stored data and not against values sent by the client.
        return InvalidIdServiceException.check(_surveyService.getBySurveyId(surveyId));
    }

    @Override
    public DBSurvey getRemoteBySurveyId(final SurveyId surveyId) {
        final DBSurvey survey = loadSurvey(surveyId);
        // The survey is returned only after the read check on the stored survey has run.
        auth().check(new SurveyItem(survey), StaticAction.SURVEY_READ);
        return survey;
    }

    @Override
    public SurveyDetails getSurveyDetailsById(final SurveyId surveyId) {
        // No check happens here; the context goes to the service, which builds the details.
        return _surveyService.getSurveyDetailsById(surveyId, auth());
    }

    @Override
    public ListAndCount<SurveyTeaser> getSurveyTeasersByParentId(final EntityId parentId, final int start,
            final int limit) {
        // Clamps the client's page size. For example, the list presenter asks for 100, and a
        // smaller MAX_SURVEYS_PER_REQUEST replaces it. The start offset is passed through
        // unchanged.
        return _surveyService.getSurveyTeasersByParentId(parentId, start,
                Math.min(limit, SurveyService.MAX_SURVEYS_PER_REQUEST), auth());
    }

    @Override
    public SurveyId createSurvey(final DBSurvey survey) {
        final AuthorizationContext auth = auth();
        // The create right is checked on the parent named in the client's survey. The owner is
        // then overwritten with the caller, so any owner sent by the client is dropped.
        auth.check(survey.getParentId(), StaticAction.SURVEY_CREATE);
        survey.setOwnerId(auth.getUserId());
        return _surveyService.insertSurveyBaseData(auth.getUserId(), survey);
    }

    @Override
    public void updateSurvey(final DBSurvey survey) {
        // Looks up the stored survey by the id in the client's object; the update right is judged
        // on that stored copy.
        final DBSurvey stored = loadSurvey(survey.getId());
        auth().check(new SurveyItem(stored), StaticAction.SURVEY_UPDATE);
        // The parent and the owner of a survey never change.
        survey.setParentId(stored.getParentId());
        survey.setOwnerId(stored.getOwnerId());
        // Runs only after the parent and owner were copied from the stored survey.
        _surveyService.updateSurveyBaseData(survey);
    }

    @Override
    public QuestionSaveResult saveQuestions(final SurveyId surveyId, final ArrayList<DBSurveyQuestion> questions,
            final boolean updateOnly) {
        return _surveyService.saveQuestions(surveyId, questions, updateOnly, auth());
    }

    @Override
    public void deleteSurvey(final SurveyId surveyId) {
        // Unlike reads and updates, deletion does not load the survey here; the service receives
        // the context and the id.
        _surveyService.deleteSurvey(surveyId, auth());
    }

    @Override
    public SurveyResult getSurveyResultById(final SurveyId surveyId) {
        final DBSurvey survey = loadSurvey(surveyId);
        // Viewing results needs its own action, separate from plain reading, checked on the stored
        // survey before the results are loaded.
        auth().check(new SurveyItem(survey), StaticAction.SURVEY_READ_RESULT);
        return _surveyService.getSurveyResultById(surveyId);
    }

    @Override
    public void saveSurveyParticipantAnswers(final SurveyId surveyId, final ArrayList<DBSurveyParticipantAnswer> answers) {
        _surveyService.saveSurveyParticipantAnswers(surveyId, answers, auth());
    }

    @Override
    public void deleteSurveyParticipantAnswers(final SurveyId surveyId) {
        _surveyService.deleteSurveyParticipantAnswers(surveyId, auth());
    }
}
