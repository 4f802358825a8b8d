/*
 * Binds the shared enum-with-long-id type-handler base to SurveyResultVisibility, so iBATIS
 * mappings can read and write this enum through its id.
 */
package de.braretix.onx.survey.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumWithLongIdTypeHandlerCallback;
import de.braretix.onx.survey.shared.model.SurveyResultVisibility;

public class SurveyResultVisibilityTypeHandlerCallback
        extends AbstractEnumWithLongIdTypeHandlerCallback<SurveyResultVisibility> {

    public SurveyResultVisibilityTypeHandlerCallback() {
        super(SurveyResultVisibility.class);
    }
}
