/*
 * Declares a class-level Bean Validation constraint whose check is performed by
 * DefaultEntityVersionReviewValidator, so annotating a type makes that validator run on its
 * instances.
 */
package de.braretix.onx.container.shared.model.validation.constraint;

import de.braretix.onx.container.server.model.validation.validator.DefaultEntityVersionReviewValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * Like the accept variant, it can target classes or other annotations for composition.
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = DefaultEntityVersionReviewValidator.class)
@Documented
public @interface DefaultEntityVersionReviewConstraint
{
    Class<? extends Payload>[] payload() default {};

    // This is the same message key as the accept constraint, so a failure from either one reports
    // the same text.
    String message() default "{validator.review}";

    Class<?>[] groups() default {};
}
