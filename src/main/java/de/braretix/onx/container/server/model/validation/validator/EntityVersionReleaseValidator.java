/*
 * Bean Validation validator for entity version release data. It hands the whole check to
 * EntityVersionValidationService and passes the context along, so the service decides the result
 * and can add its own violations.
 */
package de.braretix.onx.container.server.model.validation.validator;

import de.braretix.onx.container.business.EntityVersionValidationService;
import de.braretix.onx.container.server.model.validation.constraint.ValidEntityVersionRelease;
import de.braretix.onx.container.shared.server.model.EntityVersionReleaseData;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The validator class used by Bean Validation.
 */
@Component
public class EntityVersionReleaseValidator implements
    ConstraintValidator<ValidEntityVersionRelease, EntityVersionReleaseData> {

    @Autowired
    private EntityVersionValidationService _validationService;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final ValidEntityVersionRelease constraintAnnotation) {
    // nothing to do here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid(final EntityVersionReleaseData releaseData, final ConstraintValidatorContext context) {
        // The result, and any violations placed on the context, come entirely from the service.
        // This class keeps no state of its own.
        return _validationService.isValidReleaseData(releaseData, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The class extends no other class, so this returns Object's default class name with hash
        // code.
        return super.toString();
    }

}
