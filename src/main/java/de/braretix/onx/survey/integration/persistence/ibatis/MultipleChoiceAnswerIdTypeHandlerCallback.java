/*
 * Gives the shared long-id type-handler base the MultipleChoiceAnswerId class, so iBATIS mappings
 * can read and write this id type.
 */
package de.braretix.onx.survey.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;

public class MultipleChoiceAnswerIdTypeHandlerCallback extends
        AbstractLongIdTypeHandlerCallback<MultipleChoiceAnswerId> {

    public MultipleChoiceAnswerIdTypeHandlerCallback() {
        super(MultipleChoiceAnswerId.class);
    }
}
