/*
 * Binds the shared long-id type-handler base to SurveyQuestionId, so iBATIS mappings can read and
 * write question ids.
 */
package de.braretix.onx.survey.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;

public class SurveyQuestionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<SurveyQuestionId> {

    public SurveyQuestionIdTypeHandlerCallback() {
        super(SurveyQuestionId.class);
    }
}
