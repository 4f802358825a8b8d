/*
 * Declares a class-level Bean Validation constraint whose check is performed by
 * AcceptEntityVersionReviewValidator, so annotating a type makes that validator run on its
 * instances.
 */
package de.braretix.onx.container.shared.model.validation.constraint;

import de.braretix.onx.container.server.model.validation.validator.AcceptEntityVersionReviewValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * It can be placed on classes and on other annotations, so it can also be used inside a composed
 * constraint.
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = AcceptEntityVersionReviewValidator.class)
@Documented
public @interface AcceptEntityVersionReviewConstraint
{
    Class<? extends Payload>[] payload() default {};

    // The braces make this a message key resolved from the validation bundle;
    // DefaultEntityVersionReviewConstraint uses the same key.
    String message() default "{validator.review}";

    Class<?>[] groups() default {};
}
