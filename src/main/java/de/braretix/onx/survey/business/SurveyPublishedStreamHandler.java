/*
 * WorkstreamMessageHandler fixed to SurveyPublished messages, with no members beyond those it
 * inherits.
 */
package de.braretix.onx.survey.business;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;

public interface SurveyPublishedStreamHandler extends WorkstreamMessageHandler<SurveyPublished> {

}
