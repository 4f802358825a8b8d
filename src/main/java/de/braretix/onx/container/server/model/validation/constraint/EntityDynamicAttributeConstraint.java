/*
 * Marks a type for bean validation by EntityDynamicAttributeValidator. Runtime retention lets the
 * validator read the annotation.
 */
package de.braretix.onx.container.server.model.validation.constraint;

import de.braretix.onx.container.server.model.validation.validator.EntityDynamicAttributeValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

/**
 * TYPE allows placing it on classes, and ANNOTATION_TYPE allows building composed constraints from
 * it.
 */
@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = EntityDynamicAttributeValidator.class)
@Documented
public @interface EntityDynamicAttributeConstraint {

	Class<? extends Payload>[] payload() default {};

	// The braces make Jakarta Validation look up this key when it builds the message, instead of
	// showing the key as plain text.
	String message() default "{entity.dynamic_attribute.invalid}";

	Class<?>[] groups() default {};
}
