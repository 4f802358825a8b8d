/*
 * Declares a Bean Validation constraint annotation kept at runtime, so a validator provider can
 * find it by reflection on an annotated class or on an annotation composing it.
 */
package de.braretix.onx.container.shared.model.validation.constraint;

import de.braretix.onx.container.server.model.validation.validator.DeclineEntityVersionReviewValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * Class-level constraint checked by DeclineEntityVersionReviewValidator. It shares the message key
 * with the accept and default review constraints.
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = DeclineEntityVersionReviewValidator.class)
@Documented
public @interface DeclineEntityVersionReviewConstraint
{
    Class<? extends Payload>[] payload() default {};

    // The braces make the default a message key, resolved through Bean Validation message
    // interpolation rather than shown as literal text.
    String message() default "{validator.review}";

    Class<?>[] groups() default {};
}
