/*
 * Survey-specific ItemHandler that binds its type parameters to SurveyId and SurveyItem and adds
 * no members.
 */
package de.braretix.onx.survey.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.server.model.SurveyItem;

public interface SurveyItemHandler extends ItemHandler<SurveyId, SurveyItem> {

}
