/*
 * Gives the survey client its asynchronous RPC proxy and its fixed and message texts, each
 * declared by @Nonnull never to return null.
 */
package de.braretix.onx.survey.presentation.client;

import de.braretix.onx.survey.presentation.shared.SurveyControllerAsync;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;

import javax.annotation.Nonnull;

/**
 * Supplies the survey RPC proxy and the survey texts.
 */
public interface SurveyClientFactory {

    @Nonnull
    SurveyControllerAsync controller();

    @Nonnull
    SurveyConstants i18nConstants();

    @Nonnull
    SurveyMessages i18nMessages();
}
