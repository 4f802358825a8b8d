/*
 * Checks EntityVersionReviewData that carries the decline-review constraint by passing the data
 * and the context to EntityVersionValidationService. The service's decline rules give the result
 * and may add violations to the context. Spring builds the validator as a component and injects
 * the service.
 */
package de.braretix.onx.container.server.model.validation.validator;

import de.braretix.onx.container.business.EntityVersionValidationService;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.validation.constraint.DeclineEntityVersionReviewConstraint;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Check data for decline an Entity Version.
 */
@Component
public class DeclineEntityVersionReviewValidator implements
        ConstraintValidator<DeclineEntityVersionReviewConstraint, EntityVersionReviewData> {

    /**
     * Filled by Spring only when validators are built through a Spring-aware factory; without it
     * isValid throws NullPointerException.
     */
    @Autowired
    private EntityVersionValidationService _validationService;

    @SuppressWarnings("hiding")
    @Override
    public void initialize(DeclineEntityVersionReviewConstraint constraintAnnotation) {
        // Do nothing
    }

    @SuppressWarnings("hiding")
    @Override
    public boolean isValid(EntityVersionReviewData data, ConstraintValidatorContext context) {
        // Uses the decline-specific check, not the accept or default one, so each constraint keeps
        // its own rules.
        return _validationService.isValidReviewDataForDecline(data, context);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
