/*
 * Looks up surveys by id through the injected SurveyService in a single call and exposes each one
 * as a SurveyItem converted by SurveyItem.FROM_DBSURVEY.
 */
package de.braretix.onx.survey.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.survey.business.SurveyItemHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.server.model.SurveyItem;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("surveyItemHandler")
public class SurveyItemHandlerImpl implements SurveyItemHandler {

    @Autowired
    private SurveyService _surveyService;

    @Override
    public Map<SurveyId, SurveyItem> getByIds(ImmutableSet<SurveyId> value) {
        // Maps.transformValues returns a live view, so the conversion runs each time a value is
        // read rather than once here.
        return Maps.transformValues(_surveyService.getSurveysByIds(value), SurveyItem.FROM_DBSURVEY);
    }
}
