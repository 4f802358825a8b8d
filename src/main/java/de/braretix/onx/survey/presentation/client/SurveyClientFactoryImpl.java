/*
 * Creates the survey RPC proxy through GWT deferred binding when an instance is built and sets its
 * service URL in the constructor. controller() then returns that single proxy, and the two text
 * accessors return I18nMediator fields.
 */
package de.braretix.onx.survey.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.survey.presentation.shared.SurveyController;
import de.braretix.onx.survey.presentation.shared.SurveyControllerAsync;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;

/**
 * Creates the survey RPC proxy once; the texts are the shared static constants.
 */
public class SurveyClientFactoryImpl implements SurveyClientFactory {

    private final SurveyControllerAsync _controller = GWT.create(SurveyController.class);

    public SurveyClientFactoryImpl() {
        // The service URL has to be set before the proxy is first used. The field initializer has
        // already created _controller by the time the constructor body runs, so it can be
        // configured here.
        UrlUtil.setRemoteServiceUrl(_controller, SurveyController.URL);
    }

    @Override
    public SurveyControllerAsync controller() {
        return _controller;
    }

    @Override
    public SurveyConstants i18nConstants() {
        return I18nMediator.SURVEY;
    }

    @Override
    public SurveyMessages i18nMessages() {
        return I18nMediator.SURVEY_MSG;
    }
}
