/*
 * Binds the shared long-id type-handler base to SurveyId, so iBATIS mappings can read and write
 * survey ids.
 */
package de.braretix.onx.survey.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.survey.shared.model.SurveyId;

public class SurveyIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<SurveyId> {

    public SurveyIdTypeHandlerCallback() {
        super(SurveyId.class);
    }
}
