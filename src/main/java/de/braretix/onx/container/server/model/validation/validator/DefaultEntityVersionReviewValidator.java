/*
 * Runs the general review check on EntityVersionReviewData that carries the default review
 * constraint. The data and the validation context go to EntityVersionValidationService, which
 * gives the result and may record violations in the context. Spring creates the validator and
 * injects the service.
 */
package de.braretix.onx.container.server.model.validation.validator;

import de.braretix.onx.container.business.EntityVersionValidationService;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.validation.constraint.DefaultEntityVersionReviewConstraint;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default check for the data for any Entity Version review
 */
@Component
public class DefaultEntityVersionReviewValidator implements
        ConstraintValidator<DefaultEntityVersionReviewConstraint, EntityVersionReviewData> {

    /**
     * Injected by Spring only when the validator comes from a Spring-aware factory; otherwise it
     * is null when isValid runs.
     */
    @Autowired
    private EntityVersionValidationService _validationService;

    @SuppressWarnings("hiding")
    @Override
    public void initialize(DefaultEntityVersionReviewConstraint constraintAnnotation) {
        // Do nothing
    }

    @SuppressWarnings("hiding")
    @Override
    public boolean isValid(EntityVersionReviewData data, ConstraintValidatorContext context) {
        // Calls the general review check rather than the accept or decline variant; the service's
        // answer is returned as is.
        return _validationService.isValidReviewData(data, context);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
