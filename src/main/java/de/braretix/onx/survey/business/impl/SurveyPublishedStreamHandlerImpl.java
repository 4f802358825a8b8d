/*
 * Turns stored workstream messages for published surveys into SurveyPublished objects that carry
 * the survey's current title. The survey is identified through the message's survey_id attribute.
 * That same attribute key is passed to the base class by attributesToDelete, so both methods must
 * use the same name. convert parses the id, loads the survey through the injected SurveyService,
 * and returns null when either step yields nothing. Otherwise it builds the result from the
 * message, the author teaser, the allowed actions and the title.
 */
package de.braretix.onx.survey.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.survey.business.SurveyPublishedStreamHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handler for {@link SurveyPublished} messages in the workstream
 */
@Service("surveyPublishedStreamHandler")
public class SurveyPublishedStreamHandlerImpl extends AbstractSingleWorkstreamMessageHandler<SurveyPublished>
        implements SurveyPublishedStreamHandler {

    @Autowired
    private SurveyService _surveyService;

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(Set<? extends ItemId> itemIds) {
        // The base class gets the attribute key that convert reads, together with SurveyId.class
        // as the id type.
        return attributesToDelete(itemIds, "survey_id", SurveyId.class);
    }

    @Override
    protected SurveyPublished convert(DBWorkstreamMessage m, PersonTeaserModel authorTeaser, ImmutableSet<Action> may,
            AuthorizationCheckContextWithLocale authorizationContext) {

        SurveyId surveyId = SurveyId.parse(m.getAttribute("survey_id"));
        // A message whose survey_id does not give an id through SurveyId.parse is converted to
        // null rather than raising an error.
        if (surveyId == null) {
            return null;
        }

        DBSurvey survey = _surveyService.getBySurveyId(surveyId);
        // No survey found for the id also gives null, so no SurveyPublished is built for it.
        if (survey == null) {
            return null;
        }

        return new SurveyPublished(m, authorTeaser, may, survey.getTitle());
    }
}
